/*
 * Checks that Statistics writes its reports to the log. Opening MainActivity in the box and giving
 * its window focus yields a ScreenView event carrying the page name. A direct report with null
 * params is logged as "params: null".
 */
package com.galnolor.base.statistics;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galnolor.fileexplorer.MainActivity;
import com.galnolor.fileexplorer.host.TvBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    @After
    public void tearDown() {
        TvBox.clearStorage();
    }

    private static void assertLogged(String text) {
        // Matches on the end of each message, because text can come before "[Statistics]".
        assertTrue(text, ShadowLog.getLogs().stream().anyMatch(l -> l.msg.endsWith(text)));
    }

    @Test
    public void pageViewAndEventWithoutParamsAreWrittenToTheLog() {
        TvBox box = new TvBox();
        box.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), -1);
        box.settle();
        // the box's window manager gives the new window the focus
        ShadowViewRootImpl root = Shadow.extract(box.top().getWindow().getDecorView().getViewRootImpl());
        root.callWindowFocusChanged(true);
        // Runs 500 ms of main-looper time after focus, so delayed main-thread work has run before
        // the log is checked.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertLogged("[Statistics] report event: ScreenView, params: {Page=MainActivity}");

        Statistics.report("Delete Files", null);
        assertLogged("[Statistics] report event: Delete Files, params: null");
    }
}
