package com.galnolor.fileexplorer.photobrowser.transformer;

/** Pages turn as the inside faces of a cube, from view-pager-transforms. */
public class CubeInTransformer extends com.ToxicBakery.viewpager.transforms.CubeInTransformer {
}
