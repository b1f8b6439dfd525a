/*
 * Base screen for key-driven activities. onCreate inflates the subclass layout, binds views,
 * registers on the EventBus and creates a WeakHandler; onDestroy unregisters and drops pending
 * handler work. onKeyDown records a first press of a tracked key in hasKeyDown, and onKeyUp turns
 * the matching release into an OnKeyEventListener hook only while that flag is set. The first
 * window focus logs the load time and schedules a screen-view report. isUserResumed, kept by
 * onResume and onPause, gates back navigation.
 */
package com.galnolor.base.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.KeyEvent;
import android.view.Menu;

import butterknife.ButterKnife;

import com.galnolor.base.log.MLog;
import com.galnolor.base.statistics.StatConstants;
import com.galnolor.base.statistics.Statistics;
import com.galnolor.base.vo.ErrorVo;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity implements Handler.Callback, OnKeyEventListener {

    static {
        // Runs once when the class loads, before any subclass inflates a layout, so vector
        // drawables referenced from resources work through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    protected String TAG;
    protected WeakHandler handler;
    protected Transactions transactions;

    /**
     * Cleared on the first window focus, so the load-time log and page report happen once per
     * instance.
     */
    protected boolean isFirstLaunch = true;
    protected boolean isUserResumed = false;

    /**
     * A single flag shared by all tracked keys. It is set on a first key press (repeat count 0)
     * and cleared on the next release that onKeyUp handles.
     */
    protected boolean hasKeyDown = false; // Whether the keydown event has been detected

    protected abstract int getLayout();

    private long activityStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so the log line and any later report use the concrete subclass
        // name.
        TAG = getClass().getSimpleName();
        activityStartTime = System.currentTimeMillis();
        MLog.d(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        // Created before the EventBus registration below, because onErrorVo dereferences it as
        // soon as events arrive.
        transactions = new Transactions();

        // setContentView
        setContentView(getLayout());
        // ButterKnife
        ButterKnife.bind(this);
        // Observer
        EventBus.getDefault().register(this);
        // Handler
        handler = new WeakHandler(this);

    }

    private void reportPageView() {
        HashMap<String, String> map = new HashMap<>();
        map.put(StatConstants.PAGE, TAG);
        Statistics.report(StatConstants.SCREEN_VIEW, map);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        if (isFirstLaunch) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportPageView();
                }
            }, 500);
            isFirstLaunch = false;
            // Measures from onCreate to the first focus gain. For example, creation at 1000 ms and
            // focus at 1350 ms logs 350.
            long loadTime = System.currentTimeMillis() - activityStartTime;
            MLog.i(TAG, "Displayed Activity load time: " + loadTime);
        }

    }


    @Override
    protected void onResume() {
        MLog.d(TAG, "onResume");
        super.onResume();
        // onKeyBack checks this flag, so a back release arriving while the activity is paused does
        // not trigger onBackPressed.
        isUserResumed = true;
    }

    @Override
    protected void onPause() {
        MLog.d(TAG, "onPause");
        super.onPause();
        isUserResumed = false;
    }

    @Override
    protected void onDestroy() {

        MLog.d(TAG, "onDestroy");
        super.onDestroy();
        EventBus.getDefault().unregister(this); // destroy Observer
        // A null token removes every pending callback and message, including the delayed page
        // report if the activity dies within 500 ms.
        handler.removeCallbacksAndMessages(null); // destroy Handler
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onErrorVo(ErrorVo errorVo) {
        // Only errors carrying one of this page's own transactions get past this check.
        if (!transactions.isMyTransaction(errorVo)) {
            return;  // not a transaction of this page
        }
    }

    //Activity empty menu
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        MLog.i(TAG, "onMenuOpened");
        return false;
    }
    //Activity empty menu
    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        // Returning false here and in the surrounding overrides means no options panel is created
        // or shown.
        MLog.i(TAG, "onMenuOpened");
        return false;
    }

    //Activity empty menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MLog.i(TAG, "onMenuOpened");
        return false;
    }

    //Activity empty menu
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MLog.i(TAG, "onMenuOpened");
        return false;
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        MLog.d(TAG, "onKeyUp keyCode is : " + keyCode);
        // A release without a tracked first press, such as one whose press went to another window,
        // falls through to the default handling.
        if (!hasKeyDown) {
            //Only handles control events when it detects the button down event, otherwise it executes the default
            return super.onKeyUp(keyCode, event);
        }
        hasKeyDown = false;

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_BUTTON_B:
                // BACK or BUTTON_B triggers onKeyBack, whose true result consumes the release.
                // MENU triggers onKeyMenu on the press, while its release reaches onKeyDelete, the
                // same as DEL.
                return onKeyBack();

            // Qualify all direction button events
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return onKeyEnter();

            case KeyEvent.KEYCODE_DEL:
            case KeyEvent.KEYCODE_MENU:
                return onKeyDelete();


            case KeyEvent.KEYCODE_DPAD_UP:
                return onKeyUp();
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return onKeyDown();
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return onKeyLeft();
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return onKeyRight();

            //Unsupported key events
            default:
                break;
        }

        // Keys without a case, F12 among them, also clear the flag before reaching here.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        MLog.d(TAG, "onKeyDown keyCode is : " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_BUTTON_B:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_DEL:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Held keys send repeated presses. Only the first sets the flag and fires
                // onKeyMenu, so holding MENU broadcasts once.
                if (event.getRepeatCount() == 0) {
                    if (keyCode == KeyEvent.KEYCODE_MENU) {
                        onKeyMenu();
                    }
                    hasKeyDown = true;
                }

                // Every branch still passes the press to the superclass, so the default press
                // handling is kept.
                return super.onKeyDown(keyCode, event);

            // Focus key
            case KeyEvent.KEYCODE_F12:
                if (event.getRepeatCount() == 0) {
                    hasKeyDown = true;
                    // The focus hook runs on the press, because its release hits the default case
                    // in onKeyUp.
                    onKeyFocus();
                }
                return super.onKeyDown(keyCode, event);
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyFocus() {
        MLog.d(TAG, "Event:onKeyFocus Click");
        return false;
    }

    public boolean onKeyEnter() {
        MLog.d(TAG, "Event:onKeyEnterClick");
        return false;
    }

    public boolean onKeyBack() {
        MLog.d(TAG, "Event:onKeyBackClick");
        if (isUserResumed) {
            // Returns true in both branches, so the release is consumed even when it is ignored
            // while paused.
            onBackPressed();

        } else {
            MLog.e(TAG, "isResumed false, so ignore onKeyBack");
        }
        return true;
    }

    public boolean onKeyMenu() {
        MLog.d(TAG, "Event:onKeyMenuClick");

        Intent intent = new Intent();
        // Sends an implicit broadcast with a custom action to any receiver registered for it.
        // onKeyDown ignores the true result.
        intent.setAction("android.intent.action.ANKER_MENU");
        sendBroadcast(intent);

        return true;
    }

    public boolean onKeyHome() {
        MLog.d(TAG, "Event:onKeyHomeClick");
        return false;
    }

    public boolean onKeyLeft() {
        MLog.d(TAG, "Event:onKeyLeft");
        return false;
    }

    @Override
    public boolean onKeyRight() {
        MLog.d(TAG, "Event:onKeyRight");
        return false;
    }

    public boolean onKeyUp() {
        MLog.d(TAG, "Event:onKeyUp");
        return false;
    }

    public boolean onKeyDown() {
        MLog.d(TAG, "Event:onKeyDown");
        return false;
    }

    public boolean onKeyDelete() {
        MLog.d(TAG, "Event:onKeyDelete");
        return false;
    }

    protected void onReceive(Context context, Intent intent) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        // WeakHandler forwards each message here and ignores the result. The base class handles no
        // message types.
        return false;
    }

}
