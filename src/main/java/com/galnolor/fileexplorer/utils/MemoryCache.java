package com.galnolor.fileexplorer.utils;

import java.util.HashMap;

/**
 * Hands large values (such as a path list) from one screen to the next without an Intent. take
 * returns the value once and forgets it.
 */
public class MemoryCache {

    private static final HashMap<String, Object> values = new HashMap<>();

    public static synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    /**
     * Returns null when nothing was put under key, or when it was already taken.
     */
    public static synchronized Object take(String key) {
        return values.remove(key);
    }
}
