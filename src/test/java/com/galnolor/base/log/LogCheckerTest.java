/*
 * Exercises LogChecker on the folder where MLog writes one file per day, named yyyy-MM-dd. The
 * test waits for today's file to get content, then checks that upload makes a .txt copy of it. It
 * then checks that delete removes nothing while only two files exist, and that once six exist it
 * removes everything except today's log, its .bak and yesterday's, including the .txt copy.
 */
package com.galnolor.base.log;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.galnolor.fileexplorer.host.TvBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LogCheckerTest {

    @After
    public void tearDown() {
        TvBox.clearStorage();
    }

    @Test
    public void uploadCopiesTodaysLogAndDeleteKeepsTodayItsBakAndYesterday() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String today = day.format(new Date());
        // One day, 24 × 60 × 60 × 1000 = 86,400,000 ms, before now, formatted the same way as the
        // file names.
        String yesterday = day.format(new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000L));
        File dir = new File(MLog.dir());
        File todays = new File(dir, today);
        // Polls up to 100 times at 50 ms, about 5 s, until today's file has bytes; length() is
        // also 0 for a file that does not exist yet, so this covers that case too.
        for (int i = 0; i < 100 && todays.length() == 0; i++) {
            Thread.sleep(50); // xlog's writer thread writes the start's lines
        }

        LogChecker.check_upload();
        File copy = new File(dir, today + ".txt");
        assertTrue(copy.length() > 0);

        // today's log and its copy: no more than the three kept names, nothing is deleted
        LogChecker.check_delete();
        assertTrue(copy.exists());

        for (String name : new String[]{today + ".bak", yesterday, "2000-01-01", "2000-01-01.bak"}) {
            // createNewFile returns false if the name already exists, so this also proves each
            // name was absent; the 2000-01-01 pair plays logs older than yesterday.
            assertTrue(name, new File(dir, name).createNewFile());
        }
        LogChecker.check_delete();
        String[] left = dir.list();
        // Sorting both arrays makes the comparison independent of the order in which dir.list
        // returns names.
        Arrays.sort(left);
        String[] kept = {today, today + ".bak", yesterday};
        Arrays.sort(kept);
        assertArrayEquals(kept, left);
    }
}
