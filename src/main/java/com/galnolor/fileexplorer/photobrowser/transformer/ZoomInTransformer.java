package com.galnolor.fileexplorer.photobrowser.transformer;

/** Pages zoom in as they arrive, from view-pager-transforms. */
public class ZoomInTransformer extends com.ToxicBakery.viewpager.transforms.ZoomInTransformer {
}
