/*
 * Watches USB attach, detach and boot broadcasts and drives a media scan of "/storage" through one
 * static main-looper Handler. An attach event schedules a delayed device check. The check retries
 * every second until CommonUtils reports a device. It then announces the scan start and hands the
 * handler to a shared MyMediaScannerWrapper. A detach cancels pending checks, stops and clears
 * that scanner, and broadcasts completion actions. The handler, the scanner and the firstBoot and
 * scaned flags are static, so every receiver instance and every caller of the static helpers share
 * them.
 */
package com.galnolor.fileexplorer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.galnolor.fileexplorer.utils.CommonUtils;
import com.galnolor.fileexplorer.utils.Futils;
import com.galnolor.fileexplorer.utils.MyMediaScannerWrapper;

import java.util.HashMap;

public class UsbReceiver extends BroadcastReceiver {

    /**
     * True until either BOOT_COMPLETED arrives or the first successful device check. While true,
     * attach checks wait 7000 ms instead of 1000 ms.
     */
    public static boolean firstBoot = true;
    /**
     * Set to true once a device check succeeds and a scan is started.
     */
    public static boolean scaned;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("itag4", "======" + intent.getAction());
        if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {

            // Right after boot the device needs longer to be mounted
            int delayMillis = firstBoot ? 7000 : 1000;
            // Dropping any pending check first means a burst of attach events leaves a single
            // check, timed from the last event.
            handler.removeMessages(ATTACHED_USB_DEVICE_MESSAGE);
            handler.sendEmptyMessageDelayed(ATTACHED_USB_DEVICE_MESSAGE, delayMillis);

        } else if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {

            // The handler case, not this method, cancels any attach check still pending, so the
            // detach always runs on the main looper after events already queued.
            handler.sendEmptyMessageDelayed(DEATTACHED_USB_DEVICE_MESSAGE, 0);
        }else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
            firstBoot =false;
        }
    }
    /**
     * Built on the main looper, so every case runs on the UI thread, in the order messages were
     * posted. This class itself posts only ATTACHED_USB_DEVICE_MESSAGE,
     * DEATTACHED_USB_DEVICE_MESSAGE and ON_SCAN_BEGIN. The other codes must come from holders of
     * this handler, which scanFile passes to the scanner.
     */
    public static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Intent intent;
            switch (msg.what) {
                case ATTACHED_USB_DEVICE_MESSAGE:
                    // Retry every second until the USB device is available
                    if (!checkUsbDevice()){
                        handler.removeMessages(ATTACHED_USB_DEVICE_MESSAGE);
                        handler.sendEmptyMessageDelayed(ATTACHED_USB_DEVICE_MESSAGE,1000);
                    }else {
                        handler.removeMessages(ATTACHED_USB_DEVICE_MESSAGE);
                        // ON_SCAN_BEGIN is queued instead of handled inline, so its broadcast goes
                        // out after this case returns and scanFile has already been called.
                        handler.sendEmptyMessage(ON_SCAN_BEGIN);
                        scaned = true;
                        firstBoot = false;
                        scanFile();
                    }
                    break;
                case DEATTACHED_USB_DEVICE_MESSAGE:
                    handler.removeMessages(ATTACHED_USB_DEVICE_MESSAGE);
                    // With no scanner there is nothing to stop, and no clear or detach broadcast
                    // is sent.
                    if (mScanner!=null){
                        mScanner.stopScan();
                        mScanner.clearData();
                        intent = new Intent(ON_CLEARUSB_COMPLETE_MESSAGE);
                        FileExplorerApplication.context.sendBroadcast(intent);
                        intent = new Intent(ON_DETTACH_COMPLETE_MESSAGE);
                        FileExplorerApplication.context.sendBroadcast(intent);
                    }
                    break;
                case ON_SCAN_BEGIN:
                    intent = new Intent(ON_SCAN_BEGIN_MESSAGE);
                    FileExplorerApplication.context.sendBroadcast(intent);
                    break;
                case ON_SCAN_COMPLETE:
                    intent = new Intent(ON_SCAN_COMPLETE_MESSAGE);
                    FileExplorerApplication.context.sendBroadcast(intent);
                    break;
                case ON_SCAN_PROGRESS:
                    break;

                case ON_DETTACH_COMPLETE:
                    // Polls once a second while the device is still reported present. It
                    // broadcasts the detach action only after the device has gone.
                    if (checkUsbDevice()){
                        handler.removeMessages(ON_DETTACH_COMPLETE);
                        handler.sendEmptyMessageDelayed(ON_DETTACH_COMPLETE,1000);
                    }else {
                        intent = new Intent(ON_DETTACH_COMPLETE_MESSAGE);
                        FileExplorerApplication.context.sendBroadcast(intent);
                    }
                    break;
                case ON_READUSB_COMPLETE:
                    intent = new Intent(ON_READUSB_COMPLETE_MESSAGE);
                    FileExplorerApplication.context.sendBroadcast(intent);
                    intent = new Intent(ON_SCAN_COMPLETE_MESSAGE);
                    FileExplorerApplication.context.sendBroadcast(intent);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Posts a check with zero delay only when a device is present now, skipping the 1 s or 7 s
     * wait used for attach broadcasts.
     */
    public static void scanIfUsbExist(){
        if (checkUsbDevice()){
            handler.removeMessages(ATTACHED_USB_DEVICE_MESSAGE);
            handler.sendEmptyMessageDelayed(ATTACHED_USB_DEVICE_MESSAGE,0);
        }
    }

    public static MyMediaScannerWrapper mScanner;

    public static boolean checkUsbDevice(){
        return CommonUtils.checkUsbDevice();
    }

    /**
     * The scanner is created lazily and reused on later attaches, and detach only clears its data.
     * This is why scanWhenNoData can test it for emptiness.
     */
    public static void scanFile(){
        if (null==mScanner){
            mScanner = new MyMediaScannerWrapper();
        }
        mScanner.prepare2ScanFile("/storage",handler);
    }
    /**
     * Starts a check only when at least one USB device is listed and there is no scanner yet or it
     * holds no data. An empty or null list does nothing.
     */
    public static void scanWhenNoData(){
        HashMap<String, String> usbDevicesList = Futils.getUsbDevicesList();
        if (null !=usbDevicesList&&usbDevicesList.size() >0&&(mScanner ==null||mScanner.isEmpty())){
            handler.removeMessages(ATTACHED_USB_DEVICE_MESSAGE);
            handler.sendEmptyMessageDelayed(ATTACHED_USB_DEVICE_MESSAGE,0);
        }
    }
    public static final String ON_SCAN_BEGIN_MESSAGE = "com.dortevex.fileexplorer.action.ON_SCAN_BEGIN_MESSAGE";
    public static final String ON_SCAN_COMPLETE_MESSAGE = "com.dortevex.fileexplorer.action.ON_SCAN_COMPLETE_MESSAGE";
    /**
     * Distinct Message.what codes for the handler. The String constants are the intent actions
     * broadcast through FileExplorerApplication.context.
     */
    public static final int  ON_SCAN_BEGIN = 0xc8;
    public static final int  ATTACHED_USB_DEVICE_MESSAGE = 0xc9;
    public static final int  DEATTACHED_USB_DEVICE_MESSAGE = 0xca;
    public static final int ON_SCAN_COMPLETE = 0xcb;
    public static final int ON_SCAN_PROGRESS = 0xcc;
    public static final int ON_DETTACH_COMPLETE = 0xcd;
    public static final int ON_READUSB_COMPLETE = 0Xce;
    public static final String ON_CLEARUSB_COMPLETE_MESSAGE = "com.dortevex.fileexplorer.action.ON_CLEARUSB_COMPLETE_MESSAGE";
    public static final String ON_READUSB_COMPLETE_MESSAGE = "com.dortevex.fileexplorer.action.ON_READUSB_COMPLETE_MESSAGE";
    public static final String ON_DETTACH_COMPLETE_MESSAGE = "com.dortevex.fileexplorer.action.ON_DETTACH_COMPLETE_MESSAGE";
    public static final String ON_SCAN_PROGRESS_MESSAGE = "com.dortevex.fileexplorer.action.ON_SCAN_PROGRESS_MESSAGE";
}
