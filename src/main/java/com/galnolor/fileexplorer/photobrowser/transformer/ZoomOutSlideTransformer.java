package com.galnolor.fileexplorer.photobrowser.transformer;

/** Pages shrink, fade and slide, from view-pager-transforms. */
public class ZoomOutSlideTransformer extends com.ToxicBakery.viewpager.transforms.ZoomOutSlideTransformer {
}
