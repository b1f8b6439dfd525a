/*
 * Keeps the list of notifications whose views are currently added to the window manager, and makes
 * the actual addView and removeView calls. add goes through displayNotification and
 * addNotificationToWindow, which skip null input and views already attached, build layout params
 * once per notification from its NotificationType, attach the view and then record it. The removal
 * paths detach a view only while it still has a parent. The list is a plain ArrayList with no
 * locking of its own.
 */
package com.galnolor.base.notification;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.galnolor.base.R;
import com.galnolor.base.log.MLog;

import java.util.ArrayList;

/**
 * notification manager.
 */
public class AKNotificationManager {
    private static final String TAG = AKNotificationManager.class.getSimpleName();
    private ArrayList<AKNotification> mNotiList = new ArrayList<>();
    private static WindowManager mWindowManager;

    /**
     * Holder-class idiom: the instance is created when getInstance first loads the holder class,
     * which the JVM does once and thread-safely.
     */
    public static final AKNotificationManager getInstance() {
        return AKNotificationManagerHolder.INSTANCE;
    }

    private static class AKNotificationManagerHolder {
        private static final AKNotificationManager INSTANCE = new AKNotificationManager();
    }

    private AKNotificationManager() {
    }


    void add(AKNotification notification) {
        if (notification == null) {
            MLog.e(TAG , "-func--add--- notification is null!");
            return;
        }
        displayNotification(notification);
    }

    void clearNotification(AKNotification notification){
        // A notification not in the list, e.g. one never shown, is left untouched here.
        if(mNotiList.contains(notification)){
            mNotiList.remove(notification);
            removeNotification(notification);
        }
    }

    boolean containsNotification(AKNotification notification){
        return mNotiList != null && mNotiList.contains(notification);
    }

    /**
     * Detaches each listed view but, unlike AKNotification.cancel, removes no pending delayed-hide
     * message and calls no releaseNotification; such a message later finds the view unattached and
     * does nothing.
     */
    void clearAllNotification(){
        for (AKNotification notification: mNotiList) {
            removeNotification(notification);
        }
        mNotiList.clear();
    }

    private void displayNotification(AKNotification notification){
        if(notification.getmApplication() == null){
            MLog.e(TAG , "-func--displayNotification--- application context is null!");
            return;
        }
        // A second show of a notification already attached is ignored, so repeated shows leave no
        // duplicates in the list.
        if(!notification.isShowing()){
            addNotificationToWindow(notification);
        }
    }

    private void removeNotification(AKNotification notification){
        if (notification.isShowing()) {
            MLog.i(TAG , "-func--removeNotification--- remove the notification!");
            WindowManager windowManager = getWindowManager(notification.getmApplication());
            windowManager.removeView(notification.getView());
        }
    }

    private void addNotificationToWindow(AKNotification notification){
        if(notification.getView() == null || notification.getmApplication() == null){
            MLog.e(TAG , "-func--addNotificationToWindow--- view or context is null!");
            return;
        }
        if(notification.isShowing()){
            MLog.i(TAG , "-func--addNotificationToWindow--- notification is show!");
            return;
        }
        WindowManager windowManager = getWindowManager(notification.getmApplication());
        setWindowParams(notification);
        // The notification is recorded only after addView returns, so if addView throws it is not
        // listed.
        windowManager.addView(notification.getView(), notification.getmParams());
        MLog.i(TAG , "-func--addNotificationToWindow--- notification add to window!");
        mNotiList.add(notification);
    }

    /**
     * Params are built once per notification and kept, so later shows reuse them, and a type
     * changed after the first show has no effect.
     */
    private void setWindowParams(AKNotification notification) {
        // reuse previous generated WindowManager.LayoutParams.
        if (notification.getmParams() != null)
            return;

        WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
        // Full display width in pixels, used by the types that span the screen horizontally.
        int mFullWidth = getWindowManager(notification.getmApplication()).getDefaultDisplay().getWidth();
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.format = PixelFormat.RGBA_8888;
        mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        // Defaults are a wrap-content window at the top-left corner; FLAG_NOT_TOUCH_MODAL lets
        // touches outside the view reach the windows behind it.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mParams.gravity = Gravity.TOP | Gravity.LEFT;
        mParams.x = 0;
        mParams.y = 0;

        // The type must be set before the first show, since switching on a null enum throws
        // NullPointerException.
        switch (notification.getmType()){
            case CALL_NOTIFICATION_FULL_TYPE:
                mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                // The full call type covers the whole screen and hides the system bars.
                mParams.width = mFullWidth;
                mParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                mParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE;
                break;
            case CALL_NOTIFICATION_HALF_TYPE:
                mParams.windowAnimations = R.style.WindowAnimationLeftInRightOut;
                mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                mParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                // The half call type is a full-height strip 180 pixels wide, pinned to the right
                // edge and using the style's window animations.
                mParams.width = 180;
                mParams.gravity = Gravity.TOP | Gravity.RIGHT;
                mParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE;
                break;
            case SMS_NOTIFICATION_TYPE:
                // The SMS type spans the display width along the top, with wrap-content height.
                mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                mParams.width = mFullWidth ;
                mParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE;
                break;
            case NAVIGATION_NOTIFICATION_TYPE:
                // The navigation and remind types also add FLAG_NOT_FOCUSABLE, so key input keeps
                // going to the window underneath.
                mParams.flags =
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                mParams.width = mFullWidth ;
                mParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE;
                break;
            case REMIND_INFO_TYPE:
                mParams.flags =
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                // The remind type keeps wrap-content size and sits at the bottom-right corner.
                mParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                mParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE;
                break;
            default:
                MLog.i(TAG , "-func--setWindowParams---  undefine NotificationType!");
                break;
        }

        notification.setmParams(mParams);
    }

    private static WindowManager getWindowManager(Context context) {
        // Cached statically from the first context passed; later calls reuse that window manager
        // whatever context they pass.
        if (mWindowManager == null)
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return mWindowManager;
    }
}
