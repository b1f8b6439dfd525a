package com.galnolor.fileexplorer.photobrowser.transformer;

/** The next page grows from the background to the front, from view-pager-transforms. */
public class BackgroundToForegroundTransformer extends com.ToxicBakery.viewpager.transforms.BackgroundToForegroundTransformer {
}
