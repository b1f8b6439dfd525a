/*
 * Serves as a headless entry point for outside callers. It hands the launching intent's data URI
 * to a new JumpAction to parse and dispatch, then finishes itself whatever happens, so it never
 * stays on screen.
 */
package com.galnolor.fileexplorer.open;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galnolor.base.log.MLog;

/**
 * 此Activity作为第三方跳转入口
 */
public class OpenActivity extends FragmentActivity {

    private final String TAG = "File:OpenActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            String scheme = intent.getScheme();
            Uri uri = intent.getData();

            MLog.i(TAG, "scheme:" + scheme);
            MLog.i(TAG, "uri:" + uri);

            // Without a data URI there is nothing to parse, so no jump is made and the case is
            // only logged.
            if (uri != null) {
                //start跳转
                JumpAction jumpAction = new JumpAction();
                jumpAction.parseParams(uri);
                jumpAction.handleExternalAction(this);
            } else {
                MLog.e(TAG, "uri is null");
            }
        } else {
            MLog.e(TAG, "intent is null");
        }

        // Reached on every path, after the target activity was started or after an error was
        // logged.
        finish();
    }
}
