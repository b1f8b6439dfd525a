/*
 * Static helpers over java.io.File for storage paths: finding external storage, making and listing
 * folders, copying and deleting files. Each failure is reported through the return value, null or
 * false, instead of an exception.
 */
package com.galnolor.base.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * Null unless external storage is mounted.
     */
    public static File getExternalStorageDir() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory();
        }
        return null;
    }

    public static boolean createDir(String path) {
        File dir = new File(path);
        // True when the folder already exists or mkdirs created it along with any missing parents.
        // False when path names an existing regular file.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Null when dir is not a readable directory.
     */
    public static File[] listFile(String dir) {
        return new File(dir).listFiles();
    }

    /**
     * @return the copy, or null when the copy failed
     */
    public static File cpFile(File src, String destPath) {
        File dest = new File(destPath);
        // try-with-resources closes both streams even when a read or write fails. An existing file
        // at destPath is overwritten.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int len;
            // read blocks until at least one byte is ready, so each pass writes 1 to 8192 bytes
            // until -1 marks the end.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return dest;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean deleteFile(File file) {
        // False when the file is missing or could not be removed; a folder is removed only when it
        // is empty.
        return file.delete();
    }
}
