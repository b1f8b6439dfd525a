/*
 * Static helpers for file checks, storage roots, collision-free copy names, creating and
 * recursively deleting files, and testing whether one path lies under another. Other helpers send
 * the user to the home screen, build encoded file URIs, and inspect the first attached USB device.
 * Storage codes and file-category indices are constants. Icon drawables and an extension-to-icon
 * map are public static fields shared by every caller; the file's methods never read or write
 * them.
 */
package com.galnolor.fileexplorer.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.galnolor.fileexplorer.FileExplorerApplication;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppUtil {

    public static final byte SYSTEM = -1;
    public static final byte SDCARD = 0;
    public static final byte EX_SDCARD = 1;
    public static final byte EX_SDCARD2 = 2;

    /**
     * Category indices; DOCS through MUSIC line up by position with the MIME wildcards in
     * FILE_TYPE, while APK and COMPRESSION fall outside that array's four entries.
     */
    public static final int DOCS  = 0;
    public static final int IMG   = 1;
    public static final int VIDEO = 2;
    public static final int MUSIC = 3;
    public static final int APK   = 4;
    public static final int COMPRESSION = 5;

    public static final String FILE_TYPE[] = new String[] {"text/*", "image/*", "video/*", "audio/*"};

    public static Drawable fileIcon;
    public static Drawable systemIcon;
    public static Drawable errorIcon;
    public static Drawable dir_stuffed;
    public static Drawable dir_empty;

    /**
     * The map reference is final but its contents are not; it is a plain HashMap, so concurrent
     * writers need outside locking.
     */
    public static final Map<String, int[]> extensionIconMap = new HashMap<>();

    /**
     * A path that does not exist is rejected too, because canRead is false for it.
     */
    public static boolean isReadableFile(File file){
        return !(file == null || file.isDirectory() || !file.canRead());
    }

    /**
     * Also true for a path that does not exist, since both checks are then false; special files
     * such as device nodes also count.
     */
    public static boolean isSystemFile(File file){
        return !(file.isFile() || file.isDirectory());
    }

    /**
     * With external storage mounted, this is the parent of the app's external files folder, i.e.
     * its own folder under Android/data; otherwise it is the parent of the internal files folder.
     */
    public static File getApplicationRootDir(Context context){
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            return context.getExternalFilesDir(null).getParentFile();
        }
        return context.getFilesDir().getParentFile();
    }

    /**
     * For example, this gives <external root>/Android/data when mounted, else <data
     * directory>/data.
     */
    public static File getDataDir(){
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            return new File(Environment.getExternalStorageDirectory().getPath()
                    + File.separator + "Android" + File.separator + "data");
        }
        return new File(Environment.getDataDirectory().getPath() + File.separator + "data");
    }

    /**
     * Each candidate is built from the original path, so suffixes don't stack: if /a/b.txt and
     * /a/b.txt(copy0) exist, the result is /a/b.txt(copy1). The suffix goes after the extension,
     * and nothing is created, so the name can be taken before the caller uses it.
     */
    public static File getUnexistFile(File file){
        File f = file;
        int i =0;
        while(f.exists()){
            f = new File(file.getAbsolutePath()+"(copy"+i+")");
            i++;
        }
        return f;
    }
    /**
     * Returns 1 when created, -1 when anything already has that name, and 0 for a bad parent, an
     * empty name or a failed mkdirs; separators in filename make mkdirs create the middle folders
     * too.
     */
    public static int mkDir(File parent, String filename){
        if((parent == null) || !(parent.exists()) || !(parent.isDirectory())
                || !(parent.canWrite()) || (TextUtils.isEmpty(filename)))
            return 0;
        File dir = new File(parent, filename);
        if(dir.exists()){
            return -1;
        }
        if(dir.mkdirs())
            return 1;
        else
            return 0;
    }

    /**
     * Uses the same return codes as mkDir; an IOException from createNewFile reaches the caller.
     */
    public static int createNewFile(File parent, String filename) throws IOException {
        if((parent == null) || !(parent.exists()) || !(parent.isDirectory())
                || !(parent.canWrite()) || (TextUtils.isEmpty(filename)))
        {
            return 0;
        }
        File file = new File(parent, filename);
        if(file.exists()){
            return -1;
        }
        if(file.createNewFile())
            return 1;
        else
            return 0;
    }

    /**
     * With onlyFile true the top folder itself is kept and only emptied; children are always
     * removed whole. A missing path counts as success.
     */
    public static boolean deleteFileRecursively(File file,boolean onlyFile){
        if(!file.exists()) return true;
        if(file.isDirectory()){
            boolean success = true;
            File[] list = file.listFiles();
            for (int i = 0; list!=null&&i < list.length; i++) {
                // The non-short-circuit &= still tries every remaining child after one fails.
                success &= deleteFileRecursively(list[i], false);
            }
            // The single & still calls delete when a child failed; that delete then fails if the
            // folder is not empty.
            return !onlyFile ? success & file.delete() : success;
        }else{
            return file.delete();
        }
    }

    /**
     * The substring test is only a fast reject: /a/bc contains "/a/b", so the walk up the parents
     * (/a/bc, /a, /) decides, and finds no match. A file equal to parent returns true.
     */
    public static boolean contains(File parent, File file){
        String parentPath = parent.getAbsolutePath();
        String childPath = file.getAbsolutePath();
        if(!childPath.contains(parentPath)){
            return false;
        }
        while(file != null){
            if(parent.equals(file)){
                return true;
            }
            file = file.getParentFile();
        }
        return false;
    }

    public static void backToHome(Context context){
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory (Intent.CATEGORY_HOME);
        intent.putExtra("BACK_TO_HOME", true);
        context.startActivity (intent);
    }

    public static String getFileUriString(String filePath){
        return "file://" + Uri.encode(filePath, "/");
    }

    /**
     * Standard USB request code and descriptor type; they are combined into wValue as (type << 8)
     * | index.
     */
    protected static final int STD_USB_REQUEST_GET_DESCRIPTOR = 0x06;
    protected static final int LIBUSB_DT_STRING = 0x03;

    /**
     * Returns the first device's name from UsbManager, or null when none is attached. Map order is
     * not defined, so with several devices the choice is arbitrary. The manufacturer and product
     * strings read over the connection are only logged.
     */
    public static String getUSBName() {
        UsbManager manager = (UsbManager) FileExplorerApplication.context.getSystemService(Context.USB_SERVICE);

        HashMap deviceList = manager.getDeviceList();

        if (deviceList.size() == 0) {
            return null;
        } else {
            String usbName = null;
            Iterator i = deviceList.values().iterator();
            // only the first attached device is inspected
            if (i.hasNext()) {

                UsbDevice device = (UsbDevice) i.next();

                usbName = device.getDeviceName();

                Log.e("itag44", "Name: " + device.getDeviceName() + "\n" +
                        "VID: " + device.getVendorId() + " " + "\n" +
                        device.getManufacturerName() +
                        "       PID: " + device.getProductId());

                UsbInterface intf = device.getInterface(0);

                Log.d("", "Endpoints:" + intf.getEndpointCount() + "\n");
                Log.d("", "Permission:" + Boolean.toString(manager.hasPermission(device)) + "\n");

                // openDevice returns null when the connection cannot be made, e.g. without USB
                // permission, and the name is still returned.
                UsbDeviceConnection connection = manager.openDevice(device);
                if (connection == null) {
                    Log.d("", "(unable to establish connection)\n");
                } else {
                    // force true lets the claim detach a kernel driver bound to the interface.
                    connection.claimInterface(intf, true);
                    byte[] buf = connection.getRawDescriptors();
                    String manufacturer = "";
                    String product = "";
                    try {
                        // A string descriptor's length field is one byte, so 255 bytes holds the
                        // largest one.
                        byte[] desString = new byte[255];
                        // string descriptor indexes of the device descriptor
                        int manufacturer_id = buf[14];
                        int product_id = buf[15];

                        // For index 1, wValue is (0x03 << 8) | 1 = 0x0301; a timeout of 0 waits
                        // without limit.
                        int bytesRead = connection.controlTransfer(UsbConstants.USB_DIR_IN | UsbConstants.USB_TYPE_STANDARD,
                                STD_USB_REQUEST_GET_DESCRIPTOR, (LIBUSB_DT_STRING << 8) | manufacturer_id, 0, desString, desString.length, 0);
                        // Bytes 0 and 1 are the descriptor's length and type, so the UTF-16LE text
                        // is bytesRead - 2 bytes starting at offset 2; a failed transfer (bytesRead < 2)
                        // gives "".
                        manufacturer = new String(desString, 2, Math.max(0, bytesRead - 2), "UTF-16LE");


                        // The same buffer is reused, so the product bytes overwrite the
                        // manufacturer bytes, which are already copied into a String.
                        bytesRead = connection.controlTransfer(UsbConstants.USB_DIR_IN | UsbConstants.USB_TYPE_STANDARD,
                                STD_USB_REQUEST_GET_DESCRIPTOR, (LIBUSB_DT_STRING << 8) | product_id, 0, desString, desString.length, 0);
                        product = new String(desString, 2, Math.max(0, bytesRead - 2), "UTF-16LE");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.d("", "Manufacturer:" + manufacturer + "\n");
                    Log.d("", "Product:" + product + "\n");
                    Log.d("", "Serial#:" + connection.getSerial() + "\n");
                    // The interface is released before the connection is closed.
                    connection.releaseInterface(intf);
                    connection.close();
                }
            }
            return usbName;
        }
    }

}
