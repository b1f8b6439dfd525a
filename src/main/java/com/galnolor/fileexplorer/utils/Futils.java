package com.galnolor.fileexplorer.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.Toast;

import com.galnolor.base.log.MLog;
import com.galnolor.fileexplorer.MainActivity;
import com.galnolor.fileexplorer.R;
import com.galnolor.fileexplorer.model.Icons;
import com.galnolor.fileexplorer.ui.InstallApkDialog;

import java.io.File;
import java.util.HashMap;

public class Futils {

    private static final String TAG = "Futils";

    private InstallApkDialog installApkDialog;

    /**
     * Label to mount path of every mounted, readable removable volume.
     */
    public static HashMap<String, String> getUsbDevicesList() {
        return CommonUtils.getUsbPathList();
    }

    /**
     * An APK goes to the install dialog; any other file to the app that views its MIME type.
     */
    public void openFile(File file, MainActivity activity) {
        if (!Icons.isValidFile(file)) {
            Toast.makeText(activity, R.string.file_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        if (FileUtils.getFileType(file) == FileUtils.MEDIAUpdateEvent.Type.APK) {
            if (installApkDialog == null) {
                installApkDialog = new InstallApkDialog(activity);
            }
            installApkDialog.addNotificationToWindow(file.getAbsolutePath());
            return;
        }
        String type = FileUtils.getMimeType(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MLog.e(TAG, "no app opens " + file.getAbsolutePath());
        }
    }

    /**
     * True when path lies below local storage or a USB volume root, so it has a parent to show.
     */
    public boolean canGoBack(String path) {
        if (path == null) {
            return false;
        }
        if (path.startsWith(CommonUtils.NONE_USB_PAH + File.separator)) {
            return true;
        }
        for (String root : getUsbDevicesList().values()) {
            if (path.startsWith(root + File.separator)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The package info read from the archive at path, or null when it is not a valid APK.
     */
    public static PackageInfo getApkPackageInfo(Context context, String path) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        if (info != null && info.applicationInfo != null) {
            // resources of an archive are only found through its own path
            info.applicationInfo.sourceDir = path;
            info.applicationInfo.publicSourceDir = path;
        }
        return info;
    }

    public static Drawable getApkIcon(Context context, String path) {
        PackageInfo info = getApkPackageInfo(context, path);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        return info.applicationInfo.loadIcon(context.getPackageManager());
    }

    public static Bitmap getApkIconBm(Context context, String path) {
        Drawable drawable = getApkIcon(context, path);
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
