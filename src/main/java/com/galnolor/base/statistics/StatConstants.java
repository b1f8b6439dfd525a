/*
 * String keys, event names and parameter names used when reporting statistics. BaseActivity
 * reports SCREEN_VIEW with a map whose PAGE entry holds the activity's simple class name. The
 * fields are not final, so they are not compile-time constants. Any assignment to one changes
 * every later report that reads it.
 */
package com.galnolor.base.statistics;

/**
 * 统计常量
 */
public class StatConstants {

    /**
     * Common
     */
    public static String PAGE = "Page";
    /**
     * Common map keys that sit alongside PAGE in report parameters.
     */
    public static String BACKGROUND = "Background";
    public static String MANUAL_FOCUS = "Manual Focus";

    /**
     * Activity
     */
    public static String SCREEN_VIEW = "ScreenView";

    /**
     * Action
     */
    public static String COLOR_TYPE = "color_type";
    /**
     * Parameter names for user choices, as opposed to the event names below.
     */
    public static String PICTURE_TYPE = "picture_type";
    public static String TIME_ZONE = "time_zone";
    public static String LANGUAGE = "language";
    public static String PROJECT_TYPE = "project_type";

    /**
     * Event
     */
    public static String SELECT_TIME_ZONE = "Select Time Zone";
    /**
     * Event names for settings actions; PACKAGE_NAME sits among them, next to the app cache and
     * data events.
     */
    public static String SELECT_LANGUAGE = "Select Language";
    public static String SELECT_PROJECT_MODE = "Select Project Mode";
    public static String SELECT_PICTURE_MODE = "Select Picture Mode";
    public static String SELECT_COLOR_MODE = "Select Color Mode";
    public static String SELECT_BACKGROUND = "Select Background";
    public static String SLEEP_INTERVAL_TIME = "Sleep Interval Time";
    public static String TIME_OUT = "Timeout";
    public static String CLEAR_CACHE_APP = "Clear App Cache";
    public static String PACKAGE_NAME = "Package Name";
    public static String CLEAR_DATA_APP = "Clear App Data";

}
