package com.galnolor.base.storege;

import android.content.Context;

import com.galnolor.base.log.MLog;

import io.paperdb.Book;
import io.paperdb.Paper;

public class Storage {

    private static final String TAG = "Storage";

    /**
     * must init in application onCreate, before use in other class, Method or Thread.
     */
    public static void init (Context context) {
        // Paper must be initialised before any book is opened.
        Paper.init(context);
    }

    /**
     * @param schema book name
     * @param key    key in the book
     * @param data   value to write
     * @return true if the write succeeded
     */
    public static synchronized <T> boolean put(String schema, String key, T data) {
        boolean result = false;
        try {
            Book book = Paper.book(schema);
            // Success means write returned non-null. Any exception is logged and gives false.
            result =  book.write(key, data) != null;
        }catch (Exception e){
            MLog.e(TAG, "put failed! schema="+schema+",key="+key+ ", error="+e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    public static synchronized <T> T get(String schema, String key, T defaultValue){
        T t = defaultValue;
        try {
            Book book = Paper.book(schema);
            // Gives defaultValue when the key is missing or the read throws.
            t =  book.read(key, defaultValue);
        }catch (Exception e){
            MLog.e(TAG, "get failed! schema="+schema+",key="+key+ ", error="+e.getMessage());
            e.printStackTrace();
        }
        return t;
    }

    public static synchronized boolean remove(String schema, String key) {
        // Unlike put and get, exceptions here propagate. The method always returns true.
        Book book = Paper.book(schema);
        book.delete(key);
        return true;
    }


    public static synchronized void destroy(String schema) {
        Book book = Paper.book(schema);
        book.destroy();
    }

}
