/*
 * Shows a full-screen image pager driven by keys, with rotation and a timed slideshow. onCreate
 * takes the URL list from MemoryCache or from the intent, then builds the pager with a
 * GalleryViewPagerAdapter. It also registers a receiver that closes the screen when a USB device
 * is detached. D-pad up and down rotate the current image, left and right at either end show a
 * throttled toast, and center toggles the slideshow. The slideshow is a self-rescheduling message
 * handled in handleMessage. It advances one page per tick unless the user acted since the last
 * tick, which the shared operationed flag records.
 */
package com.galnolor.fileexplorer.photobrowser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import com.galnolor.base.ui.BaseActivity;
import com.galnolor.fileexplorer.R;
import com.galnolor.fileexplorer.UsbReceiver;
import com.galnolor.fileexplorer.photobrowser.transformer.AccordionTransformer;
import com.galnolor.fileexplorer.photobrowser.transformer.BackgroundToForegroundTransformer;
import com.galnolor.fileexplorer.photobrowser.transformer.CubeInTransformer;
import com.galnolor.fileexplorer.photobrowser.transformer.CubeOutTransformer;
import com.galnolor.fileexplorer.photobrowser.transformer.DefaultTransformer;
import com.galnolor.fileexplorer.photobrowser.transformer.DepthPageTransformer;
import com.galnolor.fileexplorer.photobrowser.transformer.FlipHorizontalTransformer;
import com.galnolor.fileexplorer.photobrowser.transformer.FlipVerticalTransformer;
import com.galnolor.fileexplorer.photobrowser.transformer.ForegroundToBackgroundTransformer;
import com.galnolor.fileexplorer.photobrowser.transformer.RotateDownTransformer;
import com.galnolor.fileexplorer.photobrowser.transformer.RotateUpTransformer;
import com.galnolor.fileexplorer.photobrowser.transformer.ScaleInOutTransformer;
import com.galnolor.fileexplorer.photobrowser.transformer.StackTransformer;
import com.galnolor.fileexplorer.photobrowser.transformer.TabletTransformer;
import com.galnolor.fileexplorer.photobrowser.transformer.ZoomInTransformer;
import com.galnolor.fileexplorer.photobrowser.transformer.ZoomOutPageTransformer;
import com.galnolor.fileexplorer.photobrowser.transformer.ZoomOutSlideTransformer;
import com.galnolor.fileexplorer.utils.MemoryCache;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class GalleryActivity extends BaseActivity implements ViewPager.OnPageChangeListener, Handler.Callback {

    /**
     * Running rotation in degrees for the current page, changed in steps of 90 and reset to 0
     * whenever a page is selected.
     */
    private float rotationDegree = 0;

    public static final String URL_KEY_FROM_MEMORY = "URL_KEY_FROM_MEMORY";
    public static final String URL_INDEX = "URL_INDEX";

    private ViewPager viewPager;
    private GalleryViewPagerAdapter pagerAdapter;
    private ArrayList<String> imageUrls;
    private int index;
    private boolean isStartSlide = false;
    private static final int SCROll_VIEW_PAGER_MESSAGE = 101;
    /**
     * Milliseconds between slideshow ticks; a GIF page adds 3000 on top of this.
     */
    private int slideDuration = 5000;
    /**
     * Length in milliseconds of the page-change animation, applied through the replaced scroller
     * in initViewPager.
     */
    private int transientDuration = 280;
    private ArrayList<ViewPager.PageTransformer> trans;
    /**
     * Static, so the slideshow tip toast appears only once per process, not once per activity.
     */
    static boolean toastSlideTip = true;
    /**
     * True when a page change or rotation happened since the last slideshow tick; that tick then
     * skips its automatic advance.
     */
    private boolean operationed = false;
    /**
     * Time of the last key-down that dispatchKeyEvent let through.
     */
    private long lastEventMilli = System.currentTimeMillis();

    private boolean toasted = false;
    private boolean usbReceiverRegistered = false;

    /**
     * With fromMemory true, the caller must first place the URL list in MemoryCache under
     * URL_KEY_FROM_MEMORY, or onCreate finishes at once. Otherwise the list is read from the
     * "URL_KEY" string-list extra.
     */
    public static Intent getMyIntent(Context context, boolean fromMemory, int index) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra(URL_KEY_FROM_MEMORY, fromMemory);
        intent.putExtra(URL_INDEX, index);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (getIntent().getBooleanExtra(URL_KEY_FROM_MEMORY, false)) {
            // take is called with the same key that getMyIntent documents; a null result means no
            // list was stored, so the screen closes before any view is built.
            imageUrls = (ArrayList<String>) MemoryCache.take(URL_KEY_FROM_MEMORY);
            if (imageUrls == null) {
                finish();
                return;
            }
        } else {
            imageUrls = getIntent().getStringArrayListExtra("URL_KEY");
        }
        index = getIntent().getIntExtra(URL_INDEX, 0);
        initTransformer();
        initViewPager();

        registerUSBBroadcast();

        if (toastSlideTip) {
            toastSlideTip = false;
            Toast.makeText(this, getString(R.string.gallery_slide_tip), Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Closes the gallery when any USB device is detached.
     */
    BroadcastReceiver mOtgReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                finish();
            }
        }
    };

    /**
     * Registers only on KITKAT and later, and records that it did, so onDestroy unregisters only a
     * receiver that was actually registered.
     */
    private void registerUSBBroadcast() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            registerReceiver(mOtgReceiver, filter);
            usbReceiverRegistered = true;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 未注册时（如提前finish）不能注销
        if (usbReceiverRegistered) {
            unregisterReceiver(mOtgReceiver);
            usbReceiverRegistered = false;
        }
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new GalleryViewPagerAdapter(this, imageUrls);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(index);
        viewPager.addOnPageChangeListener(this);
        // The pager starts on the index passed in the intent, which defaults to 0.
        viewPager.setPageTransformer(true, getRandomTransformer());

        // Swaps ViewPager's private mScroller field for a FixedSpeedScroller by reflection, so
        // page changes animate over transientDuration (280 ms) with deceleration. If the field
        // cannot be found or set, the error is logged and the default scroller stays.
        try {
            Field mViewPagerField = ViewPager.class.getDeclaredField("mScroller");
            mViewPagerField.setAccessible(true);
            FixedSpeedScroller fixedSpeedScroller = new FixedSpeedScroller(viewPager.getContext(), new DecelerateInterpolator());
            mViewPagerField.set(viewPager, fixedSpeedScroller);
            fixedSpeedScroller.setmDuration(transientDuration);
        } catch (Exception e) {
            Log.e("GalleryActivity", "", e);
        }
    }

    /**
     * Fills trans with seventeen page transformers in a fixed order.
     */
    private void initTransformer() {
        trans = new ArrayList<>();
        trans.add(new AccordionTransformer());
        trans.add(new BackgroundToForegroundTransformer());
        trans.add(new CubeInTransformer());
        trans.add(new CubeOutTransformer());
        trans.add(new DefaultTransformer());
        trans.add(new DepthPageTransformer());
        trans.add(new FlipHorizontalTransformer());
        trans.add(new FlipVerticalTransformer());
        trans.add(new ForegroundToBackgroundTransformer());
        trans.add(new RotateDownTransformer());
        trans.add(new RotateUpTransformer());
        trans.add(new ScaleInOutTransformer());
        trans.add(new StackTransformer());
        trans.add(new TabletTransformer());
        trans.add(new ZoomInTransformer());
        trans.add(new ZoomOutPageTransformer());
        trans.add(new ZoomOutSlideTransformer());
    }


    /**
     * Always returns a new DefaultTransformer; handleMessage calls it on every automatic advance.
     */
    private ViewPager.PageTransformer getRandomTransformer() {
        return new DefaultTransformer();
    }

    /**
     * The new value takes effect from the next scheduled tick; a message already queued keeps its
     * old delay.
     */
    public void setPlaySlideDuration(int slideDuration) {
        this.slideDuration = slideDuration;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_gallery;
    }

    @Override
    public boolean onKeyMenu() {
        return true;
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are throttled; a key-down arriving less than 120 ms after the last
        // one let through is consumed. For example, a down at 1000 ms sets lastEventMilli to 1000.
        // A down at 1080 ms (80 ms later) is dropped without moving lastEventMilli, and a down at
        // 1130 ms (130 ms) passes and sets it to 1130.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            long curentTime = System.currentTimeMillis();
            long duration = curentTime - lastEventMilli;
            if (duration < 120) {
                return true;
            }
            lastEventMilli = curentTime;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key still reaches super.onKeyDown after the cases below, so the pager's own
        // handling of left and right is kept.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: {
                // The angle passed on is taken modulo 360: five up presses give 450 and rotate by
                // 90. Down from 0 gives -90, because Java's % keeps the sign.
                rotationDegree += 90;
                rotationImage(rotationDegree % 360);
            }
            break;
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                rotationDegree -= 90;
                rotationImage(rotationDegree % 360);
            }
            break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // At the first or last page the arrow cannot move further, so only a toast
                // explains why nothing happens.
                if (viewPager.getCurrentItem() == 0) {
                    nomorePicToast(getString(R.string.already_first_picture));
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
                    nomorePicToast(getString(R.string.no_more_picture));
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Center is acted on at key-up, so each press toggles the slideshow exactly once.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (isStartSlide) {
                stopPlaySlide();
            } else {
                startPlaySlide();
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Allows at most one edge toast per 2000 ms: toasted blocks further toasts until a task posted
     * on UsbReceiver.handler clears it.
     */
    private void nomorePicToast(String message) {
        if (!toasted) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            toasted = true;
            UsbReceiver.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toasted = false;
                }
            }, 2000);
        }
    }

    private void rotationImage(float degree) {
        int currentItem = viewPager.getCurrentItem();
        String url = imageUrls.get(currentItem);
        // GIF pages are not rotated and only show a tip.
        if (isGif(url)) {
            Toast.makeText(this, getString(R.string.gif_not_support_tip), Toast.LENGTH_SHORT).show();
            return;
        }
        // Marks user activity so the next slideshow tick stays on this page instead of advancing.
        operationed = true;
        // The adapter's primary item is the page view currently shown, so the rotation applies to
        // the visible image.
        View primaryItem = pagerAdapter.getPrimaryItem();
        SimpleDraweeView img = (SimpleDraweeView) primaryItem.findViewById(R.id.images);
        img.setRotation(degree);
    }

    private void startPlaySlide() {
        // With zero or one image there is nothing to advance to, so the slideshow does not start.
        if (imageUrls.size() <= 1) {
            return;
        }

        Toast.makeText(this, getString(R.string.start_slide), Toast.LENGTH_SHORT).show();

        isStartSlide = true;
        operationed = false;
        // The first tick fires one full slideDuration after start; handleMessage then keeps
        // scheduling the following ticks.
        handler.sendEmptyMessageDelayed(SCROll_VIEW_PAGER_MESSAGE, slideDuration);
    }

    /**
     * Clears the flag and drops the pending message, so a slideshow started again runs alone.
     */
    private void stopPlaySlide() {
        Toast.makeText(this, getString(R.string.stop_slide), Toast.LENGTH_SHORT).show();
        isStartSlide = false;
        handler.removeMessages(SCROll_VIEW_PAGER_MESSAGE);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    private boolean isGif(String url) {
        return url != null && url.length() > 0 && url.toLowerCase().contains(".gif");
    }

    @Override
    public void onPageSelected(int position) {

        // Any page change, by swipe, arrow key or the slideshow itself, counts as activity. It
        // also restarts rotation counting from 0, matching the rotation the adapter resets on each
        // page it builds.
        operationed = true;
        rotationDegree = 0;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Once the slideshow is stopped, a leftover message does nothing and schedules nothing,
        // which ends the chain.
        if (msg.what == SCROll_VIEW_PAGER_MESSAGE && isStartSlide) {
            if (!operationed) {//如果没有操作，自动切到下一张
                int currentItem = viewPager.getCurrentItem();
                // Wraps to the first page after the last: with 5 images, item 4 gives 5, which is
                // not less than 5, so the next item is 0.
                int nextItem = currentItem + 1;
                if (nextItem >= imageUrls.size()) {
                    nextItem = 0;
                }
                viewPager.setCurrentItem(nextItem);
                // setCurrentItem can trigger onPageSelected, which sets operationed to true;
                // clearing it here keeps the automatic move from counting as user activity.
                operationed = false;
                viewPager.setPageTransformer(true, getRandomTransformer());
            } else {
                // A tick after user activity only clears the flag, so the page stays for at least
                // one more full interval.
                operationed = false;
            }
            int currentItem = viewPager.getCurrentItem();
            String url = imageUrls.get(currentItem);
            int duration = slideDuration;

            // A GIF page gets extra time: with the default 5000 ms, the next tick comes after 8000
            // ms.
            if (isGif(url)) {
                duration += 3000;
            }

            handler.sendEmptyMessageDelayed(SCROll_VIEW_PAGER_MESSAGE, duration);
        }

        // Returns true for every message, including ones it does not recognise.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Returns the index of the page being viewed as "curIdx" with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("curIdx", viewPager.getCurrentItem());
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

}
