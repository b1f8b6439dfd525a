/*
 * Wraps one view shown as a floating window through the AKNotificationManager singleton, with
 * optional automatic hiding. makeNotification builds it and runs the view's initNotification when
 * the view implements INotification. show asks the manager to attach the view, and cancel detaches
 * it and runs releaseNotification. cancelDelay schedules a MESSAGE_REMOVE_VIEW message on a
 * main-looper handler; when the message arrives, cancel runs only if the view is still attached.
 * The public instance methods are synchronized on the notification.
 */
package com.galnolor.base.notification;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.galnolor.base.log.MLog;
import com.galnolor.base.ui.UIHandler;

/**
 * 提供窗口页面的显示,可以满足带延迟时间的隐藏需求,显示的view实现INotification时会调用initNotification和releaseNotification方法以处理资源初始化和资源释放
 */
public class AKNotification {

    private static final String TAG = AKNotification.class.getSimpleName();
    //默认延迟隐藏时间
    public static final int DEFAULT_DURATION = 5000;
    //大延迟常量
    public static final int DURATION_LONG = 20000;
    //需要显示的view
    private View mView;
    private Application mApplication;
    //窗口属性
    private WindowManager.LayoutParams mParams;

    //主线成handler，用于处理延迟隐藏view
    private Handler mMainHandler;
    //延迟隐藏时间
    private int mDuration = DEFAULT_DURATION;
    //隐藏view的消息
    private static final int MESSAGE_REMOVE_VIEW = 1;
    //消息callback
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Returning false lets the UIHandler's own handleMessage see the message too. A
            // notification hidden in the meantime, e.g. by cancelAll, is skipped here.
            if (message.what == MESSAGE_REMOVE_VIEW && AKNotification.this.isShowing()) {
                AKNotification.this.cancel();
            }
            return false;
        }
    };
    private NotificationType mType;

    /**
     * 构造函数
     * @param context application
     */
    private AKNotification(Application context) {
        mApplication = context;
        // Bound to the main looper, so the delayed hide runs on the UI thread whichever thread
        // scheduled it.
        mMainHandler = new UIHandler(Looper.getMainLooper(),mCallback);
    }

    /**
     * 构建一个的通知
     * @param context application
     * @param view 显示的view
     * @param type 信息类型
     * @return AKNotification 通知对象
     */
    public static AKNotification makeNotification(Application context, View view,
                                                  NotificationType type) {
        AKNotification notification = new AKNotification(context);
        notification.mView = view;
        notification.mType = type;
        if (view != null && view instanceof INotification)
            ((INotification) view).initNotification();
        return notification;
    }

    /**
     * 显示
     */
    public synchronized void show() {
        AKNotificationManager.getInstance().add(this);
    }


    /**
     * 隐藏
     */
    public synchronized void cancel() {
        // Any pending delayed hide is dropped first, so it cannot fire after the notification is
        // gone. The manager only detaches views it holds in its list, but releaseNotification runs
        // on every call, even for a view never shown.
        mMainHandler.removeMessages(MESSAGE_REMOVE_VIEW);
        AKNotificationManager.getInstance().clearNotification(this);

        if (mView != null && mView instanceof INotification) {
            ((INotification) mView).releaseNotification();
        }
    }

    /**
     * 延时隐藏
     */
    public synchronized void cancelDelay() {
        cancelDelay(mDuration);
    }

    /**
     * 延时隐藏
     *
     * @param delay delay time
     */
    public synchronized void cancelDelay(int delay) {
        // Only the latest schedule counts: cancelDelay(5000) followed by cancelDelay(1000) hides
        // after 1000 ms. A negative delay becomes 0, so -100 hides on the next turn of the main
        // loop.
        mMainHandler.removeMessages(MESSAGE_REMOVE_VIEW);
        if(delay < 0) delay = 0;
        MLog.i(TAG, "----cancelDelay---- delay = " + delay);
        mMainHandler.sendEmptyMessageDelayed(MESSAGE_REMOVE_VIEW, delay);
    }

    public synchronized void removeCancelMessage(){
        MLog.i(TAG, "----removeCancelMessage----");
        mMainHandler.removeMessages(MESSAGE_REMOVE_VIEW);
    }

    /**
     * 判断是否显示
     * @return 显示与否
     */
    public synchronized boolean isShowing() {
        // Having a parent means the window manager holds the view; a view never added, or already
        // removed, gives false.
        return mView != null && mView.getParent() != null && mApplication != null;
    }

    public static void cancelAll() {
        AKNotificationManager.getInstance().clearAllNotification();
    }

    public Context getmApplication() {
        return mApplication;
    }

    public synchronized void setView(View mView) {
        this.mView = mView;
    }

    public synchronized View getView() {
        return mView;
    }

    /**
     * Milliseconds used by the no-argument cancelDelay; setting it does not reschedule a hide
     * already pending.
     */
    public synchronized void setDuration(int mDuration) {
        this.mDuration = mDuration;
    }

    public synchronized int getDuration() {
        return mDuration;
    }

    /**
     * Params set here before the first show are used as they are; the manager builds them only
     * when they are null.
     */
    public synchronized void setmParams(WindowManager.LayoutParams mParams) {
        this.mParams = mParams;
    }

    public synchronized WindowManager.LayoutParams getmParams() {
        return mParams;
    }

    public synchronized void setmType(NotificationType mType) {
        this.mType = mType;
    }

    public synchronized NotificationType getmType() {
        return mType;
    }
}
