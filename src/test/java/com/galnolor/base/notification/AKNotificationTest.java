/*
 * Checks that AKNotification adds a view to the window manager with the layout its
 * NotificationType calls for, and removes it again. Panel counts the INotification callbacks.
 * makeNotification calls initNotification once. Removal calls releaseNotification once, whether it
 * comes from cancel or from cancelDelay after DEFAULT_DURATION of main-looper time.
 */
package com.galnolor.base.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.galnolor.base.R;
import com.galnolor.fileexplorer.host.TvBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AKNotificationTest {

    public static class Panel extends View implements INotification {
        /**
         * Each callback increments its own counter, so the tests can assert exact call counts.
         */
        int inits;
        int releases;

        public Panel(Context context) {
            super(context);
        }

        @Override
        public void initNotification() {
            inits++;
        }

        @Override
        public void releaseNotification() {
            releases++;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TvBox.clearStorage();
    }

    @Test
    public void showAddsTheViewWithItsTypesParamsAndCancelRemovesIt() {
        Panel panel = new Panel(app);
        AKNotification notification = AKNotification.makeNotification(app, panel,
                NotificationType.CALL_NOTIFICATION_HALF_TYPE);
        assertEquals(1, panel.inits);

        notification.show();
        ShadowLooper.idleMainLooper();
        assertTrue(panel.isAttachedToWindow());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) panel.getLayoutParams();
        // The half-height call type gives a 180-pixel-wide, full-height window pinned top right,
        // of phone window type, with the left-in/right-out animation style.
        assertEquals(180, params.width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.height);
        assertEquals(Gravity.TOP | Gravity.RIGHT, params.gravity);
        assertEquals(WindowManager.LayoutParams.TYPE_PHONE, params.type);
        assertEquals(R.style.WindowAnimationLeftInRightOut, params.windowAnimations);

        notification.cancel();
        ShadowLooper.idleMainLooper();
        assertFalse(panel.isAttachedToWindow());
        // cancel both detaches the view and calls releaseNotification exactly once.
        assertEquals(1, panel.releases);
    }

    @Test
    public void cancelDelayRemovesTheViewAfterTheDuration() {
        Panel panel = new Panel(app);
        AKNotification notification = AKNotification.makeNotification(app, panel, NotificationType.REMIND_INFO_TYPE);
        notification.show();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) panel.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, params.gravity);
        // The remind type sits bottom right and has FLAG_NOT_FOCUSABLE, so it never takes key
        // focus from the window behind it.
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);

        notification.cancelDelay();
        // One millisecond short of DEFAULT_DURATION the view is still showing; the final
        // millisecond removes it, so the delay is exactly DEFAULT_DURATION.
        ShadowLooper.idleMainLooper(AKNotification.DEFAULT_DURATION - 1, TimeUnit.MILLISECONDS);
        assertTrue(notification.isShowing());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertFalse(notification.isShowing());
        assertEquals(1, panel.releases);
    }
}
