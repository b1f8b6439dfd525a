package com.galnolor.fileexplorer.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.os.AsyncTask;

import com.galnolor.base.log.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs APK files through the platform's PackageInstaller sessions and reports each outcome
 * once to the listener: 1 on success, otherwise the legacy install failure code (-4 when storage
 * is short).
 */
public class ApplicationHelper {

    private static final String TAG = "ApplicationHelper";

    /**
     * Action of the broadcast that the session's status is sent with.
     */
    public static final String ACTION_INSTALL_STATUS = "com.dortevex.fileexplorer.action.INSTALL_STATUS";

    /** PackageInstaller.EXTRA_LEGACY_STATUS, which the public SDK hides */
    private static final String EXTRA_LEGACY_STATUS = "android.content.pm.extra.LEGACY_STATUS";

    private static final int INSTALL_SUCCEEDED = 1;
    private static final int INSTALL_FAILED_INSUFFICIENT_STORAGE = -4;
    private static final int INSTALL_FAILED_INTERNAL_ERROR = -110;

    public interface IPackageStateChangeListener {
        void onPackageInstalled(String packageName, int result);
    }

    private Context context;

    private PackageInstaller mPackageInstaller;

    private volatile IPackageStateChangeListener mListener;

    /** Counts setPackageListener calls; an install reports only while it is unchanged. */
    private volatile int mListenerVersion;

    public ApplicationHelper(Context context) throws NoSuchMethodException {
        this.context = context;
        mPackageInstaller = context.getPackageManager().getPackageInstaller();
    }

    /**
     * null detaches the listener. Installs started before this call no longer report, so a late
     * result never reaches a dialog that was closed and shown again.
     */
    public void setPackageListener(IPackageStateChangeListener listener) {
        mListener = listener;
        mListenerVersion++;
    }

    /**
     * Creates the session here, so a failure to create it is thrown to the caller. The file is
     * copied into the session and committed on a pool thread; the result arrives later, on the
     * main thread or on that pool thread.
     */
    public void installPackage(String path) throws IOException {
        File file = new File(path);
        PackageInfo info = Futils.getApkPackageInfo(context, path);
        PackageInstaller.SessionParams params =
                new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        if (info != null) {
            params.setAppPackageName(info.packageName);
        }
        params.setSize(file.length());
        int sessionId = mPackageInstaller.createSession(params);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new InstallTask(sessionId, file, info == null ? null : info.packageName));
    }

    /**
     * One install. Its outcome is the status broadcast the session is committed with.
     */
    private class InstallTask implements Runnable {

        private final int sessionId;
        private final File file;
        private final String packageName;
        private final int listenerVersion = mListenerVersion;

        private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Every install listens to the same action; a status without a session id is taken
                // as this session's.
                if (!intent.hasExtra(PackageInstaller.EXTRA_STATUS)
                        || intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId) != sessionId) {
                    return;
                }
                int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
                String name = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME);
                MLog.i(TAG, "install status:" + status + " " + intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
                if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                    // Without the install permission the system asks the user first.
                    Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                    if (confirm != null) {
                        confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(confirm);
                    }
                } else if (status == PackageInstaller.STATUS_SUCCESS) {
                    finish(name, INSTALL_SUCCEEDED);
                } else if (intent.hasExtra(EXTRA_LEGACY_STATUS)) {
                    finish(name, intent.getIntExtra(EXTRA_LEGACY_STATUS, INSTALL_FAILED_INTERNAL_ERROR));
                } else if (status == PackageInstaller.STATUS_FAILURE_STORAGE) {
                    finish(name, INSTALL_FAILED_INSUFFICIENT_STORAGE);
                } else {
                    finish(name, INSTALL_FAILED_INTERNAL_ERROR);
                }
            }
        };

        InstallTask(int sessionId, File file, String packageName) {
            this.sessionId = sessionId;
            this.file = file;
            this.packageName = packageName;
            context.registerReceiver(statusReceiver, new IntentFilter(ACTION_INSTALL_STATUS));
        }

        @Override
        public void run() {
            try {
                PackageInstaller.Session session = mPackageInstaller.openSession(sessionId);
                OutputStream out = session.openWrite(file.getName(), 0, file.length());
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[64 * 1024];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    session.fsync(out);
                } finally {
                    in.close();
                    out.close();
                }
                Intent intent = new Intent(ACTION_INSTALL_STATUS).setPackage(context.getPackageName())
                        .putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, sessionId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                session.commit(pendingIntent.getIntentSender());
                session.close();
            } catch (IOException | RuntimeException e) {
                MLog.e(TAG, "install " + file + " failed", e);
                finish(packageName, INSTALL_FAILED_INTERNAL_ERROR);
                try {
                    mPackageInstaller.abandonSession(sessionId);
                } catch (RuntimeException ignored) {
                }
            }
        }

        private void finish(String name, int result) {
            context.unregisterReceiver(statusReceiver);
            IPackageStateChangeListener listener = mListener;
            if (listener != null && listenerVersion == mListenerVersion) {
                listener.onPackageInstalled(name != null ? name : packageName, result);
            }
        }
    }
}
