/*
 * Turns off keyboard handling in a ViewPager: executeKeyEvent never calls the superclass and
 * returns false for every event, so key presses are not consumed here to change pages.
 */
package com.galnolor.fileexplorer.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class NotAllowScrollViewPager extends ViewPager {
    public NotAllowScrollViewPager(Context context) {
        super(context);
    }

    public NotAllowScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_TAB:
                    break;
            }
        }
        return false;
    }
}
