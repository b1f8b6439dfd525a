package com.galnolor.fileexplorer.photobrowser.transformer;

/** Pages tilt like tablets as they slide, from view-pager-transforms. */
public class TabletTransformer extends com.ToxicBakery.viewpager.transforms.TabletTransformer {
}
