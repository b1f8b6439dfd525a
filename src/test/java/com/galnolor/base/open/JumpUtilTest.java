/*
 * Checks JumpUtil's URI building and launching. generateUri joins the jump type's scheme with an
 * action query parameter and any extra parameters. jump starts an activity only when something
 * resolves the URI; otherwise it just logs. checkApkExist reports whether a package name is
 * installed.
 */
package com.galnolor.base.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.galnolor.fileexplorer.host.TvBox;
import com.galnolor.fileexplorer.open.OpenActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class JumpUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TvBox.clearStorage();
    }

    @Test
    public void generateUriForBothTypesAndWithParams() {
        // FILE_EXPLORER maps to the displayfile scheme and SETTINGS to nebulasettings; the action
        // constants appear as their numbers, here 102 and 202.
        assertEquals("displayfile://?action=102",
                JumpUtil.generateUri(JumpConstants.FILE_EXPLORER, JumpConstants.FILE_EXPLORER_ACTION_VIDEO));
        assertEquals("nebulasettings://?action=202",
                JumpUtil.generateUri(JumpConstants.SETTINGS, JumpConstants.SETTINGS_ACTION_NETWORK));
        HashMap<String, String> params = new HashMap<>();
        params.put(JumpConstants.PARAM_NAME, "Movies");
        // Extra parameters follow the action as further query pairs.
        assertEquals("displayfile://?action=104&name=Movies",
                JumpUtil.generateUri(JumpConstants.FILE_EXPLORER, JumpConstants.FILE_EXPLORER_ACTION_PICTURE, params));
        params.put(JumpConstants.PARAM_NAME, "Tom & Jerry #2=100%.mp4");
        // A name containing a space, &, #, = and % must be percent-encoded; parsing the URI back
        // must return the original string unchanged.
        assertEquals("Tom & Jerry #2=100%.mp4", Uri.parse(JumpUtil.generateUri(JumpConstants.FILE_EXPLORER,
                JumpConstants.FILE_EXPLORER_ACTION_VIDEO, params)).getQueryParameter(JumpConstants.PARAM_NAME));
    }

    @Test
    public void jumpStartsAResolvableUriAndOnlyLogsAnUnresolvableOne() {
        JumpUtil.jump(app, "displayfile://?action=103");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("displayfile://?action=103"), started.getData());
        // Starting an activity from an Application context requires FLAG_ACTIVITY_NEW_TASK, so
        // jump must set it.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Resolving the intent confirms that the app's manifest routes displayfile URIs to
        // OpenActivity.
        assertEquals(OpenActivity.class.getName(),
                app.getPackageManager().resolveActivity(started, 0).activityInfo.name);

        JumpUtil.jump(app, "nebulasettings://?action=201");
        // Nothing handles nebulasettings here, so no activity starts and the log line is the only
        // effect.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("jump app is not exist!")));
    }

    @Test
    public void checkApkExistFindsOnlyInstalledPackages() {
        assertTrue(JumpUtil.checkApkExist(app, app.getPackageName()));
        assertFalse(JumpUtil.checkApkExist(app, "com.example.absent"));
        // An empty package name is reported as not installed rather than causing an exception.
        assertFalse(JumpUtil.checkApkExist(app, ""));
    }
}
