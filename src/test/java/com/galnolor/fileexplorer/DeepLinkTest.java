package com.galnolor.fileexplorer;

import static com.galnolor.fileexplorer.MediaBox.file;
import static com.galnolor.fileexplorer.MediaBox.items;
import static com.galnolor.fileexplorer.MediaBox.started;
import static com.galnolor.fileexplorer.MediaBox.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galnolor.fileexplorer.host.TvBox;
import com.galnolor.fileexplorer.open.OpenActivity;
import com.galnolor.fileexplorer.photobrowser.GalleryActivity;
import com.galnolor.fileexplorer.photobrowser.PhotoBroserActivity;
import com.galnolor.fileexplorer.video.VideosActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @After
    public void tearDown() {
        TvBox.clearStorage();
    }

    /** Another app opens displayfile://?action=...: OpenActivity hands on and always finishes. */
    private static TvBox link(String action) {
        TvBox box = new TvBox();
        // setClass pins the intent to OpenActivity, so the URI does not choose the receiver, and
        // the action code goes into the query string unchanged.
        box.open(new Intent(Intent.ACTION_VIEW, Uri.parse("displayfile://?action=" + action))
                .setClass(RuntimeEnvironment.getApplication(), OpenActivity.class), -1);
        // The activity is captured before settle because afterwards it has finished and top()
        // returns whatever it started, or nothing.
        Activity open = box.top();
        box.settle();
        assertTrue(open.isDestroyed());
        return box;
    }

    private static View content(TvBox box) {
        return box.top().getWindow().getDecorView();
    }

    @Test
    public void mainScreenLinksOpenTheirTabAndAnUnknownActionOpensNothing() {
        // Code 999 leaves the stack empty and starts no further activity, so an unknown code only
        // finishes OpenActivity.
        assertTrue(link("999").stack().isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Codes 101 and 103 both land on MainActivity, with its pager on page 0 and page 2
        // respectively.
        assertEquals(0, ((MainActivity) link("101").top()).mViewPager.getCurrentItem());
        assertEquals(2, ((MainActivity) link("103").top()).mViewPager.getCurrentItem());
    }

    @Test
    public void pictureLinkListsUsbPicturesFirstOpensTheGalleryAndBackGoesHome() throws Exception {
        String local = file(TvBox.INTERNAL, "Pictures/box.png");
        File stick = Files.createTempDirectory("stick").toFile();
        // The USB picture is written under a temporary directory, and its path is then rewritten
        // with the box's USB root in place of that directory, giving the path the picture list is
        // expected to show.
        String usb = file(stick, "DCIM/usb.png").replace(stick.getPath(), TvBox.USB.getPath());
        TvBox.attachUsb(RuntimeEnvironment.getApplication(), stick.getPath());
        TvBox.delete(stick);
        // The link is not opened until UsbReceiver's scanner exists and lists at least one
        // picture.
        until("stick scanned", () -> UsbReceiver.mScanner != null && !UsbReceiver.mScanner.picList.isEmpty());

        TvBox box = link("104");
        assertTrue(box.top() instanceof PhotoBroserActivity);
        until("pictures listed", () -> items(content(box)).contains(local) && items(content(box)).contains(usb));
        List<String> pictures = items(content(box));
        // The USB picture must be listed first and the local one last.
        assertEquals(usb, pictures.get(0));
        assertEquals(local, pictures.get(pictures.size() - 1));
        // Down into the grid, Right one cell and Center open the second picture, so the gallery
        // pager is expected on index 1.
        box.press("DPAD_DOWN");
        box.press("DPAD_RIGHT");
        box.press("DPAD_CENTER");
        assertTrue(box.top() instanceof GalleryActivity);
        assertEquals(1, ((ViewPager) box.top().findViewById(R.id.view_pager)).getCurrentItem());
        box.press("BACK");
        assertTrue(box.top() instanceof PhotoBroserActivity);
        assertBackGoesHome(box);
    }

    @Test
    public void videoLinkPlaysTheSelectedVideoAndBackGoesHome() throws Exception {
        String video = file(TvBox.INTERNAL, "Movies/a.mp4");
        TvBox box = link("102");
        assertTrue(box.top() instanceof VideosActivity);
        // The test waits for exactly one video row, so the Down that follows lands on a.mp4.
        until("videos listed", () -> items(content(box)).size() == 1);
        box.press("DPAD_DOWN");
        box.press("DPAD_CENTER");
        Intent play = started(Intent.ACTION_VIEW);
        assertEquals(Uri.fromFile(new File(video)), play.getData());
        assertEquals("video/*", play.getType());
        assertBackGoesHome(box);
    }

    /** Back on a stand-alone screen: the box's home screen comes up and the app's screens are gone. */
    private static void assertBackGoesHome(TvBox box) {
        // This is used for both the picture and the video screens, so Back on either must reach
        // the box's home screen rather than MainActivity.
        box.press("BACK");
        assertTrue(started(Intent.ACTION_MAIN).hasCategory(Intent.CATEGORY_HOME));
        assertTrue(box.stack().isEmpty());
    }
}
