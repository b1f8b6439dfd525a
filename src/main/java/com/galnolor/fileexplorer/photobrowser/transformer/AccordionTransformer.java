package com.galnolor.fileexplorer.photobrowser.transformer;

/** Pages fold against one edge like an accordion, from view-pager-transforms. */
public class AccordionTransformer extends com.ToxicBakery.viewpager.transforms.AccordionTransformer {
}
