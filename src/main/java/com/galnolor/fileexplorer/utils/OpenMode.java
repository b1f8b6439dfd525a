package com.galnolor.fileexplorer.utils;

/**
 * How the browsed files are reached. The devices tab only reads the local file system.
 */
public enum OpenMode {
    FILE
}
