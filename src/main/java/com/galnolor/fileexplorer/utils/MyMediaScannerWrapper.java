package com.galnolor.fileexplorer.utils;

import android.os.Handler;

import com.galnolor.fileexplorer.UsbReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Walks the USB volumes under a root folder and keeps their pictures, videos, music and APK
 * files. The lists are only changed on the handler's thread, where their readers run.
 */
public class MyMediaScannerWrapper {

    public ArrayList<String> picList = new ArrayList<>();
    public ArrayList<String> videoList = new ArrayList<>();
    public ArrayList<String> musicList = new ArrayList<>();
    public ArrayList<String> apkList = new ArrayList<>();

    /** The running walk; null when none runs or the last one was stopped. */
    private volatile Thread mScanThread;

    /**
     * Walks the /storage/<hex>-<hex> folders under root on a worker thread (a walk already running
     * is stopped), then on the handler's thread replaces the lists and sends
     * UsbReceiver.ON_READUSB_COMPLETE.
     */
    public void prepare2ScanFile(final String root, final Handler handler) {
        stopScan();
        Thread thread = new Thread("UsbScanner") {
            @Override
            public void run() {
                final ArrayList<String> pics = new ArrayList<>();
                final ArrayList<String> videos = new ArrayList<>();
                final ArrayList<String> musics = new ArrayList<>();
                final ArrayList<String> apks = new ArrayList<>();
                File[] volumes = new File(root).listFiles();
                if (volumes != null) {
                    Arrays.sort(volumes);
                    for (File volume : volumes) {
                        if (volume.isDirectory() && CommonUtils.PATTERN.matcher(volume.getName()).matches()) {
                            walk(volume, pics, videos, musics, apks);
                        }
                    }
                }
                final Thread self = this;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mScanThread != self) {
                            return;
                        }
                        mScanThread = null;
                        replace(picList, pics);
                        replace(videoList, videos);
                        replace(musicList, musics);
                        replace(apkList, apks);
                        handler.sendEmptyMessage(UsbReceiver.ON_READUSB_COMPLETE);
                    }
                });
            }

            private void walk(File dir, ArrayList<String> pics, ArrayList<String> videos,
                              ArrayList<String> musics, ArrayList<String> apks) {
                File[] files = dir.listFiles();
                if (files == null) {
                    return;
                }
                Arrays.sort(files);
                for (File file : files) {
                    if (mScanThread != this) {
                        return;
                    }
                    if (file.getName().startsWith(".")) {
                        continue;
                    }
                    if (file.isDirectory()) {
                        walk(file, pics, videos, musics, apks);
                        continue;
                    }
                    // Pictures as CommonUtils.isPic has them; the rest by FileUtils' file types.
                    FileUtils.MEDIAUpdateEvent.Type type = FileUtils.getFileType(file);
                    if (CommonUtils.isPic(file.getName())) {
                        pics.add(file.getAbsolutePath());
                    } else if (type == FileUtils.MEDIAUpdateEvent.Type.APK) {
                        apks.add(file.getAbsolutePath());
                    } else if (type == FileUtils.MEDIAUpdateEvent.Type.VIDEO) {
                        videos.add(file.getAbsolutePath());
                    } else if (type == FileUtils.MEDIAUpdateEvent.Type.MUSIC) {
                        musics.add(file.getAbsolutePath());
                    }
                }
            }
        };
        mScanThread = thread;
        thread.start();
    }

    private static void replace(ArrayList<String> list, ArrayList<String> items) {
        list.clear();
        list.addAll(items);
    }

    /**
     * Ends a running walk; it then leaves the lists as they are and sends nothing.
     */
    public void stopScan() {
        mScanThread = null;
    }

    public void clearData() {
        picList.clear();
        videoList.clear();
        musicList.clear();
        apkList.clear();
    }

    public boolean isEmpty() {
        return picList.isEmpty() && videoList.isEmpty() && musicList.isEmpty() && apkList.isEmpty();
    }
}
