package com.galnolor.fileexplorer.utils;

import android.media.MediaScannerConnection;
import android.os.StatFs;
import android.webkit.MimeTypeMap;

import com.galnolor.fileexplorer.FileExplorerApplication;

import java.io.File;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class FileUtils {

    /**
     * Posted after a file was added or removed, so the tab showing its type reloads. A null type
     * stands for a folder or a file of another type.
     */
    public static class MEDIAUpdateEvent {

        public enum Type {
            APK, MUSIC, VIDEO, PICTURE
        }

        public Type type;

        public MEDIAUpdateEvent(Type type) {
            this.type = type;
        }
    }

    /**
     * MIME type from the file name's extension, or null when it is unknown.
     */
    public static String getMimeType(File file) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(CommonUtils.getExtension(file.getName()));
    }

    /**
     * The media type of a file by its extension; null for a folder or another type.
     */
    public static MEDIAUpdateEvent.Type getFileType(File file) {
        if (file.isDirectory()) {
            return null;
        }
        if ("apk".equals(CommonUtils.getExtension(file.getName()))) {
            return MEDIAUpdateEvent.Type.APK;
        }
        String mime = getMimeType(file);
        if (mime == null) {
            return null;
        }
        mime = mime.toLowerCase(Locale.US);
        if (mime.startsWith("audio/")) {
            return MEDIAUpdateEvent.Type.MUSIC;
        } else if (mime.startsWith("video/")) {
            return MEDIAUpdateEvent.Type.VIDEO;
        } else if (mime.startsWith("image/")) {
            return MEDIAUpdateEvent.Type.PICTURE;
        }
        return null;
    }

    /**
     * Asks the media scanner for path, which may no longer exist after a delete, and tells the
     * tabs which type changed.
     */
    public static void scanFile(String path) {
        MediaScannerConnection.scanFile(FileExplorerApplication.context, new String[]{path}, null, null);
        EventBus.getDefault().post(new MEDIAUpdateEvent(getFileType(new File(path))));
    }

    /**
     * Free bytes of the internal storage that copies go to.
     */
    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(CommonUtils.NONE_USB_PAH);
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /**
     * For example 1536 gives "1.50 KB" and 5242880 gives "5.00 MB".
     */
    public static String formatFileSize(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        if (unit == 0) {
            return size + " " + units[0];
        }
        return String.format(Locale.US, "%.2f %s", value, units[unit]);
    }
}
