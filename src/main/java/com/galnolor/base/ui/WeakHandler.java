/*
 * A Handler that keeps its Callback only through a WeakReference, so queued messages do not keep
 * an activity or fragment reachable. The no-looper constructor binds to the calling thread's
 * Looper.
 */
package com.galnolor.base.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {

	private WeakReference<Callback> activityWeakReference;

	public WeakHandler(Callback activity) {
		super();
		activityWeakReference = new WeakReference<>(activity);
	}

	public WeakHandler(Looper looper, Callback activity) {
		super(looper);
		activityWeakReference = new WeakReference<>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		Callback activity = activityWeakReference.get();
		// Once the callback has been collected, messages are silently dropped.
		if (activity != null) {
			activity.handleMessage(msg);
		}
	}

}
