package com.galnolor.fileexplorer.photobrowser.transformer;

/** The plain slide, with no extra effect, from view-pager-transforms. */
public class DefaultTransformer extends com.ToxicBakery.viewpager.transforms.DefaultTransformer {
}
