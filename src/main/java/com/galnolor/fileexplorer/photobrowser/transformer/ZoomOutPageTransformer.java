package com.galnolor.fileexplorer.photobrowser.transformer;

/** The zoom-out effect, the library's ZoomOutTranformer: a page grows and fades as it leaves. */
public class ZoomOutPageTransformer extends com.ToxicBakery.viewpager.transforms.ZoomOutTranformer {
}
