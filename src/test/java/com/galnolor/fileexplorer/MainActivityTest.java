/*
 * Drives MainActivity on a simulated TV box with key presses, checking its five tabs, which tab is
 * highlighted and focused, left/right under a right-to-left locale, the showIndex extra, the menu
 * key on a device row, and both permission paths. Each test launches through start(), which hands
 * an intent to the TvBox and returns its top activity once settled. The default locale, the
 * box.permission property and the box's storage are process-wide, so tearDown resets all three
 * after every test to keep them out of later tests. screenTexts reads text from every window, so
 * dialogs and menus can be checked as well as the activity.
 */
package com.galnolor.fileexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.galnolor.fileexplorer.adapter.MyViewPagerAdapter;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final TvBox box = new TvBox();
    /**
     * Captured when the test object is built, before any test changes it, so tearDown can put back
     * what the Egypt test replaces.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        // Clears the "deny" set by the refusal test; system properties outlive a single test.
        System.clearProperty("box.permission");
        // Storage written during a test, such as notes.txt in the menu test, is cleared so the
        // next test starts without it.
        TvBox.clearStorage();
    }

    /**
     * A negative showIndex leaves the extra out so the activity picks its own tab; start(2) adds
     * showIndex=2 and the music tab is expected.
     */
    private MainActivity start(int showIndex) {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(app, MainActivity.class);
        if (showIndex >= 0) {
            intent.putExtra("showIndex", showIndex);
        }
        box.open(intent, -1);
        box.settle();
        return (MainActivity) box.top();
    }

    private static TextView title(MainActivity main, int tab) {
        // The title sits in android.R.id.text1 inside the tab's custom view; a tab without a
        // custom view would throw NullPointerException here.
        return (TextView) main.tabLayout.getTabAt(tab).getCustomView().findViewById(android.R.id.text1);
    }

    /** The shown page, the selected tab, and that only it has the highlight colour. */
    private void assertOnTab(MainActivity main, int tab) {
        assertEquals(tab, main.mViewPager.getCurrentItem());
        assertEquals(tab, main.tabLayout.getSelectedTabPosition());
        int blue = app.getResources().getColor(R.color.blue_18FFFFFF);
        for (int i = 0; i < main.tabLayout.getTabCount(); i++) {
            // Passes only when the colour is blue exactly at the expected tab, so a highlight left
            // on a second tab also fails.
            assertEquals("tab " + i, i == tab, title(main, i).getCurrentTextColor() == blue);
        }
    }

    @Test
    public void fiveTitledTabsFirstHighlightedArrowsMoveOneTabBackCloses() {
        MainActivity main = start(-1);
        String[] titles = app.getResources().getStringArray(R.array.tab_titles);
        Class<?>[] pages = {DeviceFragment.class, ApkFragment.class, MusicFragment.class, PictureFragment.class, VideosFragment.class};
        assertEquals(5, main.tabLayout.getTabCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], title(main, i).getText().toString());
            assertEquals(pages[i], ((MyViewPagerAdapter) main.mViewPager.getAdapter()).getItem(i).getClass());
        }
        assertOnTab(main, 0);
        // Focus is on the title's parent, the tab's own view, not on the TextView.
        assertTrue(((View) title(main, 0).getParent()).isFocused());

        box.press("DPAD_RIGHT");
        assertOnTab(main, 1);
        box.press("DPAD_RIGHT");
        assertOnTab(main, 2);
        box.press("DPAD_LEFT");
        assertOnTab(main, 1);
        // One BACK from tab 1 closes the activity without first returning to tab 0.
        box.press("BACK");
        assertTrue(box.stack().isEmpty());
    }

    @Test
    public void inEgyptLeftAndRightSwapAndBackFromTheDevicesTabCloses() {
        // Arabic is right to left, so DPAD_LEFT moves from tab 0 to tab 1 and DPAD_RIGHT moves
        // back.
        Locale.setDefault(new Locale("ar", "EG"));
        MainActivity main = start(-1);
        box.press("DPAD_LEFT");
        assertOnTab(main, 1);
        box.press("DPAD_RIGHT");
        assertOnTab(main, 0);
        box.press("BACK");
        assertTrue(box.stack().isEmpty());
    }

    @Test
    public void showIndexTwoOpensOnMusic() {
        MainActivity main = start(2);
        assertOnTab(main, 2);
        assertTrue(((View) title(main, 2).getParent()).isFocused());
    }

    @Test
    public void menuKeyReachesTheDevicesPage() throws Exception {
        // One file on internal storage gives the Local listing exactly one row for DPAD_DOWN to
        // land on.
        new FileWriter(new File(TvBox.INTERNAL, "notes.txt")).append("x").close();
        start(-1);
        // Into the device grid, open Local, onto its only row.
        box.press("DPAD_CENTER");
        box.press("DPAD_CENTER");
        box.press("DPAD_DOWN");
        // Delete is absent before MENU and present after, so the menu key is what brings up the
        // row's options.
        assertFalse(screenTexts().contains(app.getString(R.string.delete)));
        box.press("MENU");
        assertTrue(screenTexts().contains(app.getString(R.string.delete)));
    }

    @Test
    public void refusedPermissionShowsToastAndNoTabsBackCloses() {
        // Set before start so the refusal is in place when the activity asks for the permission.
        System.setProperty("box.permission", "deny");
        MainActivity main = start(-1);
        assertEquals(app.getString(R.string.permission_not_granted), ShadowToast.getTextOfLatestToast());
        assertEquals(0, main.tabLayout.getTabCount());
        // After a refusal the activity stays open with no tabs, so one BACK is still needed to
        // close it.
        assertFalse(box.stack().isEmpty());
        box.press("BACK");
        assertTrue(box.stack().isEmpty());
    }

    @Test
    public void afterARefusalTheRationaleCancelClosesGrantAsksAgain() {
        // With the rationale flag set, the activity shows its granttext dialog before asking.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        start(-1);
        assertTrue(screenTexts().contains(app.getString(R.string.granttext)));
        box.pressOnDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(box.stack().isEmpty());

        // The rationale flag is still set, so the dialog appears again and there are no tabs until
        // the positive button leads to the grant and all five tabs are built.
        MainActivity main = start(-1);
        assertEquals(0, main.tabLayout.getTabCount());
        box.pressOnDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(5, main.tabLayout.getTabCount());
    }

    static List<String> screenTexts() {
        List<String> texts = new ArrayList<>();
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            collect(window, texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view is skipped together with its whole subtree, so text inside a GONE
        // container is not counted.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
