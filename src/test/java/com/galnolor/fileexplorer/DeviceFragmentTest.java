/*
 * Drives MainActivity's devices tab with remote-control key presses on a simulated TV box. It
 * checks listings, file opening, deletion and USB copying through the fragment's views, popups,
 * toasts and the files on disk. Each test writes files into TvBox.INTERNAL or TvBox.USB, calls
 * start() and then keys(), and readers such as fileRows(), devices(), music() and popupView()
 * inspect state between presses. Worker-thread timing is controlled by swapping
 * UsbReceiver.handler for a HoldingHandler that blocks one chosen post until the test releases it.
 * tearDown puts the original handler back and clears storage.
 */
package com.galnolor.fileexplorer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnolor.fileexplorer.adapter.BaseListAdapter;
import com.galnolor.fileexplorer.host.TvBox;
import com.galnolor.fileexplorer.ui.DeviceFragment;
import com.galnolor.fileexplorer.ui.MusicFragment;
import com.galnolor.fileexplorer.view.FileCopyOperationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Devices tab: browse, open, delete and copy through the remote, and the media tab reload after. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final TvBox box = new TvBox();
    /**
     * The original handler is saved so that tearDown can restore it after a test has replaced it
     * with a HoldingHandler.
     */
    private final Handler usbHandler = UsbReceiver.handler;

    @After
    public void tearDown() {
        // The handler is restored first, so the next test does not route its posts through a
        // HoldingHandler left over from this one.
        UsbReceiver.handler = usbHandler;
        TvBox.clearStorage();
    }

    @Test
    public void browsesLocalAndUsbSortedWithoutHiddenFilesAndGoesBack() throws Exception {
        // Each file gets one byte. Movies/x.mp4 also creates the Movies folder, and .hidden must
        // never be listed.
        for (String name : new String[]{"notes.txt", "z.jpg", "b.mp3", ".hidden", "a.mp3", "Movies/x.mp4"}) {
            file(TvBox.INTERNAL, name, 1);
        }
        new File(TvBox.INTERNAL, "empty").mkdirs();
        new File(TvBox.USB, "Docs").mkdirs();
        file(TvBox.USB, "song.mp3", 1);
        // attachUsb is called with null here, after the USB files have been written directly under
        // TvBox.USB.
        TvBox.attachUsb(app, null);
        start();
        assertEquals(Arrays.asList("Local", TvBox.USB_LABEL), devices());

        // Down moves focus from the tab bar to the device grid, whose first entry is Local.
        keys("DPAD_DOWN", "DPAD_CENTER");
        assertEquals("Local", pathLabel());
        // Folders come first, then the mp3 files, then z.jpg, with notes.txt last even though it
        // sorts before z.jpg by name; .hidden is left out.
        assertEquals(Arrays.asList("Movies", "empty", "a.mp3", "b.mp3", "z.jpg", "notes.txt"), fileRows());
        keys("DPAD_CENTER");
        assertEquals("Local/Movies", pathLabel());
        assertEquals(Arrays.asList("x.mp4"), fileRows());
        // Back returns from Movies to Local, and the test expects focus back on Movies, so a
        // single Down reaches empty.
        keys("BACK", "DPAD_DOWN", "DPAD_CENTER");
        assertEquals("Local/empty", pathLabel());
        // An empty folder shows the no_file_view placeholder instead of rows.
        assertEquals(View.VISIBLE, deviceView(R.id.no_file_view).getVisibility());
        keys("BACK");
        assertEquals("Local", pathLabel());
        // Six rows again, so the listing is unchanged after returning from the empty folder.
        assertEquals(6, fileRows().size());
        keys("BACK");
        assertEquals(Arrays.asList("Local", TvBox.USB_LABEL), devices());
        // At the device grid the file list is hidden, so fileRows() would return an empty list
        // here.
        assertEquals(View.GONE, deviceView(R.id.list_view).getVisibility());

        keys("DPAD_RIGHT", "DPAD_CENTER");
        // The USB device's path label is a slash followed by the USB folder's name, unlike Local's
        // plain label.
        assertEquals("/" + TvBox.USB.getName(), pathLabel());
        assertEquals(Arrays.asList("Docs", "song.mp3"), fileRows());
        keys("BACK");
        assertEquals(Arrays.asList("Local", TvBox.USB_LABEL), devices());

        // A listing whose result is held until the screen is destroyed then delivers nothing.
        HoldingHandler listing = new HoldingHandler(DeviceFragment.class.getName() + "$LoadFiles");
        // hold(1) blocks the first worker post whose callback class name starts with
        // DeviceFragment$LoadFiles.
        listing.hold(1);
        UsbReceiver.handler = listing;
        keys("DPAD_LEFT", "DPAD_CENTER");
        // The test waits until the listing thread is actually blocked, so the activity is finished
        // while the result is still pending.
        assertTrue(listing.reached.await(10, TimeUnit.SECONDS));
        box.top().finish();
        box.settle();
        // The release comes after the finish, so the post reaches a destroyed screen, and the
        // stack must then be empty without the test failing.
        listing.release.countDown();
        box.settle();
        assertTrue(box.stack().isEmpty());
    }

    @Test
    public void opensMediaWithTheirTypeAndAnApkInTheInstallDialog() throws Exception {
        for (String name : new String[]{"a.mp3", "c.mp4", "z.jpg"}) {
            file(TvBox.INTERNAL, name, 1);
        }
        Files.copy(new File("target/resources.ap_").toPath(), new File(TvBox.INTERNAL, "app.apk").toPath());
        final List<Intent> started = new ArrayList<>();
        // The monitor records each ACTION_VIEW intent as it is started. Returning null means the
        // start itself is not blocked.
        Instrumentation.ActivityMonitor monitor = new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                    started.add(intent);
                }
                return null;
            }
        };
        // The monitor is added to the androidx registry's Instrumentation and removed in finally,
        // so later tests are not monitored.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().addMonitor(monitor);
        try {
            start();
            keys("DPAD_DOWN", "DPAD_CENTER");
            // app.apk is listed ahead of the media files.
            assertEquals(Arrays.asList("app.apk", "a.mp3", "c.mp4", "z.jpg"), fileRows());
            // Down then Center, done three times, opens a.mp3, c.mp4 and z.jpg in turn, each
            // through a VIEW intent.
            keys("DPAD_DOWN", "DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER");
            List<String> seen = new ArrayList<>();
            for (Intent intent : started) {
                seen.add(intent.getAction() + " " + intent.getData() + " " + intent.getType());
            }
            // Each intent carries a file URI and a MIME type matching its extension: audio/mpeg,
            // video/mp4 and image/jpeg.
            assertEquals(Arrays.asList(
                    "android.intent.action.VIEW file:///storage/emulated/0/a.mp3 audio/mpeg",
                    "android.intent.action.VIEW file:///storage/emulated/0/c.mp4 video/mp4",
                    "android.intent.action.VIEW file:///storage/emulated/0/z.jpg image/jpeg"), seen);
            // Opening media files must leave no dialog showing.
            assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

            // Three Ups go back from z.jpg to app.apk. Opening it starts no new VIEW intent (the
            // count stays three) and instead shows a dialog naming the file with the install text.
            keys("DPAD_UP", "DPAD_UP", "DPAD_UP", "DPAD_CENTER");
            assertEquals(3, started.size());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            String screen = screen();
            assertTrue(screen, screen.contains("app.apk") && screen.contains(app.getString(R.string.install_app_install_the_apk)));
        } finally {
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().removeMonitor(monitor);
        }
    }

    @Test
    public void deleteRemovesTheFileAndReloadsMusicOrShowsTheFailure() throws Exception {
        file(TvBox.INTERNAL, "a.mp3", 1);
        file(TvBox.INTERNAL, "b.mp3", 1);
        // The delete skips a child that does not exist (a dangling link), so the folder stays non-empty.
        new File(TvBox.INTERNAL, "stuck").mkdirs();
        Files.createSymbolicLink(new File(TvBox.INTERNAL, "stuck/gone").toPath(), new File("/nowhere").toPath());
        start();
        // The music tab has to load once before the delete, so that its later reload can be
        // observed.
        openMusicTabOnce();
        assertEquals(Arrays.asList(local("a.mp3"), local("b.mp3")), music());

        // After entering Local, one Down moves from the stuck folder to a.mp3, the row deleted
        // next.
        keys("DPAD_DOWN", "DPAD_CENTER", "DPAD_DOWN");
        assertEquals(Arrays.asList("stuck", "a.mp3", "b.mp3"), fileRows());
        // Menu then Center picks delete, and Left moves within the confirm dialog to the button
        // that the next Center presses.
        keys("MENU", "DPAD_CENTER", "DPAD_LEFT");
        assertTrue(screen().contains(app.getString(R.string.delete_confirm_tip)));
        keys("DPAD_CENTER");
        assertFalse(new File(TvBox.INTERNAL, "a.mp3").exists());
        assertEquals(Arrays.asList("stuck", "b.mp3"), fileRows());
        // The music tab drops a.mp3 without being reopened, and a successful delete shows no
        // toast.
        assertEquals(Arrays.asList(local("b.mp3")), music());
        assertEquals(0, ShadowToast.shownToastCount());

        // Right opens the same menu as Menu.
        keys("DPAD_UP", "DPAD_RIGHT", "DPAD_CENTER", "DPAD_LEFT", "DPAD_CENTER");
        // Deleting stuck fails because of its dangling link: the failure toast is shown, the
        // folder remains and the list is unchanged.
        assertEquals(app.getString(R.string.file_delete_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(TvBox.INTERNAL, "stuck").isDirectory());
        assertEquals(Arrays.asList("stuck", "b.mp3"), fileRows());
    }

    @Test
    public void copyFromUsbShowsProgressThenConflictKeepsBothOrOverlays() throws Exception {
        // 120 * 1024 = 122,880 bytes, filled with file()'s byte pattern so the copy can be
        // compared exactly.
        byte[] song = file(TvBox.USB, "song.mp3", 120 * 1024);
        TvBox.attachUsb(app, null);
        start();
        openMusicTabOnce();
        assertFalse(music().contains(local("song.mp3")));
        // Down to the grid, Right to the USB device, Center into it, and Menu on its only row,
        // song.mp3.
        keys("DPAD_DOWN", "DPAD_RIGHT", "DPAD_CENTER", "MENU");
        assertEquals(View.VISIBLE, popupView(R.id.copy).getVisibility());
        keys("DPAD_CENTER");
        // After Center starts the copy, the popup reports success with the progress bar at 100.
        assertEquals(app.getString(R.string.copySucTip), ((TextView) popupView(R.id.operation_tip)).getText().toString());
        assertEquals(100, ((ProgressBar) popupView(R.id.progbar)).getProgress());
        assertArrayEquals(song, Files.readAllBytes(new File(TvBox.INTERNAL, "song.mp3").toPath()));
        // The music tab now lists the copied file without being reopened.
        assertTrue(music().contains(local("song.mp3")));

        // Copying again into a folder that already holds song.mp3 shows the conflict tip.
        keys("WAIT", "MENU", "DPAD_CENTER");
        assertEquals(app.getString(R.string.copyConflictTip), ((TextView) popupView(R.id.operation_tip)).getText().toString());
        // Up then Center chooses keep-both, which writes the new copy as song.mp3(copy0) next to
        // the original.
        keys("DPAD_UP", "DPAD_CENTER");
        assertArrayEquals(song, Files.readAllBytes(new File(TvBox.INTERNAL, "song.mp3(copy0)").toPath()));

        // The local song.mp3 is overwritten with three bytes so that an overlay can be told apart
        // from a skipped copy.
        Files.write(new File(TvBox.INTERNAL, "song.mp3").toPath(), new byte[]{1, 2, 3});
        // This is the same conflict, but Up, Right, Center picks overlay: song.mp3 gets the USB
        // bytes back and no further copy file appears.
        keys("WAIT", "MENU", "DPAD_CENTER", "DPAD_UP", "DPAD_RIGHT", "DPAD_CENTER");
        assertArrayEquals(song, Files.readAllBytes(new File(TvBox.INTERNAL, "song.mp3").toPath()));
        String[] names = TvBox.INTERNAL.list();
        // The names are sorted because File.list returns them in no fixed order.
        Arrays.sort(names);
        assertEquals(Arrays.asList("song.mp3", "song.mp3(copy0)"), Arrays.asList(names));
    }

    @Test
    public void copyWithoutRoomShowsNoSpaceAndCancelStopsItWithoutTempFile() throws Exception {
        file(TvBox.USB, "big.bin", 1024 * 1024);
        TvBox.attachUsb(app, null);
        start();
        // registerStats takes block count, free blocks and available blocks. With Robolectric's
        // 4096-byte blocks, 100 available blocks is 409,600 bytes, which is under the
        // 1,048,576-byte file, so the copy is refused with the no-space tip and no file is made.
        ShadowStatFs.registerStats(TvBox.INTERNAL, 1000, 100, 100);
        keys("DPAD_DOWN", "DPAD_RIGHT", "DPAD_CENTER", "MENU", "DPAD_CENTER");
        assertEquals(app.getString(R.string.copyNoSpaceTip), ((TextView) popupView(R.id.operation_tip)).getText().toString());
        assertFalse(new File(TvBox.INTERNAL, "big.bin").exists());
        keys("DPAD_CENTER");

        // The copy is held at its worker's post number `post` until Cancel has been pressed:
        // after its first chunk, then before its first read.
        ShadowStatFs.registerStats(TvBox.INTERNAL, 1000000, 500000, 500000);
        HoldingHandler copy = new HoldingHandler(FileCopyOperationView.class.getName());
        UsbReceiver.handler = copy;
        for (int post : new int[]{2, 1}) {
            // hold() resets the post counter, so post 2 is held in the first round and post 1 in
            // the second.
            copy.hold(post);
            keys("MENU");
            box.press("DPAD_CENTER");
            // The test waits until the worker is blocked on its held post, then settles so the
            // popup can show its progress bar.
            assertTrue(copy.reached.await(10, TimeUnit.SECONDS));
            box.settle();
            assertEquals(View.VISIBLE, popupView(R.id.progbar).getVisibility());
            // This Center presses Cancel while the worker is still held, and the release
            // afterwards lets the worker carry on after the cancel.
            box.press("DPAD_CENTER");
            copy.release.countDown();
            box.settle();
            // The cancelled screen hides its Cancel button; a failure would show it again.
            assertEquals(View.GONE, popupView(R.id.cancel).getVisibility());
            // Internal storage must be empty: neither big.bin nor any temporary file is left
            // behind.
            assertEquals(Arrays.asList(), Arrays.asList(TvBox.INTERNAL.list()));
            keys("WAIT");
        }
    }

    // --- the box

    /**
     * UsbReceiver's handler that holds a worker thread's post of a callback whose class name
     * starts with prefix: the post numbered at, until release is counted down.
     */
    private static class HoldingHandler extends Handler {
        private final String prefix;
        /**
         * posts counts matching posts since the last hold(). Because ++posts starts at 1, hold(0)
         * never blocks anything.
         */
        private int posts;
        private int at;
        CountDownLatch reached;
        CountDownLatch release;

        HoldingHandler(String prefix) {
            // The handler is built on the main looper, so held and released messages still run on
            // the main thread the box drives.
            super(Looper.getMainLooper());
            this.prefix = prefix;
        }

        /** Counts the posts from zero again and holds the one numbered at. */
        void hold(int at) {
            posts = 0;
            this.at = at;
            // New latches are made for each hold(), so a countdown from an earlier round does not
            // carry over.
            reached = new CountDownLatch(1);
            release = new CountDownLatch(1);
        }

        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            // Only posts from threads other than the main one are counted, since blocking the main
            // looper would stall the test itself. The prefix selects callback classes by name, for
            // example DeviceFragment$LoadFiles.
            if (Looper.myLooper() != Looper.getMainLooper() && msg.getCallback() != null
                    && msg.getCallback().getClass().getName().startsWith(prefix) && ++posts == at) {
                reached.countDown();
                try {
                    // The wait is capped at ten seconds and its result is ignored, so an
                    // unreleased post is delivered anyway after the timeout.
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            // Every message, held or not, still goes on to the real queue.
            return super.sendMessageAtTime(msg, uptimeMillis);
        }
    }

    private void start() throws InterruptedException {
        // The main screen is opened and then settled, so it is fully up before any key is sent.
        box.open(new Intent(app, MainActivity.class), -1);
        box.settle();
    }

    private void keys(String... keys) {
        for (String key : keys) {
            box.press(key);
        }
    }

    /** The music tab loads the first time it is shown; back on the devices tab afterwards. */
    private void openMusicTabOnce() throws InterruptedException {
        // Right twice reaches the music tab, WAIT lets its first load finish, and Left twice
        // returns to the devices tab.
        keys("DPAD_RIGHT", "DPAD_RIGHT", "WAIT", "DPAD_LEFT", "DPAD_LEFT");
    }

    private static byte[] file(File dir, String name, int size) throws Exception {
        File f = new File(dir, name);
        // The parent directories are created first, so names with a folder such as Movies/x.mp4
        // work.
        f.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            // Each byte is (i * 31 + name length) cut to a byte, so files of the same size but
            // with different names differ. For song.mp3 (8 characters) the bytes start 8, 39, 70,
            // 101.
            bytes[i] = (byte) (i * 31 + name.length());
        }
        Files.write(f.toPath(), bytes);
        return bytes;
    }

    private static String local(String name) {
        // This is the full path under internal storage, the form in which music() items are
        // compared.
        return new File(TvBox.INTERNAL, name).getPath();
    }

    private <T extends Fragment> T fragment(Class<T> cls) {
        // Returns the first of MainActivity's fragments that is of the given class, and fails the
        // test if there is none.
        for (Fragment f : ((MainActivity) box.top()).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private View deviceView(int id) {
        return fragment(DeviceFragment.class).getView().findViewById(id);
    }

    private String pathLabel() {
        return ((TextView) deviceView(R.id.file_path_text_view)).getText().toString();
    }

    /** The names the file list holds, top to bottom (more than fit on the screen). */
    @SuppressWarnings("unchecked")
    private List<String> fileRows() {
        RecyclerView list = (RecyclerView) deviceView(R.id.list_view);
        // A list that is not visible counts as empty. Names are read from the adapter, so rows
        // scrolled off screen are included.
        return list.getVisibility() != View.VISIBLE ? new ArrayList<String>()
                : new ArrayList<>(((BaseListAdapter<String>) list.getAdapter()).getItems());
    }

    /** The titles the device grid shows. */
    private List<String> devices() {
        RecyclerView grid = (RecyclerView) deviceView(R.id.device_recycler_view);
        List<String> rows = new ArrayList<>();
        // Unlike fileRows, this reads the drawn children, and a hidden grid yields an empty list.
        for (int i = 0; grid.getVisibility() == View.VISIBLE && i < grid.getChildCount(); i++) {
            rows.add(((TextView) grid.getChildAt(i).findViewById(R.id.item_title)).getText().toString());
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private List<String> music() {
        RecyclerView list = fragment(MusicFragment.class).getView().findViewById(R.id.list_view);
        // Reads the adapter, so every item counts even when the music tab is off screen.
        return new ArrayList<>(((BaseListAdapter<String>) list.getAdapter()).getItems());
    }

    /** A view of the popup in front. */
    private static View popupView(int id) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The last window view in the global list is taken to be the popup in front.
        return windows.get(windows.size() - 1).findViewById(id);
    }

    /** Every text the box's windows show. */
    private static String screen() {
        StringBuilder s = new StringBuilder();
        // Every window is walked, so dialog text is included along with the activity's.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            texts(window, s);
        }
        return s.toString();
    }

    private static void texts(View view, StringBuilder s) {
        // A view that is not VISIBLE is skipped together with all of its children, so hidden text
        // never matches.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // A pipe separates texts so that adjacent strings do not run together.
            s.append(((TextView) view).getText()).append('|');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), s);
        }
    }
}
