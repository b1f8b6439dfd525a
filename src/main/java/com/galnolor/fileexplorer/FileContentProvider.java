/*
 * Content provider that answers only through call(), where the method name picks a media type and
 * the returned Bundle holds file paths under the key "list". Music merges paths from the system
 * media store with the music list of UsbReceiver's scanner and is paged 1000 at a time. The video,
 * apk and picture lists come straight from the scanner with no paging. Query, insert, update,
 * delete and getType do nothing and return null or zero. On creation it calls
 * UsbReceiver.checkUsbDevice().
 */
package com.galnolor.fileexplorer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class FileContentProvider extends ContentProvider {
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sUriMatcher.addURI("com.dortevex.fileexplorer.provider", "#/#", 1);
    }

    /**
     * Number of music paths on each page returned by getMusic.
     */
    static final int pageSize = 1000;

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public boolean onCreate() {
        UsbReceiver.checkUsbDevice();
        return true;
    }

    /**
     * call
     * @param method  音乐类型 music，图片类型picture，视频类型 video，apk类型为 apk
     * @param arg     请求页数
     */
    @Nullable
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Method names are compared ignoring case, and an unknown name returns null rather than an
        // empty Bundle.
        if ("music".equalsIgnoreCase(method)) {
            int page = 1;
            // A missing or non-numeric arg makes valueOf throw, so page stays 1; a zero or
            // negative page is raised to 1 below.
            try {
                page = Integer.valueOf(arg);
            } catch (Exception e) {

            }
            if ( page < 1 ) {
                page = 1;
            }
            return getMusic(page);
        } else if ("video".equalsIgnoreCase(method)) {
            return getVideo();
        } else if ("apk".equalsIgnoreCase(method)) {
            return getApk();
        } else if ("picture".equalsIgnoreCase(method)) {
            return getPicture();
        }
        return null;
    }


    /**
     * 获取music分页返回
     */
    private Bundle getMusic(int page) {
        Bundle bundle = new Bundle();
        // Media store paths come first and scanner paths follow, so page boundaries depend on this
        // order; a path found by both sources appears twice.
        ArrayList<String> dbList = listMusicFromDB();
        ArrayList<String> list = new ArrayList<>();
        list.addAll(dbList);

        if (UsbReceiver.mScanner != null){
            list.addAll(UsbReceiver.mScanner.musicList);
        }

        int total = list.size();
        // With no items every page is an empty list.
        if ( total == 0 ) {
            bundle.putStringArrayList("list", new ArrayList<String>());
        } else {
            // With 2500 items, page 2 gives 1000 to 2000 and page 3 gives 2000 to 2500. Page 4
            // clamps begin to 2500, so it returns an empty list.
            int begin = (page - 1) * pageSize;
            int end = page * pageSize;
            // For ordinary page numbers these clamps keep begin and end within 0..total, so
            // subList gets a valid range.
            if ( begin < 0 ) {
                begin = 0;
            }
            if ( begin > total ) {
                begin = total;
            }
            if ( end < 1 ) {
                end = 1;
            }
            if ( end > total ) {
                end = total;
            }
            List<String> resultList = list.subList(begin, end);
            // Copies the sublist view into a new ArrayList, which is the type putStringArrayList
            // takes.
            ArrayList<String> returnList = new ArrayList<>(resultList);
            bundle.putStringArrayList("list", returnList);
        }
        return bundle;
    }

    ArrayList<String> listMusicFromDB() {
        ArrayList<String> result = new ArrayList<String>();
        String[] projection = new String[] {
                MediaStore.Audio.Media.DATA
        };
        StringBuilder where = new StringBuilder();
        where.append("is_music != 0");
        Cursor cursor = getContext().getContentResolver().query( MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                where.toString(), null, null);
        // A null cursor gives an empty list, and there is nothing to close.
        if (cursor == null) {
            return result;
        } else if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                // Rows with a null DATA column are skipped.
                if (path != null){
                    result.add(path);
                }
            } while (cursor.moveToNext());
        }
        // Reached both when the cursor is empty and after it has been read.
        cursor.close();
        return result;
    }
        
    /**
     * 获取video
     */
    private Bundle getVideo() {
        Bundle bundle = new Bundle();
        // Without a scanner the Bundle has no "list" key, unlike getMusic, which always sets one.
        if (UsbReceiver.mScanner!=null){
            bundle.putStringArrayList("list", UsbReceiver.mScanner.videoList);
        }
        return bundle;
    }

    /**
     * 获取apk
     */
    private Bundle getApk() {
        Bundle bundle = new Bundle();
        if (UsbReceiver.mScanner!=null){
            bundle.putStringArrayList("list", UsbReceiver.mScanner.apkList);
        }
        return bundle;
    }

    /**
     * 获取picture
     */
    private Bundle getPicture() {
        Bundle bundle = new Bundle();
        if (UsbReceiver.mScanner!=null){
            bundle.putStringArrayList("list", UsbReceiver.mScanner.picList);
        }
        return bundle;
    }
}
