// Host stand-in: the TV box (storage, USB stick, remote keys, screen) under Robolectric.
package com.galnolor.fileexplorer.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.galnolor.fileexplorer.MainActivity;
import com.galnolor.fileexplorer.open.OpenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Host side, not part of the app: plays the TV box under Robolectric and no more.
 * It lays out the box's storage (/storage/emulated/0 copied from the folder box.storage names;
 * with box.usb, a USB volume /storage/1A2B-3C4D copied from that folder, registered with the
 * StorageManager and announced with USB_DEVICE_ATTACHED), mounts external storage, provides the
 * media database stand-in, answers the storage permission as box.permission says, starts the
 * real FileExplorerApplication and MainActivity (or the deep link box.uri through OpenActivity),
 * presses the keys box.keys lists at a person's pace, runs the main looper, prints what the
 * screen shows and saves target/screen.png. It removes what it created under /storage when the
 * JVM ends.
 * Its main runs it with JUnitCore (see README): it is a Robolectric test class in form only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TvBox {

    public static final File STORAGE = new File("/storage");
    public static final File INTERNAL = new File("/storage/emulated/0");
    public static final File USB = new File("/storage/1A2B-3C4D");
    public static final String USB_LABEL = "USB stick";
    private static final List<File> created = new ArrayList<>();

    /** The activities on screen, the last one in front, each with the intent and request code it came with. */
    public List<Screen> stack() {
        return stack;
    }

    private final List<Screen> stack = new ArrayList<>();

    public static final class Screen {
        public final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /**
     * Called by TvBoxApplication before the app's onCreate: the box's storage as a device would
     * have it at boot. Internal storage always exists; the USB volume only with box.usb, or
     * where a test has already made /storage/1A2B-3C4D.
     */
    static void layOutStorage(Application app) {
        makeDir(INTERNAL);
        copyFrom(System.getProperty("box.storage"), INTERNAL);
        String usb = System.getProperty("box.usb");
        if (usb != null) {
            makeDir(USB);
            copyFrom(usb, USB);
        }
        // The box's free space is that of the disk under /storage.
        long free = INTERNAL.getUsableSpace() / org.robolectric.shadows.ShadowStatFs.BLOCK_SIZE;
        long total = INTERNAL.getTotalSpace() / org.robolectric.shadows.ShadowStatFs.BLOCK_SIZE;
        org.robolectric.shadows.ShadowStatFs.registerStats(INTERNAL, (int) Math.min(total, Integer.MAX_VALUE),
                (int) Math.min(free, Integer.MAX_VALUE), (int) Math.min(free, Integer.MAX_VALUE));
        ShadowEnvironment.setExternalStorageDirectory(INTERNAL.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        registerVolumes(app);
        installPlayer(app);
        MediaStoreProvider media = new MediaStoreProvider();
        android.content.pm.ProviderInfo info = new android.content.pm.ProviderInfo();
        info.authority = "media";
        media.attachInfo(app, info);
        ShadowContentResolver.registerProviderInternal("media", media);
    }

    /** The box's media player, which views pictures, video, audio and other files. */
    static void installPlayer(Context context) {
        android.content.ComponentName player = new android.content.ComponentName("box.player", "box.player.PlayerActivity");
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(context.getPackageManager());
        pm.addActivityIfNotPresent(player);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("file");
        filter.addDataScheme("content");
        for (String type : new String[]{"video/*", "audio/*", "image/*", "text/*", "*/*"}) {
            try {
                filter.addDataType(type);
            } catch (android.content.IntentFilter.MalformedMimeTypeException e) {
                throw new IllegalStateException(e);
            }
        }
        pm.addIntentFilterForActivity(player, filter);
    }

    /** The internal volume, and the USB one while its folder exists. */
    static void registerVolumes(Context context) {
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(sm).resetStorageVolumeList();
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("emulated", INTERNAL, "Internal storage",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        if (USB.isDirectory()) {
            shadowOf(sm).addStorageVolume(new StorageVolumeBuilder(USB.getName(), USB, USB_LABEL,
                    Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).setIsPrimary(false)
                    .setFsUuid(USB.getName()).build());
        }
    }

    /** Plugs the USB stick in: its folder (from source, if given) appears, then USB_DEVICE_ATTACHED. */
    public static void attachUsb(Context context, String source) {
        makeDir(USB);
        copyFrom(source, USB);
        registerVolumes(context);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).setPackage(context.getPackageName()));
    }

    /** Pulls the USB stick out: the volume and its files go, then USB_DEVICE_DETACHED. */
    public static void detachUsb(Context context) {
        delete(USB);
        registerVolumes(context);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).setPackage(context.getPackageName()));
    }

    static void makeDir(File dir) {
        if (dir.isDirectory()) {
            return;
        }
        File top = dir;
        while (top.getParentFile() != null && !top.getParentFile().exists()) {
            top = top.getParentFile();
        }
        if (!dir.mkdirs()) {
            throw new IllegalStateException("cannot create " + dir + " (the box's storage needs root)");
        }
        synchronized (created) {
            if (created.isEmpty()) {
                Runtime.getRuntime().addShutdownHook(new Thread(TvBox::removeCreated));
            }
            created.add(top);
        }
    }

    /** Empties the box's storage and pulls the USB stick's folder, as between two tests. */
    public static void clearStorage() {
        File[] files = INTERNAL.listFiles();
        for (File f : files == null ? new File[0] : files) {
            delete(f);
        }
        delete(USB);
    }

    /** Removes every folder the box made under /storage. */
    public static void removeCreated() {
        synchronized (created) {
            for (File f : created) {
                delete(f);
            }
            created.clear();
        }
    }

    static void copyFrom(String source, File target) {
        if (source == null) {
            return;
        }
        File from = new File(source);
        if (!from.isDirectory()) {
            throw new IllegalArgumentException("not a folder: " + source);
        }
        try {
            copy(from, target);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            String[] names = from.list();
            for (String name : names == null ? new String[0] : names) {
                copy(new File(from, name), new File(to, name));
            }
        } else {
            Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    public static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null && !Files.isSymbolicLink(f.toPath())) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    public static void main(String[] args) {
        org.junit.runner.Result result = org.junit.runner.JUnitCore.runClasses(TvBox.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println("[box] failed: " + failure.getTrace());
        }
        removeCreated();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String uri = System.getProperty("box.uri");
        Intent start = uri != null
                ? new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(app, OpenActivity.class)
                : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).setClass(app, MainActivity.class);
        String permission = System.getProperty("box.permission", "allow");
        if ("rationale".equals(permission) || "rationale-cancel".equals(permission)) {
            // The user refused before: the system asks the app to explain first.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        }
        open(start, -1);
        settle();
        if (System.getProperty("box.usb") != null) {
            app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).setPackage(app.getPackageName()));
            settle();
        }
        if (permission.startsWith("rationale")) {
            // The rationale dialog: the user grants (centre on its first button) or cancels.
            pressOnDialog("rationale".equals(permission) ? -1 : -2);
        }
        String keys = System.getProperty("box.keys", "");
        for (String key : keys.split(",")) {
            if (!key.trim().isEmpty()) {
                press(key.trim());
            }
        }
        // The person looks at the screen a moment after the last key.
        patience = PATIENCE;
        pause();
        show();
    }

    /** Answers a permission request the way box.permission says: allow (the default) or deny. */
    private void answerPermissions() {
        if (stack.isEmpty()) {
            return;
        }
        Activity top = top();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        shadowOf(top).resetIsFinishing();
        boolean allow = !"deny".equals(System.getProperty("box.permission"));
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = allow ? android.content.pm.PackageManager.PERMISSION_GRANTED
                    : android.content.pm.PackageManager.PERMISSION_DENIED;
        }
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        System.out.println("[box] permission request answered: " + (allow ? "allow" : "deny"));
        clearPermissionRequest(top);
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static void clearPermissionRequest(Activity activity) {
        try {
            Object shadow = shadowOf(activity);
            java.lang.reflect.Field f = shadow.getClass().getDeclaredField("lastRequestedPermission");
            f.setAccessible(true);
            f.set(shadow, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity top() {
        return stack.get(stack.size() - 1).controller.get();
    }

    public void open(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // A TV box has no touch screen: it is never in touch mode.
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (below != null) {
                below.controller.pause();
            }
            stack.add(new Screen(controller, intent, requestCode));
            controller.setup();
            giveWindowFocus(controller.get().getWindow().getDecorView());
            if (below != null) {
                below.controller.stop();
            }
            System.out.println("[box] activity started: " + cls.getSimpleName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A person's pause before each key, on the box's clock. */
    static final long PAUSE_MILLIS = 500;

    /**
     * The box's AsyncTask pool. Its idle threads end at once, so that a task handed to the pool
     * keeps a thread in it from execute() until the task has ended, even before it begins.
     */
    static java.util.concurrent.ThreadPoolExecutor pool() {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        if (!pool.allowsCoreThreadTimeOut()) {
            pool.setKeepAliveTime(1, java.util.concurrent.TimeUnit.NANOSECONDS);
            pool.allowCoreThreadTimeOut(true);
        }
        return pool;
    }

    /** Real time, in waits of 10 ms, that the box gives the background work of one key. */
    static final int PATIENCE = 200;

    private int patience;

    /** Runs the looper, answers permission requests, follows started activities and finished ones. */
    public void settle() {
        patience = PATIENCE;
        idleUntilSettled();
    }

    private void idleUntilSettled() {
        for (int round = 0; round < 50; round++) {
            // What a person waits for: the background tasks the last key started, queued ones
            // included, while patience lasts.
            for (; patience > 0 && pool().getPoolSize() > 0; patience--) {
                sleep(10);
            }
            ShadowLooper.idleMainLooper();
            answerPermissions();
            boolean changed = false;
            org.robolectric.shadows.ShadowActivity.IntentForResult next;
            while (!stack.isEmpty() && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                changed = true;
                Intent intent = next.intent;
                if (intent.getComponent() != null
                        && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    open(intent, next.requestCode);
                } else if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                    System.out.println("[box] started for another app: " + describe(intent));
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().isFinishing()) {
                    changed = true;
                    finish(i);
                }
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("[box] toast: " + ShadowToast.getTextOfLatestToast());
            }
            if (!changed && (pool().getPoolSize() == 0 || patience == 0)) {
                return;
            }
        }
    }

    private int toasts;

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Ends the finished activity at index i, as the box's activity manager does: the front one
     * pauses, the one below comes back (with its result, if it asked for one), then it stops and
     * is destroyed; one below the front is already stopped and is only destroyed.
     */
    private void finish(int i) {
        Screen done = stack.remove(i);
        Activity finished = done.controller.get();
        if (i < stack.size()) {
            done.controller.destroy();
        } else {
            done.controller.pause();
            if (!stack.isEmpty()) {
                Screen back = stack.get(stack.size() - 1);
                back.controller.restart();
                if (done.requestCode >= 0) {
                    shadowOf(back.controller.get()).callOnActivityResult(done.requestCode,
                            shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                }
                back.controller.resume();
            }
            done.controller.stop().destroy();
            if (!stack.isEmpty()) {
                giveWindowFocus(top().getWindow().getDecorView());
            }
        }
        System.out.println("[box] activity finished: " + finished.getClass().getSimpleName());
    }

    static String describe(Intent intent) {
        StringBuilder s = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            s.append(' ').append(intent.getData());
        }
        if (intent.getType() != null) {
            s.append(" type=").append(intent.getType());
        }
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                s.append(' ').append(key).append('=').append(intent.getExtras().get(key));
            }
        }
        return s.toString();
    }

    /** Presses one key (a KeyEvent name without KEYCODE_, e.g. DPAD_RIGHT), or a box action: WAIT, ATTACH, DETACH. */
    public void press(String key) {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[box] " + key);
        patience = PATIENCE;
        if (key.equals("WAIT")) {
            // 5 s pass on the box's clock, with real time for its background threads.
            for (int i = 0; i < 50; i++) {
                sleep(20);
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
        } else if (key.equals("ATTACH")) {
            attachUsb(app, null);
        } else if (key.equals("DETACH")) {
            detachUsb(app);
        } else {
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + key);
            if (code == KeyEvent.KEYCODE_UNKNOWN) {
                throw new IllegalArgumentException("unknown key " + key);
            }
            pause();
            View window = frontWindow();
            if (window == null) {
                return;
            }
            giveWindowFocus(window);
            // Through the window's ViewRootImpl, as the box's input system does: an unhandled
            // D-pad key then moves the focus.
            long now = android.os.SystemClock.uptimeMillis();
            window.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
            ShadowLooper.idleMainLooper();
            // A down that closed its window (a dialog on BACK) leaves the up to no one, as on a box.
            if (window.getViewRootImpl() != null) {
                window.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, code, 0));
            }
        }
        idleUntilSettled();
    }

    /** A person's pause: the box's clock moves on, and what the last key started ends. */
    private void pause() {
        for (long t = 0; t < PAUSE_MILLIS; t += 50) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            idleUntilSettled();
        }
    }

    public void pressOnDialog(int which) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.Button button = null;
        if (dialog instanceof android.app.AlertDialog && dialog.isShowing()) {
            button = ((android.app.AlertDialog) dialog).getButton(which);
        } else if (dialog instanceof android.support.v7.app.AlertDialog && dialog.isShowing()) {
            button = ((android.support.v7.app.AlertDialog) dialog).getButton(which);
        }
        if (button != null) {
            System.out.println("[box] dialog:");
            printTexts(dialog.getWindow().getDecorView(), "  ");
            System.out.println("[box] pressed: " + button.getText());
            button.performClick();
        }
        settle();
    }

    /** The front window has the window focus, the others lose it, as the box's window manager does. */
    static void giveWindowFocus(View front) {
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window.hasWindowFocus() != (window == front) && window.getViewRootImpl() != null) {
                org.robolectric.shadows.ShadowViewRootImpl root = org.robolectric.shadow.api.Shadow.extract(window.getViewRootImpl());
                root.callWindowFocusChanged(window == front);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * The window that has the keys: the last one added that takes focus, an activity's own window
     * (which the window manager keeps below its dialogs and popups) only when no other one does.
     */
    static View frontWindow() {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        View base = null;
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = windows.get(i);
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            WindowManager.LayoutParams wlp = lp instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams) lp : null;
            boolean focusable = wlp == null || (wlp.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0;
            if (focusable && v.getVisibility() == View.VISIBLE) {
                if (wlp == null || wlp.type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                    return v;
                }
                base = base == null ? v : base;
            }
        }
        return base;
    }

    /** Prints the visible texts of every window, the toasts shown, and saves target/screen.png. */
    private void show() throws IOException {
        System.out.println("[box] ===== screen =====");
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (View window : windows) {
            if (window.getVisibility() != View.VISIBLE) {
                continue;
            }
            System.out.println("[box] window " + window.getClass().getSimpleName() + ":");
            printTexts(window, "  ");
        }
        if (stack.isEmpty()) {
            System.out.println("[box] the app has closed");
            return;
        }
        View decor = top().getWindow().getDecorView();
        int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View window : windows) {
            if (window.getVisibility() != View.VISIBLE || window.getWidth() == 0) {
                continue;
            }
            int save = canvas.save();
            ViewGroup.LayoutParams lp = window.getLayoutParams();
            if (lp instanceof WindowManager.LayoutParams && window != decor) {
                WindowManager.LayoutParams wlp = (WindowManager.LayoutParams) lp;
                int x = wlp.x, y = wlp.y;
                if ((wlp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL || wlp.gravity == Gravity.CENTER) {
                    x += (w - window.getWidth()) / 2;
                }
                if ((wlp.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL || wlp.gravity == Gravity.CENTER) {
                    y += (h - window.getHeight()) / 2;
                }
                canvas.translate(x, y);
            }
            window.draw(canvas);
            canvas.restoreToCount(save);
        }
        File png = new File("target/screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[box] screenshot: " + png.getAbsolutePath());
    }

    static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                String mark = view.isFocused() ? " [focused]" : view.isSelected() ? " [selected]" : "";
                System.out.println("[box]" + indent + text + mark);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
