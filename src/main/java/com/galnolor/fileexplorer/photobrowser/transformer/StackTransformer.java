package com.galnolor.fileexplorer.photobrowser.transformer;

/** The next page is uncovered as if from a stack, from view-pager-transforms. */
public class StackTransformer extends com.ToxicBakery.viewpager.transforms.StackTransformer {
}
