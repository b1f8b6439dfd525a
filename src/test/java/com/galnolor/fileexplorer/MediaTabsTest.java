/*
 * Checks that choosing an item in the music and videos tabs starts an ACTION_VIEW for that file
 * with an audio or video type, and that choosing a listed file after it has been deleted shows
 * file_invalid and starts nothing. Files are written before openMain so the tabs find them when
 * they load; until then runs the main looper until the tab's background listing has both files.
 * started() takes intents off the application's started list, so a later call sees only what
 * started after the earlier one.
 */
package com.galnolor.fileexplorer;

import static com.galnolor.fileexplorer.MediaBox.file;
import static com.galnolor.fileexplorer.MediaBox.items;
import static com.galnolor.fileexplorer.MediaBox.openMain;
import static com.galnolor.fileexplorer.MediaBox.started;
import static com.galnolor.fileexplorer.MediaBox.tab;
import static com.galnolor.fileexplorer.MediaBox.until;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;

import com.galnolor.fileexplorer.host.TvBox;
import com.galnolor.fileexplorer.ui.MusicFragment;
import com.galnolor.fileexplorer.ui.VideosFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MediaTabsTest {

    @After
    public void tearDown() {
        TvBox.clearStorage();
    }

    @Test
    public void musicTabPlaysTheSelectedSongAndRefusesOneThatIsGone() throws Exception {
        String first = file(TvBox.INTERNAL, "Music/a.mp3");
        String second = file(TvBox.INTERNAL, "Music/b.mp3");
        TvBox box = new TvBox();
        MainActivity main = openMain(box);
        // Two DPAD_RIGHT presses move from the devices tab at 0 to the music tab at 2.
        box.press("DPAD_RIGHT");
        box.press("DPAD_RIGHT");
        until("music listed", () -> items(main, MusicFragment.class).size() == 2);
        // The first DOWN enters the list and the second moves to the next song; the intent is
        // expected to carry the second file, b.mp3.
        box.press("DPAD_DOWN");
        box.press("DPAD_DOWN");
        box.press("DPAD_CENTER");
        Intent play = started(Intent.ACTION_VIEW);
        assertEquals(Uri.fromFile(new File(second)), play.getData());
        assertEquals("audio/*", play.getType());

        // The list is not reloaded after the delete, so a.mp3 still shows and DPAD_UP reaches it;
        // the toast shows the app checks the file when it is chosen.
        new File(first).delete();
        box.press("DPAD_UP");
        box.press("DPAD_CENTER");
        assertEquals(main.getString(R.string.file_invalid), ShadowToast.getTextOfLatestToast());
        assertNull(started(Intent.ACTION_VIEW));
    }

    @Test
    public void videosTabPlaysTheSelectedVideoWithItsPlayList() throws Exception {
        String first = file(TvBox.INTERNAL, "Movies/a.mp4");
        // Space, '#' and '%' in the name check that getPath on the intent's data gives back the
        // exact file path.
        String second = file(TvBox.INTERNAL, "Movies/b #1 100%.mkv");
        TvBox box = new TvBox();
        MainActivity main = openMain(box);
        // Four presses reach the videos tab at index 4.
        for (int i = 0; i < 4; i++) {
            box.press("DPAD_RIGHT");
        }
        until("videos listed", () -> items(main, VideosFragment.class).size() == 2
                && tab(main, VideosFragment.class).getView().findViewById(R.id.list_view).isFocusable());
        box.press("DPAD_DOWN");
        // DOWN lands on the first video and RIGHT moves across to the second.
        box.press("DPAD_RIGHT");
        box.press("DPAD_CENTER");
        Intent play = started(Intent.ACTION_VIEW);
        assertEquals(second, play.getData().getPath());
        assertEquals("video/*", play.getType());
        // playList carries every listed video in list order, and selected is the chosen one's
        // index in it, here 1.
        assertEquals(asList(first, second), play.getStringArrayListExtra("playList"));
        assertEquals(1, play.getIntExtra("selected", -1));

        new File(first).delete();
        box.press("DPAD_LEFT");
        box.press("DPAD_CENTER");
        assertEquals(main.getString(R.string.file_invalid), ShadowToast.getTextOfLatestToast());
        assertNull(started(Intent.ACTION_VIEW));
    }
}
