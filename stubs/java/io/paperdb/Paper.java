// Stand-in for Paper (io.paperdb), which no registry serves.
package io.paperdb;

import android.content.Context;

import java.io.File;

/**
 * Stands in for Paper (io.paperdb), which no registry serves: only the members this app calls.
 * A book is a folder under the app's files dir.
 */
public class Paper {

    private static Context mContext;

    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public static Book book(String name) {
        if (mContext == null) {
            throw new IllegalStateException("Paper.init is not called");
        }
        return new Book(new File(mContext.getFilesDir(), name));
    }
}
