package com.galnolor.fileexplorer.photobrowser.transformer;

/** The leaving page shrinks from the front into the background, from view-pager-transforms. */
public class ForegroundToBackgroundTransformer extends com.ToxicBakery.viewpager.transforms.ForegroundToBackgroundTransformer {
}
