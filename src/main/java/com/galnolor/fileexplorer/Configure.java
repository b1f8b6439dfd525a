/*
 * Supplies app-wide names and paths: the application's display label and two folders under
 * external storage, one for logs and one for files scanned from devices. Each path method builds
 * the path, creates the directory through FileUtil, and then returns the path, so callers can
 * write there at once.
 */
package com.galnolor.fileexplorer;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.galnolor.base.util.FileUtil;

public class Configure {
    //主log文件夹
    private static String LOG_FOLDER = "FILE_EXPLORER_LOG";
    //声明文件存储所在目录
    public static String STORAGE_SHARE = "storage_share";
    //从设备扫描的文件目录
    private static String STORAGE_FOLDER = "Display_Data";


    public static String app_name(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // Resolves the label through the package manager instead of reading a fixed string.
        return applicationInfo.loadLabel(context.getPackageManager()).toString();
    }

    //log存储位置
    public static String log_folder() {
        StringBuilder sb = new StringBuilder();
        String path = FileUtil.getExternalStorageDir().getAbsolutePath();
        // The log path ends with a slash, so callers can append a file name directly.
        sb.append(path).append("/").append(LOG_FOLDER).append("/");
        FileUtil.createDir(sb.toString());
        return sb.toString();
    }

    //从设备扫描出的文件默认存放目录
    public static String storage_folder() {
        StringBuilder sb = new StringBuilder();
        String path = FileUtil.getExternalStorageDir().getAbsolutePath();
        // No trailing slash here, unlike log_folder, so callers must add one before a file name.
        sb.append(path).append("/").append(STORAGE_FOLDER);
        FileUtil.createDir(sb.toString());
        return sb.toString();
    }
}
