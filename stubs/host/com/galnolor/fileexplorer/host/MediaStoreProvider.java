// Host stand-in: the TV box's media database (authority "media").
package com.galnolor.fileexplorer.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the TV box's media database (authority "media"), which Robolectric lacks.
 * It answers the MediaStore queries the app makes from the files on the box's storage under
 * /storage, walked at query time: images, video, audio ("is_music != 0" keeps all audio) and
 * the files table, whose selection "_data LIKE ?" is matched against its argument.
 * Every requested column gets the file's path; hidden files are left out, as the scanner does.
 */
public class MediaStoreProvider extends ContentProvider {

    static final String[] IMAGE = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    static final String[] VIDEO = {"mp4", "mkv", "avi", "3gp", "ts", "mov", "wmv", "flv", "mpg"};
    static final String[] AUDIO = {"mp3", "wav", "aac", "flac", "ogg", "m4a", "wma", "ape"};

    private final File root = new File("/storage");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every column requested gets the file's path, whatever the column, unlike the real media
        // database, which fills each column with its own value.
        String[] columns = projection != null ? projection : new String[]{"_data"};
        MatrixCursor cursor = new MatrixCursor(columns);
        List<String> segments = uri.getPathSegments();
        String table = segments.size() > 1 ? segments.get(1) : "file";
        String like = selection != null && selection.contains("LIKE ?") && selectionArgs != null && selectionArgs.length > 0
                ? selectionArgs[0] : null;
        List<String> paths = new ArrayList<>();
        walk(root, paths);
        // sortOrder is ignored and rows always come sorted by path, unlike the real media
        // database, which applies sortOrder.
        Collections.sort(paths);
        for (String path : paths) {
            if (matches(table, path) && (like == null || likeMatches(path, like))) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = path;
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    private static void walk(File dir, List<String> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.getName().startsWith(".") || f.getName().equals("self")) {
                continue;
            }
            if (f.isDirectory()) {
                walk(f, out);
            } else {
                out.add(f.getAbsolutePath());
            }
        }
    }

    private static boolean matches(String table, String path) {
        switch (table) {
            case "images":
                return hasExtension(path, IMAGE);
            case "video":
                return hasExtension(path, VIDEO);
            case "audio":
                return hasExtension(path, AUDIO);
            default:
                return true;
        }
    }

    static boolean hasExtension(String path, String[] extensions) {
        String lower = path.toLowerCase(Locale.US);
        for (String ext : extensions) {
            if (lower.endsWith("." + ext)) {
                return true;
            }
        }
        return false;
    }

    private static boolean likeMatches(String path, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
            }
        }
        return java.util.regex.Pattern.compile(regex.toString(), java.util.regex.Pattern.CASE_INSENSITIVE)
                .matcher(path).matches();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
