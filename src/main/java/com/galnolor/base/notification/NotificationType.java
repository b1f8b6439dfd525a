/*
 * Display kinds that AKNotificationManager maps to window size, position, type and flags.
 */
package com.galnolor.base.notification;

/**
 * 通知的显示的类型
 */
public enum NotificationType {
    CALL_NOTIFICATION_FULL_TYPE,
    CALL_NOTIFICATION_HALF_TYPE,
    SMS_NOTIFICATION_TYPE,
    NAVIGATION_NOTIFICATION_TYPE,
    REMIND_INFO_TYPE
}
