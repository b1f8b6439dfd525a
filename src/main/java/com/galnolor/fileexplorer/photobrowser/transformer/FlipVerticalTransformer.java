package com.galnolor.fileexplorer.photobrowser.transformer;

/** Pages flip about their horizontal axis, from view-pager-transforms. */
public class FlipVerticalTransformer extends com.ToxicBakery.viewpager.transforms.FlipVerticalTransformer {
}
