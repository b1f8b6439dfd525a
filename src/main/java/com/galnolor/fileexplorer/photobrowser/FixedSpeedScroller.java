package com.galnolor.fileexplorer.photobrowser;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose every scroll takes mDuration ms, whatever duration the caller asks for.
 * GalleryActivity puts it into ViewPager's mScroller to fix the page change time.
 */
public class FixedSpeedScroller extends Scroller {

    private int mDuration = 250;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    public void setmDuration(int duration) {
        mDuration = duration;
    }
}
