package com.galnolor.fileexplorer.photobrowser.transformer;

/** Pages flip about their vertical axis, from view-pager-transforms. */
public class FlipHorizontalTransformer extends com.ToxicBakery.viewpager.transforms.FlipHorizontalTransformer {
}
