// Host stand-in: the TV box's package installer answering an install session.
package com.galnolor.fileexplorer.host;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;

/**
 * Host side, not part of the app: the TV box's package installer answering a committed install
 * session. Robolectric's own commit always succeeds without a status; here the box sends the
 * status the platform would, decided by box.install: "ok" (the default) succeeds, a negative
 * install failure code fails with it (-4: not enough storage).
 */
@Implements(PackageInstaller.Session.class)
public class BoxInstallSession extends ShadowPackageInstaller.ShadowSession {

    @Implementation
    @Override
    protected void commit(IntentSender statusReceiver) {
        String answer = System.getProperty("box.install", "ok");
        Intent status = new Intent();
        if ("ok".equals(answer)) {
            status.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS);
        } else {
            int code = Integer.parseInt(answer);
            status.putExtra(PackageInstaller.EXTRA_STATUS,
                    code == -4 ? PackageInstaller.STATUS_FAILURE_STORAGE : PackageInstaller.STATUS_FAILURE);
            status.putExtra("android.content.pm.extra.LEGACY_STATUS", code);
        }
        try {
            statusReceiver.sendIntent(RuntimeEnvironment.getApplication(), 0, status, null, null);
        } catch (IntentSender.SendIntentException e) {
            throw new IllegalStateException(e);
        }
    }
}
