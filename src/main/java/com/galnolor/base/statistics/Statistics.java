/*
 * Keeps one static logger shared by every caller, so init must run once before report for events
 * to leave the device. Calls made earlier are still written to the local log but are otherwise
 * dropped.
 */
package com.galnolor.base.statistics;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.galnolor.base.log.MLog;

import java.util.Map;

/**
 * Writes each event and its parameters to the log; after init the events also go to Facebook's
 * AppEventsLogger.
 */
public class Statistics {

    private static final String TAG = "Statistics";

    private static AppEventsLogger logger;

    public static void init(Context context) {
        logger = AppEventsLogger.newLogger(context);
    }

    public static void report(String event, Map<String, String> params) {
        MLog.i(TAG, "report event: " + event + ", params: " + params);
        // Before init, logger is null and the event reaches only the log.
        if (logger != null) {
            Bundle bundle = new Bundle();
            // A null map still sends the event, with an empty Bundle.
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Every value is stored as a string, so each parameter arrives as text.
                    bundle.putString(entry.getKey(), entry.getValue());
                }
            }
            logger.logEvent(event, bundle);
        }
    }
}
