/*
 * Maps a file to an icon resource in a fixed order: folders first, then the media type FileUtils
 * derives from the extension, then a generic icon. loadIconByFile resolves that id to a Drawable
 * through the application's context.
 */
package com.galnolor.fileexplorer.model;

import android.graphics.drawable.Drawable;

import com.galnolor.fileexplorer.FileExplorerApplication;
import com.galnolor.fileexplorer.R;
import com.galnolor.fileexplorer.utils.FileUtils;

import java.io.File;

/**
 * The icon of a file, chosen by its type.
 */
public class Icons {

    public static int loadIconIdByFile(File file) {
        if (file.isDirectory()) {
            return R.mipmap.ic_grid_folder_new;
        }
        FileUtils.MEDIAUpdateEvent.Type type = FileUtils.getFileType(file);
        if (type == null) {
            return R.mipmap.ic_doc_generic_grid;
        }
        switch (type) {
            case APK:
                return R.mipmap.ic_doc_apk_grid;
            case MUSIC:
                return R.mipmap.icon_music_02;
            case VIDEO:
                return R.mipmap.icon_videos_load;
            // Only PICTURE reaches here, since the enum's other three values are matched above.
            default:
                return R.mipmap.icon_picture_load;
        }
    }

    public static Drawable loadIconByFile(File file) {
        return FileExplorerApplication.context.getResources().getDrawable(loadIconIdByFile(file));
    }

    /**
     * A file that can be opened: it exists and is a readable regular file.
     */
    public static boolean isValidFile(File file) {
        // isFile is false for a missing path and for a folder, so both count as invalid.
        return file.isFile() && file.canRead();
    }
}
