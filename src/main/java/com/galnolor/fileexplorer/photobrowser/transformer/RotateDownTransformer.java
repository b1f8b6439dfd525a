package com.galnolor.fileexplorer.photobrowser.transformer;

/** Pages swing down about their bottom edge, from view-pager-transforms. */
public class RotateDownTransformer extends com.ToxicBakery.viewpager.transforms.RotateDownTransformer {
}
