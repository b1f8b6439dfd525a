/*
 * Tests what the app does with a USB stick that is already mounted when it starts, without opening
 * any activity. stickInTheBox builds the stick once as a temp directory and publishes it through
 * the box.usb property before each test's application is created; stickOut clears the property and
 * deletes the directory after the class. The tests wait for the scan to finish, then read the
 * static UsbReceiver.mScanner lists and call the app's content provider.
 */
package com.galnolor.fileexplorer;

import static com.galnolor.fileexplorer.MediaBox.file;
import static com.galnolor.fileexplorer.MediaBox.until;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.net.Uri;

import com.galnolor.fileexplorer.host.TvBox;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A USB stick that is in the box when the app starts (box.usb), with 600 songs, a video, a picture and an APK. */
@RunWith(RobolectricTestRunner.class)
public class UsbAtStartTest {

    /**
     * The app reports stick files under the box's USB mount, not the temp directory, so expected
     * paths start with this.
     */
    private static final String USB = TvBox.USB.getPath();
    private static File stick;

    @BeforeClass
    public static void stickInTheBox() throws Exception {
        stick = Files.createTempDirectory("stick").toFile();
        for (int i = 0; i < 600; i++) {
            // i % 6 spreads the songs over six folders of 100 each, e.g. i=13 gives
            // music/1/s13.mp3; createNewFile leaves them empty.
            File song = new File(stick, "music/" + i % 6 + "/s" + i + ".mp3");
            song.getParentFile().mkdirs();
            song.createNewFile();
        }
        file(stick, "video/start.mp4");
        file(stick, "pictures/start.png");
        file(stick, "apps/start.apk");
        // Set in @BeforeClass, so it is in place before Robolectric creates each test's
        // application.
        System.setProperty("box.usb", stick.getPath());
    }

    @AfterClass
    public static void stickOut() {
        System.clearProperty("box.usb");
        TvBox.delete(stick);
    }

    @After
    public void tearDown() {
        // Only internal storage is cleared between tests; the stick stays for the whole class.
        TvBox.clearStorage();
    }

    private static List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    @Test
    public void stickPresentAtStartIsScannedWithoutAnAttachBroadcast() throws Exception {
        // The scan is signalled by the ON_READUSB_COMPLETE_MESSAGE broadcast, and with no attach
        // broadcast sent, the app must start the scan itself at launch.
        until("scan at start", () -> broadcasts().stream().anyMatch(i -> UsbReceiver.ON_READUSB_COMPLETE_MESSAGE.equals(i.getAction())));
        assertFalse(broadcasts().stream().anyMatch(i -> UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(i.getAction())));
        assertEquals(asList(USB + "/pictures/start.png"), UsbReceiver.mScanner.picList);
        assertEquals(asList(USB + "/video/start.mp4"), UsbReceiver.mScanner.videoList);
        assertEquals(asList(USB + "/apps/start.apk"), UsbReceiver.mScanner.apkList);
        // Only the count is checked; the order of the 600 songs is not.
        assertEquals(600, UsbReceiver.mScanner.musicList.size());
    }

    @Test
    public void providerGivesMusicInPagesOfAThousandAndTheScannersLists() throws Exception {
        String local = file(TvBox.INTERNAL, "Music/box.mp3");
        // mScanner is null until the scan creates it, so it is checked before its list size.
        until("scan at start", () -> UsbReceiver.mScanner != null && UsbReceiver.mScanner.musicList.size() == 600);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse("content://com.dortevex.fileexplorer.provider");
        List<String> usbMusic = UsbReceiver.mScanner.musicList;
        // the media database's music (it knows the stick's too), then the stick's from the scan
        List<String> all = new ArrayList<>(usbMusic);
        // Worked numbers: 600 stick songs plus box.mp3 sorted make 601, then the scan's 600 are
        // appended, 1201 in all.
        all.add(local);
        Collections.sort(all);
        all.addAll(usbMusic);
        // Page "1" is entries 0 to 999, and page "2" the remaining 201, ending at index 1200.
        assertEquals(all.subList(0, 1000), resolver.call(uri, "music", "1", null).getStringArrayList("list"));
        assertEquals(all.subList(1000, 1201), resolver.call(uri, "music", "2", null).getStringArrayList("list"));
        // A page beyond the end gives an empty list, not null.
        assertEquals(asList(), resolver.call(uri, "music", "3", null).getStringArrayList("list"));
        assertEquals(asList(USB + "/video/start.mp4"), resolver.call(uri, "video", null, null).getStringArrayList("list"));
        assertEquals(asList(USB + "/apps/start.apk"), resolver.call(uri, "apk", null, null).getStringArrayList("list"));
        assertEquals(asList(USB + "/pictures/start.png"), resolver.call(uri, "picture", null, null).getStringArrayList("list"));
        // A kind the provider does not serve gives a null bundle.
        assertNull(resolver.call(uri, "document", null, null));
    }
}
