/*
 * Checks that Configure's two folder getters return paths under the box's internal storage and
 * create those folders as a side effect; tearDown wipes that storage after each test, so folders
 * made here do not carry over into later tests.
 */
package com.galnolor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galnolor.fileexplorer.Configure;
import com.galnolor.fileexplorer.host.TvBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ConfigureTest {

    @After
    public void tearDown() {
        TvBox.clearStorage();
    }

    @Test
    public void foldersAreCreatedOnExternalStorageAndReturned() {
        String log = Configure.log_folder();
        // The log folder path ends with a slash and the storage folder path below does not; the
        // test pins both exact strings.
        assertEquals(TvBox.INTERNAL + "/FILE_EXPLORER_LOG/", log);
        assertTrue(new File(log).isDirectory());
        String storage = Configure.storage_folder();
        assertEquals(TvBox.INTERNAL + "/Display_Data", storage);
        assertTrue(new File(storage).isDirectory());
    }
}
