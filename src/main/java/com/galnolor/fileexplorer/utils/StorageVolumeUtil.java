/*
 * Lists the storage-volume paths that are removable and currently mounted or removed, and answers
 * whether any of them can be read. It reaches the volume list through reflection on StorageManager
 * and reads each volume's path file, removable flag and state the same way. Any reflection failure
 * is printed and the list built so far is returned. checkUsbDevice relies on getUsbDevicesList for
 * the paths and only adds a readability check on top.
 */
package com.galnolor.fileexplorer.utils;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.Log;

import com.facebook.FacebookSdk;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StorageVolumeUtil {
    public static List<String> getUsbDevicesList(Context context){
        FacebookSdk.getApplicationContext();
        List<String> list = new ArrayList<String>();
        StorageManager sm = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // getVolumeList is looked up by name through reflection rather than called directly,
            // and each volume's getters below are looked up the same way on its runtime class.
            Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
            getVolumeList.setAccessible(true);
            Object[] results = (Object[])getVolumeList.invoke(sm);
            if(results != null) {
                for (int i = 0; i < results.length; i++) {
                    Object storageVolumeElement = results[i];
                    File file = (File) storageVolumeElement.getClass().getMethod("getPathFile").invoke(storageVolumeElement);
                    // Volumes whose path is missing or is not a directory are skipped before their
                    // flag and state are read.
                    if (file.exists() && file.isDirectory()) {
                        Boolean isRemovable = (Boolean) storageVolumeElement.getClass().getMethod("isRemovable").invoke(storageVolumeElement);
                        String state = (String) storageVolumeElement.getClass().getMethod("getState").invoke(storageVolumeElement);
                        Log.i("", "path:" + (file.getAbsolutePath()) + ",State:" + state + ",isRemovable:" + isRemovable);
                        // Of the mounted or removed volumes, only removable ones are collected;
                        // non-removable ones are only logged.
                        if (state.equals(android.os.Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_REMOVED)) {
                            String subPath = file.getAbsolutePath();
                            if (isRemovable) {
                                Log.i("", "外部SD卡存储路径:" + subPath);
                                list.add(subPath);
                            } else {
                                Log.i("", "手机内部存储路径:" + subPath);
                            }
                        }
                    }
                }
            }
        } catch (NoSuchMethodException e) {
            // Each catch only prints, so a failure midway returns the paths gathered before it,
            // possibly an empty list.
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static boolean checkUsbDevice(Context context){
        // getUsbDevicesList always returns a list, so an empty one falls through to false; the
        // first readable path returns true.
        List<String> paths = getUsbDevicesList(context);
        if(paths != null){
            for(String path: paths) {
                File dir = new File(path);
                if (dir.canRead())
                    return true;
            }
        }
        return false;
    }

}
