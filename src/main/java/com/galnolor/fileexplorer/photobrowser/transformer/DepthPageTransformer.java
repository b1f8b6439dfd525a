package com.galnolor.fileexplorer.photobrowser.transformer;

/** The leaving page slides while the next one rises from depth, from view-pager-transforms. */
public class DepthPageTransformer extends com.ToxicBakery.viewpager.transforms.DepthPageTransformer {
}
