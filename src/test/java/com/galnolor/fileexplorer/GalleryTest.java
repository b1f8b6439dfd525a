/*
 * Tests the picture gallery opened from the pictures tab: rotation with Up and Down, a timed
 * slideshow, end-of-list toasts, the GIF rotation refusal, the current index returned to the grid,
 * and closing on USB detach. openGallery() opens the main screen through MediaBox, moves to the
 * pictures tab, checks the picture count, then enters the grid and opens the chosen picture. key()
 * presses a key and returns the latest toast, so each step can check its message.
 */
package com.galnolor.fileexplorer;

import static com.galnolor.fileexplorer.MediaBox.file;
import static com.galnolor.fileexplorer.MediaBox.items;
import static com.galnolor.fileexplorer.MediaBox.openMain;
import static com.galnolor.fileexplorer.MediaBox.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.galnolor.fileexplorer.host.TvBox;
import com.galnolor.fileexplorer.photobrowser.GalleryActivity;
import com.galnolor.fileexplorer.photobrowser.GalleryViewPagerAdapter;
import com.galnolor.fileexplorer.ui.PictureFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private TvBox box = new TvBox();

    @After
    public void tearDown() {
        TvBox.clearStorage();
    }

    /** Pictures tab, into the grid, right `right` times, center: the gallery. */
    private GridView openGallery(int pictures, int right) throws Exception {
        MainActivity main = openMain(box);
        // Three Right presses move from the first tab to the pictures tab.
        for (int i = 0; i < 3; i++) {
            box.press("DPAD_RIGHT");
        }
        GridView grid = tab(main, PictureFragment.class).getView().findViewById(R.id.list_view);
        // The picture count is checked before Down moves into the grid, so the grid is already
        // filled.
        assertEquals(pictures, items(main, PictureFragment.class).size());
        box.press("DPAD_DOWN");
        for (int i = 0; i < right; i++) {
            box.press("DPAD_RIGHT");
        }
        box.press("DPAD_CENTER");
        assertTrue(box.top() instanceof GalleryActivity);
        return grid;
    }

    /** A key for the gallery (which drops keys within 120 ms of the last one), and the toast after it. */
    private String key(String key) {
        box.press(key);
        // This returns the latest toast shown so far, which may come from an earlier key if this
        // key showed none.
        return ShadowToast.getTextOfLatestToast();
    }

    private ViewPager pager() {
        return box.top().findViewById(R.id.view_pager);
    }

    private float rotation() {
        // Rotation is read from the images view of the pager's current page.
        return ((GalleryViewPagerAdapter) pager().getAdapter()).getPrimaryItem().findViewById(R.id.images).getRotation();
    }

    @Test
    public void galleryRotatesSlidesTellsTheEndsAndReturnsItsIndexToTheGrid() throws Exception {
        file(TvBox.INTERNAL, "Pictures/a.gif");
        file(TvBox.INTERNAL, "Pictures/b.png");
        file(TvBox.INTERNAL, "Pictures/c.png");
        // One Right from a.gif opens the gallery on b.png at index 1.
        GridView grid = openGallery(3, 1);
        GalleryActivity gallery = (GalleryActivity) box.top();
        assertEquals(1, pager().getCurrentItem());
        // Up turns the picture to 90 degrees and two Downs then give -90, so each press turns it
        // 90 degrees.
        key("DPAD_UP");
        assertEquals(90f, rotation(), 0);
        key("DPAD_DOWN");
        key("DPAD_DOWN");
        assertEquals(-90f, rotation(), 0);

        assertEquals(gallery.getString(R.string.start_slide), key("DPAD_CENTER"));
        // Four seconds of idle is not yet enough to advance, while one more second moves to index
        // 2, so the first advance falls between 4 and 5 seconds.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(1, pager().getCurrentItem());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, pager().getCurrentItem());
        assertEquals(gallery.getString(R.string.stop_slide), key("DPAD_CENTER"));
        // started again at once: the stopped show's next advance, 4 s on, is gone
        assertEquals(gallery.getString(R.string.start_slide), key("DPAD_CENTER"));
        ShadowLooper.idleMainLooper(4200, TimeUnit.MILLISECONDS);
        assertEquals(2, pager().getCurrentItem());
        assertEquals(gallery.getString(R.string.stop_slide), key("DPAD_CENTER"));
        // WAIT passes with the index still at 2, so the stopped show leaves no pending advance.
        key("WAIT");
        assertEquals(2, pager().getCurrentItem());

        assertEquals(gallery.getString(R.string.no_more_picture), key("DPAD_RIGHT"));
        // WAIT spaces the next keys past the gallery's 120 ms key drop, so both Left presses
        // count.
        key("WAIT");
        key("DPAD_LEFT");
        key("DPAD_LEFT");
        assertEquals(0, pager().getCurrentItem());
        // Up on a.gif refuses to rotate: the GIF tip is shown and the rotation stays at 0.
        assertEquals(gallery.getString(R.string.gif_not_support_tip), key("DPAD_UP"));
        assertEquals(0f, rotation(), 0);
        assertEquals(gallery.getString(R.string.already_first_picture), key("DPAD_LEFT"));

        key("BACK");
        assertTrue(box.top() instanceof MainActivity);
        // One second of idle lets the grid take the returned index. The selection is 0, the
        // picture shown last, not index 1 where the gallery opened.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, grid.getSelectedItemPosition());
    }

    @Test
    public void usbDetachClosesTheGallery() throws Exception {
        file(TvBox.INTERNAL, "Pictures/a.png");
        openGallery(1, 0);
        // After the DETACH press, MainActivity is on top again, even though a.png lies on internal
        // storage.
        box.press("DETACH");
        assertTrue(box.top() instanceof MainActivity);
    }
}
