/*
 * Checks that attaching a USB stick adds its music, APK, picture and video files to the matching
 * tabs and its volume to the devices grid, and that detaching removes all of them again. The test
 * first moves to the last tab and waits until every tab lists its one internal file. It then
 * builds the stick in a temp directory, works out the expected paths by swapping that directory's
 * path for TvBox.USB's, attaches it, and deletes the directory. Waits run the main looper through
 * until, since scanning and listing happen off the main thread.
 */
package com.galnolor.fileexplorer;

import static com.galnolor.fileexplorer.MediaBox.file;
import static com.galnolor.fileexplorer.MediaBox.items;
import static com.galnolor.fileexplorer.MediaBox.openMain;
import static com.galnolor.fileexplorer.MediaBox.until;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.galnolor.fileexplorer.host.TvBox;
import com.galnolor.fileexplorer.ui.ApkFragment;
import com.galnolor.fileexplorer.ui.DeviceFragment;
import com.galnolor.fileexplorer.ui.MusicFragment;
import com.galnolor.fileexplorer.ui.PictureFragment;
import com.galnolor.fileexplorer.ui.VideosFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UsbScanTest {

    @After
    public void tearDown() {
        TvBox.clearStorage();
    }

    @Test
    public void attachScansUsbIntoEveryTabAndTheGridAndDetachClearsThem() throws Exception {
        String music = file(TvBox.INTERNAL, "Music/box.mp3");
        String apk = file(TvBox.INTERNAL, "Download/box.apk");
        String picture = file(TvBox.INTERNAL, "Pictures/box.png");
        String video = file(TvBox.INTERNAL, "Movies/box.mp4");
        TvBox box = new TvBox();
        MainActivity main = openMain(box);
        for (int i = 0; i < 4; i++) {
            box.press("DPAD_RIGHT");
        }
        until("tabs loaded", () -> items(main, VideosFragment.class).size() == 1 && items(main, PictureFragment.class).size() == 1
                && items(main, MusicFragment.class).size() == 1 && items(main, ApkFragment.class).size() == 1);

        File stick = Files.createTempDirectory("stick").toFile();
        // Expected paths use the USB mount prefix, e.g. stick/DCIM/2020/trip.png becomes the USB
        // path plus /DCIM/2020/trip.png.
        String usbPicture = file(stick, "DCIM/2020/trip.png").replace(stick.getPath(), TvBox.USB.getPath());
        String usbMusic = file(stick, "media/music/song.mp3").replace(stick.getPath(), TvBox.USB.getPath());
        String usbVideo = file(stick, "media/video/clip.mkv").replace(stick.getPath(), TvBox.USB.getPath());
        String usbApk = file(stick, "apps/x/tool.apk").replace(stick.getPath(), TvBox.USB.getPath());
        TvBox.attachUsb(RuntimeEnvironment.getApplication(), stick.getPath());
        TvBox.delete(stick);
        // Running all work posted so far and still finding mScanner null shows the scan is put off
        // for a delay after the attach.
        ShadowLooper.idleMainLooper();
        assertNull("scan started before the delay", UsbReceiver.mScanner);
        // The one-element array lets the lambda remember that the tip and progress bar were seen
        // visible on an earlier pass; success then also needs both to be GONE, so
        // shown-then-hidden is required in that order.
        boolean[] tipShown = {false};
        until("attached tip and progress shown, then hidden", () -> {
            if (main.mProgressBar.getVisibility() == View.VISIBLE && main.attachedUsbTips.getVisibility() == View.VISIBLE
                    && main.getString(R.string.attached_usb_tip).equals(main.attachedUsbTips.getText().toString())) {
                tipShown[0] = true;
            }
            return tipShown[0] && main.mProgressBar.getVisibility() == View.GONE && main.attachedUsbTips.getVisibility() == View.GONE;
        });
        // The videos count reaching 2 is used as the sign that the USB files have been merged into
        // the tabs.
        until("USB files listed", () -> items(main, VideosFragment.class).size() == 2);
        // Music and APK list the internal file before the USB one; pictures and videos below list
        // the USB file first.
        assertEquals(asList(music, usbMusic), items(main, MusicFragment.class));
        assertEquals(asList(apk, usbApk), items(main, ApkFragment.class));
        assertEquals(asList(usbPicture, picture), items(main, PictureFragment.class));
        assertEquals(asList(usbVideo, video), items(main, VideosFragment.class));
        // The devices grid adds the USB volume after internal storage.
        assertEquals(asList(TvBox.INTERNAL.getPath(), TvBox.USB.getPath()), items(main, DeviceFragment.class));

        // DETACH brings every tab and the grid back to internal storage only.
        box.press("DETACH");
        until("USB files gone", () -> items(main, VideosFragment.class).size() == 1);
        assertEquals(asList(music), items(main, MusicFragment.class));
        assertEquals(asList(apk), items(main, ApkFragment.class));
        assertEquals(asList(picture), items(main, PictureFragment.class));
        assertEquals(asList(TvBox.INTERNAL.getPath()), items(main, DeviceFragment.class));
    }
}
