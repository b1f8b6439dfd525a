package com.galnolor.fileexplorer.photobrowser.transformer;

/** Pages swing up about their top edge, from view-pager-transforms. */
public class RotateUpTransformer extends com.ToxicBakery.viewpager.transforms.RotateUpTransformer {
}
