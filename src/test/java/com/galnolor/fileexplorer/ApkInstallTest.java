/*
 * Runs the APK install flow end to end in the test box, driven by key presses. The tests copy the
 * build's resource package as APK files onto internal storage and into a temporary USB folder.
 * They open MainActivity, reach a file and step the install dialog through its states. holdPool
 * fills the AsyncTask pool so the dialog can be caught mid-install, and counting down release lets
 * the install run. The box.install property picks the result the box reports.
 */
package com.galnolor.fileexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galnolor.fileexplorer.adapter.MyViewPagerAdapter;
import com.galnolor.fileexplorer.host.TvBox;
import com.galnolor.fileexplorer.utils.ApplicationHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ApkInstallTest {

    /** A valid APK: the resource package the build makes (package com.galnolor.fileexplorer, version 1.0). */
    private static final File APK = new File("target/resources.ap_");

    private final Application app = RuntimeEnvironment.getApplication();
    private final TvBox box = new TvBox();
    /**
     * Counted down once to free every task holdPool parked.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private File usbSource;

    @After
    public void tearDown() {
        // Frees the parked pool threads even when a test failed before doing so; counting down a
        // latch already at zero has no effect.
        release.countDown();
        // Removes the install result property, so later tests do not see it.
        System.clearProperty("box.install");
        if (usbSource != null) {
            // Pulls the stick, so the scanner's static lists hold none of its files for later tests.
            TvBox.detachUsb(app);
            ShadowLooper.idleMainLooper();
            TvBox.delete(usbSource);
        }
        TvBox.clearStorage();
    }

    private static void copyApk(File to) throws Exception {
        // mkdirs creates missing parents such as Download or apps; Files.copy throws if the target
        // already exists.
        to.getParentFile().mkdirs();
        Files.copy(APK.toPath(), to.toPath());
    }

    private MainActivity start() {
        box.open(new Intent(Intent.ACTION_MAIN).setClass(app, MainActivity.class), -1);
        box.settle();
        return (MainActivity) box.top();
    }

    /** Runs the main looper while background threads work, until done or 10 s have passed. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of a 50 ms sleep plus 100 ms of looper time; on timeout it returns
        // without failing, so each caller asserts afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Occupies every thread of the AsyncTask pool (on SDK 35 its 20 and the 5 of its backup
     * executor) until release, so an install handed to the pool waits.
     */
    private void holdPool() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits until earlier work has left the pool, so every parked task gets a thread of its
        // own.
        await(() -> pool.getActiveCount() == 0);
        int threads = pool.getMaximumPoolSize() + 5;
        CountDownLatch started = new CountDownLatch(threads);
        for (int i = 0; i < threads; i++) {
            // Each task counts down started and then blocks on release; the assertion below waits
            // until all of them have started, so every thread is busy before the install is handed
            // to the pool.
            pool.execute(() -> {
                started.countDown();
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
        assertTrue(started.await(10, TimeUnit.SECONDS));
    }

    /** Whether a broadcast with this action has been sent (a background thread may be sending). */
    private boolean sent(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = 0; i < sent.size(); i++) {
            if (action.equals(sent.get(i).getAction())) {
                return true;
            }
        }
        return false;
    }

    private static Dialog dialog() {
        // Returns the most recently created dialog even after it closes, so isShowing tells
        // whether it is still open.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    private static boolean shown(int id) {
        return dialog().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Reads only rows currently attached to the RecyclerView, so rows scrolled out of view are not
     * counted.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name_text_view)).getText().toString());
        }
        return names;
    }

    @Test
    public void apkTabListsDeviceThenUsbApksAndInstallsTheSelectedOne() throws Exception {
        // Two APKs on the device, one under Download and one at the root, plus one on the stick
        // under apps.
        copyApk(new File(TvBox.INTERNAL, "Download/x.apk"));
        copyApk(new File(TvBox.INTERNAL, "y.apk"));
        usbSource = Files.createTempDirectory("usb").toFile();
        copyApk(new File(usbSource, "apps/u.apk"));
        MainActivity main = start();
        // The stick is attached once MainActivity is up; after the two WAIT presses the test waits
        // for the broadcast that ends the USB scan.
        TvBox.attachUsb(app, usbSource.getPath());
        box.press("WAIT");
        box.press("WAIT");
        await(() -> sent(UsbReceiver.ON_READUSB_COMPLETE_MESSAGE));
        // The device's APKs, then the stick's from the scan; the media database's row for the
        // stick's (the stand-in walks all of /storage) is left out.
        box.press("DPAD_RIGHT");
        RecyclerView list = (RecyclerView) ((MyViewPagerAdapter) main.mViewPager.getAdapter()).getItem(1)
                .getView().findViewById(R.id.list_view);
        await(() -> names(list).size() >= 3);
        // The device files come first in name order, then the stick's.
        assertEquals(Arrays.asList("x.apk", "y.apk", "u.apk"), names(list));
        // Detaching the stick drops its APK from the list, leaving the two device files.
        box.press("DETACH");
        await(() -> names(list).size() == 2);
        assertEquals(Arrays.asList("x.apk", "y.apk"), names(list));

        // After two centre presses, the install dialog for the first row, x.apk, is open.
        box.press("DPAD_CENTER");
        box.press("DPAD_CENTER");
        assertTrue(dialog().isShowing());
        assertEquals("x.apk", text(R.id.install_apk_dialog_file));
        // The version is read from the APK itself: 1.0, as the APK constant notes.
        assertEquals("1.0", text(R.id.install_apk_dialog_version));
        // Right then centre selects the dialog's second button, which closes it without
        // installing.
        box.press("DPAD_RIGHT");
        box.press("DPAD_CENTER");
        assertFalse(dialog().isShowing());

        box.press("DPAD_CENTER");
        // With the pool held, the install cannot start, so the dialog stays in its installing
        // state, with a progress view and no buttons.
        holdPool();
        box.press("DPAD_CENTER");
        assertTrue(shown(R.id.install_apk_dialog_installing));
        assertTrue(shown(R.id.install_apk_dialog_progress));
        assertFalse(shown(R.id.install_apk_dialog_btn_ok));
        assertFalse(shown(R.id.install_apk_dialog_btn_open_cancel));
        // Freeing the pool lets the install finish; the dialog then shows the complete text and
        // relabels the second button as Open.
        release.countDown();
        await(() -> shown(R.id.install_apk_dialog_btn_ok));
        assertEquals(app.getString(R.string.install_app_complete), text(R.id.install_apk_dialog_remind));
        assertEquals(app.getString(R.string.install_app_open), text(R.id.install_apk_dialog_btn_open_cancel));
        box.press("DPAD_RIGHT");
        // Choosing Open starts the package's launch intent, which adds a second activity to the
        // box's stack.
        box.press("DPAD_CENTER");
        assertFalse(dialog().isShowing());
        // The package's launch intent: the build's package is this app, so a new MainActivity.
        assertEquals(2, box.stack().size());
        Intent launch = box.top().getIntent();
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void devicesTabApkBackAtEachStepLateResultIgnoredStorageFailure() throws Exception {
        copyApk(new File(TvBox.INTERNAL, "x.apk"));
        // The result the box will report for this install; the test later expects the
        // insufficient-storage message for it.
        System.setProperty("box.install", "-4");
        MainActivity main = start();
        // Into the device grid, open Local (listed by a background task; until then the progress
        // view holds the focus), open its only file.
        box.press("DPAD_CENTER");
        box.press("DPAD_CENTER");
        RecyclerView files = (RecyclerView) ((MyViewPagerAdapter) main.mViewPager.getAdapter()).getItem(0)
                .getView().findViewById(R.id.list_view);
        await(() -> names(files).size() == 1);
        box.press("DPAD_CENTER");
        assertTrue(dialog().isShowing());
        assertEquals("x.apk", text(R.id.install_apk_dialog_file));
        assertEquals("1.0", text(R.id.install_apk_dialog_version));
        // BACK closes the dialog before any install starts.
        box.press("BACK");
        assertFalse(dialog().isShowing());

        box.press("DPAD_CENTER");
        holdPool();
        box.press("DPAD_CENTER");
        assertTrue(shown(R.id.install_apk_dialog_installing));
        // BACK in the installing state closes the dialog while the install is still queued behind
        // the held pool.
        box.press("BACK");
        assertFalse(dialog().isShowing());
        // The box's answer arrives after the dialog closed: no toast, nothing shown.
        int toasts = ShadowToast.shownToastCount();
        release.countDown();
        // Once released, the install runs and its status broadcast is sent; the closed dialog must
        // stay closed, and no toast may appear.
        await(() -> sent(ApplicationHelper.ACTION_INSTALL_STATUS));
        ShadowLooper.idleMainLooper();
        assertFalse(dialog().isShowing());
        assertEquals(toasts, ShadowToast.shownToastCount());

        box.press("DPAD_CENTER");
        // Reopening shows the initial prompt again, so the late result left nothing behind in the
        // dialog.
        assertEquals(app.getString(R.string.install_app_install_the_apk), text(R.id.install_apk_dialog_remind));
        box.press("DPAD_CENTER");
        await(() -> ShadowToast.shownToastCount() > toasts);
        // The failure is shown twice: as a toast with the storage reason, and as the dialog's
        // failed text with only the OK button visible.
        assertEquals(app.getString(R.string.install_app_failed_insufficient_storage), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.install_app_failed), text(R.id.install_apk_dialog_remind));
        assertTrue(shown(R.id.install_apk_dialog_btn_ok));
        assertFalse(shown(R.id.install_apk_dialog_btn_open_cancel));
        box.press("DPAD_CENTER");
        assertFalse(dialog().isShowing());
        // OK closes the dialog, and unlike the success path nothing new is started.
        assertEquals(1, box.stack().size());
    }
}
