package com.galnolor.fileexplorer.photobrowser.transformer;

/** Pages turn as the outside faces of a cube, from view-pager-transforms. */
public class CubeOutTransformer extends com.ToxicBakery.viewpager.transforms.CubeOutTransformer {
}
