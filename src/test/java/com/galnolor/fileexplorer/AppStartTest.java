/*
 * Starts the main screen on a Robolectric-simulated box and checks two startup effects: the tab
 * bar holds five tabs, and a log file named by today's date under the app's files directory is not
 * empty a second later.
 */
package com.galnolor.fileexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.galnolor.fileexplorer.host.TvBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() {
        // Storage is cleared after each test so files written here, including the log, do not
        // carry over into the next test.
        TvBox.clearStorage();
    }

    @Test
    public void startWritesTodaysLogAndShowsFiveTabs() throws Exception {
        TvBox box = new TvBox();
        box.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), -1);
        box.settle();
        TabLayout tabs = ((MainActivity) box.top()).tabLayout;
        assertEquals(5, tabs.getTabCount());
        Thread.sleep(1000);
        // The pattern yyyy-MM-dd turns the current date into the file name, so the test finds only
        // a log written on the day it runs.
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "logfile/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        assertTrue(log.getPath(), log.length() > 0);
    }
}
