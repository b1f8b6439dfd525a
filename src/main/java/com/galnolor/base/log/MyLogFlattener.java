/*
 * Formats each xlog record as one text line, stamping it with the time at which flatten runs
 * rather than any time carried by the record.
 */
package com.galnolor.base.log;

import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.flattener.Flattener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One line per log: time, level, tag and message.
 */
public class MyLogFlattener implements Flattener {

    @Override
    public CharSequence flatten(int logLevel, String tag, String message) {
        // Locale.US keeps the digits and separators the same on every device language.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        return time + " " + LogLevel.getShortLevelName(logLevel) + "/" + tag + ": " + message;
    }
}
