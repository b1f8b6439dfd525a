/*
 * Holds the data for one row. All ten values are set only in the constructor, and only icon,
 * title, desc and symlink can be read back, through getters.
 */
package com.galnolor.fileexplorer.model;

import android.graphics.drawable.BitmapDrawable;

/**
 * One entry of a grid or list: its icon, its title and, in desc, the path it stands for.
 */
public class Layoutelements {

    private BitmapDrawable icon;
    private String title;
    private String desc;
    private String permissions;
    private String symlink;
    private String size;
    /**
     * size holds the text to show, while longSize holds a number.
     */
    private long longSize;
    private boolean header;
    private String date;
    private boolean isDirectory;

    /**
     * No argument is checked, so nulls are stored as given.
     */
    public Layoutelements(BitmapDrawable icon, String title, String desc, String permissions,
                          String symlink, String size, long longSize, boolean header, String date,
                          boolean isDirectory) {
        this.icon = icon;
        this.title = title;
        this.desc = desc;
        this.permissions = permissions;
        this.symlink = symlink;
        this.size = size;
        this.longSize = longSize;
        this.header = header;
        this.date = date;
        this.isDirectory = isDirectory;
    }

    public BitmapDrawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getSymlink() {
        return symlink;
    }

    public boolean hasSymlink() {
        // An empty string counts the same as null. Only a non-empty target marks the entry as a
        // link.
        return symlink != null && symlink.length() != 0;
    }
}
