// Host stand-in: the TV box's side of starting the real FileExplorerApplication.
package com.galnolor.fileexplorer.host;

import com.elvishew.xlog.XLog;
import com.galnolor.fileexplorer.FileExplorerApplication;
import com.galnolor.fileexplorer.UsbReceiver;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * Host side, not part of the app: the TV box's side of starting the real FileExplorerApplication
 * under Robolectric. It sets what a device sets and Robolectric leaves unset (nativeLibraryDir,
 * which Fresco reads), lets library singletons left by an earlier application in the same sandbox
 * be made again, starts with no USB scanner as a new process does, and lays out the box's storage
 * (see TvBox) before the app's own onCreate runs.
 */
public class TvBoxApplication extends FileExplorerApplication {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getFilesDir().getAbsolutePath();
        setStatic(XLog.class, "sIsInitialized", false);
        setStatic(EventBus.class, "defaultInstance", null);
        // A new process has no USB scanner yet; an earlier application in the sandbox left one.
        UsbReceiver.mScanner = null;
        TvBox.layOutStorage(this);
        super.onCreate();
    }

    static void setStatic(Class<?> cls, String name, Object value) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
