package com.galnolor.fileexplorer.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtil {

    /**
     * Shows a dialog with a spinner and msg that the user cannot cancel; the caller dismisses it.
     * context must be an Activity.
     */
    public static Dialog createCustProgDialogNshow(String msg, Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(true);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
