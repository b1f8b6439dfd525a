/*
 * A broadcast receiver whose onReceive reads the incoming intent's action and does nothing with
 * it.
 */
package com.galnolor.fileexplorer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShutDownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();
    }
}
