/*
 * Builds Uris for the scheme-based jumps and starts whatever activity answers them. generateUri
 * maps a module id to its scheme and appends the action and any extra parameters. jump parses that
 * string into an Intent, asks the PackageManager whether any activity resolves it, and starts it
 * only then. checkApkExist separately tests whether a package is known to the PackageManager.
 */
package com.galnolor.base.open;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.galnolor.base.log.MLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JumpUtil {

    private static final String TAG = "JumpUtil";

    /**
     * jump to the uri specified app
     *
     * @param context context
     * @param uri     schema and params
     */
    public static void jump(Context context, String uri) {
        MLog.d(TAG, "uri:" + uri);
        Intent intent = new Intent();
        intent.setData(Uri.parse(uri));
        // NEW_TASK lets a non-Activity context start the activity. CLEAR_TASK clears the target
        // task before the activity is launched into it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Checking first avoids the ActivityNotFoundException that startActivity throws when
        // nothing handles the Uri.
        if (isIntentAvailable(context, intent)) {
            context.startActivity(intent);
        } else {
            MLog.d(TAG, "jump app is not exist!");
        }
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager pm = context.getPackageManager();
        // MATCH_DEFAULT_ONLY counts only activities with CATEGORY_DEFAULT. These are the ones an
        // implicit startActivity can reach, so an empty list means jump would have nothing to
        // start.
        List<ResolveInfo> list =
                pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }


    public static boolean checkApkExist(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName))
            return false;
        try {
            // GET_UNINSTALLED_PACKAGES also finds packages that were uninstalled with their data
            // kept. A NameNotFoundException is the only path to false after the empty-name check.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            Log.i(TAG, info.toString());
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, e.toString());
            return false;
        }
    }


    public static String generateUri(int type, int action) {
        return generateUri(type, action, null);
    }

    public static String generateUri(int type, int action, HashMap<String, String> params) {
        String uri = "";
        switch (type) {
            case JumpConstants.FILE_EXPLORER:
                uri = JumpConstants.FILE_EXPLORER_SCHEME +
                        "://?" + JumpConstants.PARAM_ACTION + "=" + action;
                break;
            case JumpConstants.SETTINGS:
                uri = JumpConstants.SETTINGS_SCHEME +
                        "://?" + JumpConstants.PARAM_ACTION + "=" + action;
                break;
            default:
                MLog.e(TAG, "generateUri Unknown type:" + type);
                break;
        }
        StringBuffer sb = new StringBuffer();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String paramName = entry.getKey();
                String paramValue = entry.getValue();
                sb.append("&").append(paramName).append("=").append(Uri.encode(paramValue));
            }
        }
        if (!TextUtils.isEmpty(sb.toString())) {
            uri += sb.toString();
        }
        MLog.d(TAG, "generateUri uri:" + uri);
        return uri;
    }

}
