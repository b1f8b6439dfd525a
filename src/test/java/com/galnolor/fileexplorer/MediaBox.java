package com.galnolor.fileexplorer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.galnolor.fileexplorer.adapter.BaseListAdapter;
import com.galnolor.fileexplorer.host.TvBox;
import com.galnolor.fileexplorer.model.Layoutelements;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Test helper for the media tests: files on the box, waiting on the app's threads, what a tab lists. */
final class MediaBox {

    private MediaBox() {
    }

    /** A file of 1000 bytes; a .png or .gif name gets a real picture of random pixels. */
    static String file(File dir, String path) throws Exception {
        File f = new File(dir, path);
        f.getParentFile().mkdirs();
        if (path.endsWith(".png") || path.endsWith(".gif")) {
            BufferedImage image = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
            Random random = new Random(path.hashCode());
            for (int x = 0; x < 32; x++) {
                for (int y = 0; y < 24; y++) {
                    image.setRGB(x, y, random.nextInt());
                }
            }
            ImageIO.write(image, path.substring(path.length() - 3), f);
        } else {
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[1000]);
            }
        }
        return f.getPath();
    }

    /** Runs the main looper a task at a time, giving real time to the app's threads, until done holds. */
    static void until(String what, BooleanSupplier done) throws InterruptedException {
        // Real time: the app's package, this one included, reads the box's clock through System.
        java.time.Instant end = java.time.Instant.now().plusSeconds(20);
        while (!done.getAsBoolean()) {
            assertTrue("timed out: " + what, java.time.Instant.now().isBefore(end));
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            if (looper.isIdle() && looper.getNextScheduledTaskTime().isZero()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
    }

    static MainActivity openMain(TvBox box) {
        box.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), -1);
        box.settle();
        return (MainActivity) box.top();
    }

    static <T extends Fragment> T tab(MainActivity main, Class<T> tab) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return tab.cast(f);
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    /** What a tab lists: the paths in its list or grid; for the devices grid, the volumes' paths. */
    static List<String> items(MainActivity main, Class<? extends Fragment> tab) {
        return items(tab(main, tab).getView());
    }

    /** What the list or grid under root shows: paths, or for the devices grid the volumes' paths. */
    @SuppressWarnings("unchecked")
    static List<String> items(View root) {
        List<String> out = new ArrayList<>();
        RecyclerView devices = root.findViewById(R.id.device_recycler_view);
        if (devices != null) {
            for (Object e : ((BaseListAdapter<?>) devices.getAdapter()).getItems()) {
                out.add(((Layoutelements) e).getDesc());
            }
            return out;
        }
        View list = root.findViewById(R.id.list_view);
        Object a = list instanceof RecyclerView ? ((RecyclerView) list).getAdapter() : ((AdapterView<?>) list).getAdapter();
        try {
            if (a instanceof BaseListAdapter) {
                out.addAll((List<String>) ((BaseListAdapter<?>) a).getItems());
            } else if (a != null) {
                out.addAll((List<String>) a.getClass().getField("items").get(a));
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return out;
    }

    /** The next activity started with this action (the box's player, its home screen), or null. */
    static Intent started(String action) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }
}
