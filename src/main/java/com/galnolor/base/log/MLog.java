/*
 * Static facade over xLog. init builds one LogConfiguration with the custom formatters, sends
 * output to logcat, and also writes date-named files when a directory is available. Each public
 * method returns early until init has run, then builds a message and passes it through tag(),
 * which prefixes the caller's frame and "[tag]". LogChecker reads dir() and the today and
 * yesterday file names to manage the files written here.
 */
package com.galnolor.base.log;

import android.text.TextUtils;
import android.util.Log;

import com.galnolor.base.util.FileUtil;
import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.internal.SystemCompat;
import com.elvishew.xlog.internal.util.StackTraceUtil;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.FileSizeBackupStrategy;
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator;

import java.util.Arrays;

public class MLog {

    /**
     * Set only when init gets a non-null dir and external storage exists; while it stays null,
     * LogChecker returns early.
     */
    private static String DIR;
    /**
     * Stays -1 until init runs, so calls made before init are dropped; an init with level -1 also
     * keeps logging off.
     */
    private static int LEVEL = -1;
    /**
     * In megabytes: 16 * 1024 * 1024 = 16777216 bytes is handed to FileSizeBackupStrategy.
     */
    private static final int MAX_LOG_SIZE_M = 16;
    /**
     * Starts as LogChecker's simple name and is replaced by init's tag; it is read only by the
     * Log.i lines in init.
     */
    private static String TAG = LogChecker.class.getSimpleName();
    /**
     * Built in init and read by tag() and by the object, throwable, JSON and XML overloads.
     */
    private static LogConfiguration config;

    public static String dir() {
        return DIR;
    }

    /**
     * Uses the same DateFileNameGenerator type as the FilePrinter, so the name matches the file
     * written for the current date.
     */
    public static String today_log_file() {
        DateFileNameGenerator generator = new DateFileNameGenerator();
        return generator.generateFileName(LEVEL, System.currentTimeMillis());
    }

    public static String yesterday_log_file() {
        DateFileNameGenerator generator = new DateFileNameGenerator();
        // Subtracts 24 * 60 * 60 * 1000 = 86400000 ms to name the previous day's file.
        return generator.generateFileName(LEVEL, System.currentTimeMillis() - 24 * 60 * 60 * 1000);
    }

    /**
     * 初始化
     * @param tag       日志标识
     * @param dir       日志目录
     * @param level     日志过滤级别
     */
    public static void init(String tag, String dir, int level) {

        TAG = tag;
        LEVEL = level;

        config = new LogConfiguration.Builder()
                .tag(tag)
                .stackTraceFormatter(new MyStackTraceFormatter())
                .jsonFormatter(new MyJsonFormatter())
                .xmlFormatter(new MyXmlFormatter())
                .throwableFormatter(new MyThrowableFormatter())
                .build();
        AndroidPrinter logcatPrinter = new AndroidPrinter();
        // Without storage or a dir, output goes only to logcat and DIR keeps whatever value it had
        // before.
        if (FileUtil.getExternalStorageDir() != null && dir != null) {
            DIR = dir;
            FilePrinter filePrinter = new FilePrinter.Builder(dir).fileNameGenerator(new DateFileNameGenerator())
                    .logFlattener(new MyLogFlattener())
                    .backupStrategy(new FileSizeBackupStrategy(MAX_LOG_SIZE_M * 1024 * 1024))
                    .build();
            XLog.init(level, config, logcatPrinter, filePrinter);
            Log.i(TAG, LogUtil.formatArgs("XLog.init tag: %s dir: %s level: %d", tag, dir, level));
        } else {
            XLog.init(level, config, logcatPrinter);
            Log.i(TAG, LogUtil.formatArgs("XLog.init tag: %s level: %d", tag, level));
        }
    }

    // extra “ [ TAG ] " + msg ”
    private static String tag(String tag, String msg) {

        // The final shape is the caller frame, a space, then "[tag] msg"; tag Net and msg ok give
        // "<frame> [Net] ok".
        String tag_msg = "[" + tag + "] " + msg;

        // insert the caller's stack trace in front of the message
        StackTraceElement[] stacks = new Throwable().getStackTrace();
        // The crop depth assumes tag() is called directly from a public logging method; an extra
        // wrapper call in between would shift which frame is reported.
        int index = 3;
        StackTraceElement[] croppedRealStackTrack = StackTraceUtil.getCroppedRealStackTrack(stacks, index); // stacks 里包含的，tag(String,String)、v(String,String)
        String myStackTrace = config.stackTraceFormatter.format(croppedRealStackTrack);
        // MyStackTraceFormatter returns null for an empty trace, in which case the message keeps
        // no prefix.
        if (!TextUtils.isEmpty(myStackTrace)) {
            tag_msg = myStackTrace + " " + tag_msg;
        }

        return tag_msg;
    }

    // verbose

    public static void v(String tag, String msg) {
        // Each public method starts with this guard.
        if (LEVEL == -1) return;

        XLog.v(tag(tag, msg));
    }

    public static void v(String tag, Object data) {
        if (LEVEL == -1) return;

        String msg = LogUtil.getObjectString(config, data);
        XLog.v(tag(tag, msg));
    }

    public static void v(String tag, Object[] data) {
        if (LEVEL == -1) return;

        // deepToString also expands nested arrays, so {1, {2}} prints as [1, [2]].
        String msg = Arrays.deepToString(data);
        XLog.v(tag(tag, msg));
    }

    public static void v(String tag, String s, Object... args) {
        if (LEVEL == -1) return;

        String msg = LogUtil.formatArgs(s, args);
        XLog.v(tag(tag, msg));
    }

    /**
     * A single Throwable after the message selects this overload rather than the varargs one,
     * because Java prefers a non-varargs match.
     */
    public static void v(String tag, String msg, Throwable tr) {
        if (LEVEL == -1) return;

        msg = LogUtil.getThrowableString(config, msg, tr);
        XLog.v(tag(tag, msg));
    }

    // debug

    public static void d(String tag, String msg) {
        if (LEVEL == -1) return;

        XLog.d(tag(tag, msg));
    }

    public static void d(String tag, Object data) {
        if (LEVEL == -1) return;

        String msg = LogUtil.getObjectString(config, data);
        XLog.d(tag(tag, msg));
    }

    public static void d(String tag, Object[] data) {
        if (LEVEL == -1) return;

        String msg = Arrays.deepToString(data);
        XLog.d(tag(tag, msg));
    }

    public static void d(String tag, String s, Object... args) {
        if (LEVEL == -1) return;

        String msg = LogUtil.formatArgs(s, args);
        XLog.d(tag(tag, msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (LEVEL == -1) return;

        msg = LogUtil.getThrowableString(config, msg, tr);
        XLog.d(tag(tag, msg));
    }

    // information

    public static void i(String tag, String msg) {
        if (LEVEL == -1) return;

        XLog.i(tag(tag, msg));
    }

    public static void i(String tag, Object data) {
        if (LEVEL == -1) return;

        String msg = LogUtil.getObjectString(config, data);
        XLog.i(tag(tag, msg));
    }

    public static void i(String tag, Object[] data) {
        if (LEVEL == -1) return;

        XLog.i(tag(tag, Arrays.deepToString(data)));
    }

    public static void i(String tag, String s, Object... args) {
        if (LEVEL == -1) return;

        String msg = LogUtil.formatArgs(s, args);
        XLog.i(tag(tag, msg));
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (LEVEL == -1) return;

        msg = LogUtil.getThrowableString(config, msg, tr);
        XLog.i(tag(tag, msg));
    }

    // warning

    public static void w(String tag, String msg) {
        if (LEVEL == -1) return;

        XLog.w(tag(tag, msg));
    }

    public static void w(String tag, Object data) {
        if (LEVEL == -1) return;

        String msg = LogUtil.getObjectString(config, data);
        XLog.w(tag(tag, msg));
    }

    public static void w(String tag, Object[] data) {
        if (LEVEL == -1) return;

        XLog.w(tag(tag, Arrays.deepToString(data)));
    }

    public static void w(String tag, String s, Object... args) {
        if (LEVEL == -1) return;

        String msg = LogUtil.formatArgs(s, args);
        XLog.w(tag(tag, msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (LEVEL == -1) return;

        msg = LogUtil.getThrowableString(config, msg, tr);
        XLog.w(tag(tag, msg));
    }

    // error

    public static void e(String tag, String msg) {
        if (LEVEL == -1) return;

        XLog.e(tag(tag, msg));
    }

    public static void e(String tag, Object data) {
        if (LEVEL == -1) return;

        String msg = LogUtil.getObjectString(config, data);
        XLog.e(tag(tag, msg));
    }

    public static void e(String tag, Object[] data) {
        if (LEVEL == -1) return;

        XLog.e(tag(tag, Arrays.deepToString(data)));
    }

    public static void e(String tag, String s, Object... args) {
        if (LEVEL == -1) return;

        String msg = LogUtil.formatArgs(s, args);
        XLog.e(tag(tag, msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (LEVEL == -1) return;

        msg = LogUtil.getThrowableString(config, msg, tr);
        XLog.e(tag(tag, msg));
    }

    // json

    public static void json(String tag, String json) {
        if (LEVEL == -1) return;

        // Logged at debug level with a line break first; the formatter throws FormatException on
        // empty or invalid JSON.
        XLog.d(tag(tag, SystemCompat.lineSeparator + config.jsonFormatter.format(json)));
    }

    // xml

    public static void xml(String tag, String xml) {
        if (LEVEL == -1) return;

        // Same as json: debug level and a leading line break, and invalid XML makes the formatter
        // throw.
        XLog.d(tag(tag, SystemCompat.lineSeparator + config.xmlFormatter.format(xml)));
    }
}
