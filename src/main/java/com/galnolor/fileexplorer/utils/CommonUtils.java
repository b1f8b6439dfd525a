/*
 * Finds mounted removable storage volumes through StorageManager and lists them, keys them by
 * their labels, or picks a folder under /storage. Other helpers test paths against the volume-id
 * naming, check picture extensions, list a folder and read system properties through reflection.
 * The volume queries need the static FileExplorerApplication.context and give empty or null
 * results without it.
 */
package com.galnolor.fileexplorer.utils;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.support.annotation.NonNull;
import android.util.Log;

import com.galnolor.base.log.MLog;
import com.galnolor.fileexplorer.FileExplorerApplication;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class CommonUtils {

    /**
     * Matches volume folder names of the hex-dash-hex form, such as "1A2B-3C4D"; getUsbPath
     * filters on it.
     */
    public static final Pattern PATTERN = Pattern.compile("^[0-9a-fA-F]+-[0-9a-fA-F]+$");
    public static final String USB_PARENT_PATH = "/storage";
    public static final String NONE_USB_PAH = "/storage/emulated/0";

    /**
     * Returns true at the first readable volume; false when getVolumePaths gives null (no context,
     * or fewer than two volumes).
     */
    public static boolean checkUsbDevice(){
        List<File> volumePaths = getVolumePaths();
        if (volumePaths!=null){
            for (File f : volumePaths) {
                Log.e("itag","CommonUtils----"+f.getAbsolutePath()+"---"+f.canRead());
                if (f.canRead()){
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * The first getVolumePaths call only feeds the log; the result is the label-to-path map, or an
     * empty map when /storage is missing.
     */
    public static HashMap<String,String> getUsbPathList(){
        Log.e("itag4",getVolumePaths()+"----------------------");
        HashMap<String,String> emptyMap = new HashMap<>();
        File usbdir = new File(USB_PARENT_PATH);
        if (!usbdir.exists()){
            return emptyMap;
        }
        HashMap<String,String> pathmap = getVolumePathmap();
        Log.e("itag",usbdir.canRead()+"+++++CommonUtils----"+pathmap);
        return pathmap;
    }

    /**
     * An empty list means no readable removable volume, or that getVolumePaths returned null.
     */
    public static List<String> getUsbDevicesList(){
        Log.e("itag4",getVolumePaths()+"----------------------");
        List<String> list = new ArrayList<>();
        List<File> volumePaths = getVolumePaths();
        if (volumePaths!=null){
            for (File f : volumePaths) {
                Log.e("itag","CommonUtils----"+f.getAbsolutePath()+"---"+f.canRead());
                if (f.canRead()){
                    list.add(f.getPath());
                }
            }
        }

        return list;
    }

    /**
     * Lists the paths of removable volumes whose state equals "mounted", ignoring case. Returns
     * null without a context or with fewer than two volumes, so callers check for null.
     */
    @NonNull
    public static List<File> getVolumePaths() {
        if(FileExplorerApplication.context==null)
            return null;
        StorageManager storageManager = (StorageManager) FileExplorerApplication.context.getSystemService(Context.STORAGE_SERVICE);
        StorageVolume[] storageVolumes = storageManager.getVolumeList();
        // A single volume is the primary storage, so nothing removable can be present.
        if(storageVolumes.length<2)
            return null;
        List<File> paths = new ArrayList<>();
        for (int i=0; i < storageVolumes.length; i++) {
            StorageVolume volume = storageVolumes[i];
            Log.e("itag4","CommonUtils-StorageVolume---"+volume.getUserLabel()+"---"+volume.getDescription(FileExplorerApplication.context));
            if(Environment.MEDIA_MOUNTED.equalsIgnoreCase(volume.getState())&&volume.isRemovable()){
                paths.add(volume.getPathFile());
            }
        }
        return  paths;
    }

    @NonNull
    public static HashMap<String,String> getVolumePathmap() {
        HashMap<String,String> pathMap = new HashMap<>();
        if(FileExplorerApplication.context==null)
            return pathMap;
        StorageManager storageManager = (StorageManager) FileExplorerApplication.context.getSystemService(Context.STORAGE_SERVICE);
        StorageVolume[] storageVolumes = storageManager.getVolumeList();
        if(storageVolumes.length<2)
            return pathMap;
        for (int i=0; i < storageVolumes.length; i++) {
            StorageVolume volume = storageVolumes[i];
            if(Environment.MEDIA_MOUNTED.equalsIgnoreCase(volume.getState())&&volume.isRemovable()&&volume.getPathFile().canRead()){
                String key = volume.getUserLabel();
                // append "0" until the label is unique in the map
                while (pathMap.get(key)!=null){
                    // Two volumes labelled "USB" become keys "USB" and "USB0", and a third becomes
                    // "USB00".
                    key = key + "0";
                }
                pathMap.put(key,volume.getPath());
            }
        }
        return  pathMap;
    }

    /**
     * Group 1 captures the volume id, and ".+" needs at least one more character, so
     * "/storage/1A2B-3C4D/x" matches while "/storage/1A2B-3C4D" alone does not.
     */
    public static final Pattern USBPREFIXPATTERN = Pattern.compile("^/storage/([0-9a-fA-F]+-[0-9a-fA-F]+).+$");
    //判断目标路径是否来自于USB
    public static boolean fromUSB(String path){
        return USBPREFIXPATTERN.matcher(path).matches();
    }

    public static boolean isEngineeringMode() {
        // The marker path is relative to getUsbPath(); when that returns "", it resolves from the
        // filesystem root.
        File file = new File(getUsbPath() + "/Nebula_M1/20121220");
        MLog.d("CommonUtils", "isEngineeringMode :" + file.exists());
        return file.exists();
    }

    /**
     * Returns the first readable /storage folder with a volume-id name, else the first such folder
     * anyway, else "" when /storage is missing or nothing matches. listFiles order is not
     * guaranteed.
     */
    public static String getUsbPath(){
        File usbdir = new File(USB_PARENT_PATH);
        if (!usbdir.exists()){
            return "";
        }
        File[] files = usbdir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory() && PATTERN.matcher(pathname.getName()).matches();
            }
        });
        Log.e("itag",usbdir.canRead()+"+++++CommonUtils----"+ Arrays.toString(files));
        usbdir.list();
        if (files==null||files.length==0){
            return "";
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].canRead()){
                return files[i].getAbsolutePath();
            }
        }
        return files[0].getAbsolutePath();
    }

    public static boolean isPic(File file){
        if(file.exists() && file.isFile()){
            return isPic(file.getName());
        }
        return false;
    }

    public static boolean isPic(String fileName){
        // The extension is lowercased, so "A.JPG" is a picture while "a.jpeg" is not.
        String ext = getExtension(fileName);
        return ext.length() > 0 && (ext.equals("jpg")||ext.equals("png")||ext.equals("gif")||ext.equals("bmp"));
    }

    /**
     * Takes the text after the last dot: "a.tar.gz" gives "gz", "name." gives "", and a name
     * without a dot gives "".
     */
    public static String getExtension(String fileName){
        String extension = "";
        if(fileName.contains(".")){
            extension = (fileName.substring(fileName.lastIndexOf(".")+1)).toLowerCase();
        }
        return extension;
    }

    /**
     * Returns absolute paths; the list is empty when parent is missing or unreadable.
     */
    public static List<String> listFiles(File parent, FileFilter filter){
        List<String> files = new ArrayList<String>();
        if ((!(parent.exists()))||!(parent.canRead()))
            return files;
        File[] matchingFiles = parent.listFiles(filter);
        // null when parent is not a folder or cannot be listed
        for(int i=0; matchingFiles != null && i<matchingFiles.length;i++)
            files.add(matchingFiles[i].getAbsolutePath());
        return files;
    }

    public static String getFirmwareVersion(){
        return getPropBy("ro.product.version");
    }

    public static String getDeviceName(){
        // E.g. brand "acme" and name "box" give "acme_box"; two failed lookups give "0_0".
        return getPropBy("ro.product.brand") + "_" + getPropBy("ro.product.name");
    }

    /**
     * Calls SystemProperties.get(key) through reflection; any caught failure is logged or printed,
     * and "0" is returned.
     */
    public static String getPropBy(String key){
        String value = "0";
        try {
            Class<?> spClass = Class.forName("android.os.SystemProperties");
            Method getMethod = spClass.getMethod("get", String.class);
            value = (String) getMethod.invoke(spClass.newInstance(), key);
        } catch (ClassNotFoundException e) {
            Log.e("ota", "get error() ", e);
        } catch (NoSuchMethodException e) {
            Log.e("ota", "get error() ", e);
        } catch (InstantiationException e) {
            Log.e("ota", "get error() ", e);
        } catch (IllegalAccessException e) {
            Log.e("ota", "get error() ", e);
        } catch (IllegalArgumentException e) {
            Log.e("ota", "get error() ", e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return value;
    }
}
