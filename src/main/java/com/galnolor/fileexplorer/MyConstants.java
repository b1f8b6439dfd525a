/*
 * Shared constants: tab numbers 1 to 5, event names for APK installation and file deletion, and
 * image size limits, two of them in bytes (10 MiB and 3 MiB).
 */
package com.galnolor.fileexplorer;

public interface MyConstants {
    int TAB_VIDEOS = 1;//视频
    int TAB_PICTURES = 2;//图片
    int TAB_MUSIC = 3;//音乐
    int TAB_DOWNLOAD = 4;//下载
    int TAB_FILES = 5;//文件

    String APPEVENT_APK_INSTALLATION = "Apk Installation";
    String APPEVENT_DELETE_FILE = "Delete Files";
    int BigImgThreshold = 10 * 1024 * 1024;
    int maxFrescoImgSize = 3 * 1024 * 1024;
    int maxImgSizeToRead = 800;
}
