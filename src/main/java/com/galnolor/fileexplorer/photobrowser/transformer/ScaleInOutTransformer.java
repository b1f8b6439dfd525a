package com.galnolor.fileexplorer.photobrowser.transformer;

/** Pages scale in and out as they slide, from view-pager-transforms. */
public class ScaleInOutTransformer extends com.ToxicBakery.viewpager.transforms.ScaleInOutTransformer {
}
