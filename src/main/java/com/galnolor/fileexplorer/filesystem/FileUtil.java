package com.galnolor.fileexplorer.filesystem;

import com.galnolor.fileexplorer.utils.FileUtils;

import java.io.File;

public class FileUtil {

    /**
     * Sort key of a file: 0 for a folder, then one value per media type in the order of
     * FileUtils.MEDIAUpdateEvent.Type, and last any other file.
     */
    public static int getFileTypeValue(File file) {
        if (file.isDirectory()) {
            return 0;
        }
        FileUtils.MEDIAUpdateEvent.Type type = FileUtils.getFileType(file);
        return type == null ? FileUtils.MEDIAUpdateEvent.Type.values().length + 1 : type.ordinal() + 1;
    }
}
