/*
 * Inflates the install layout into itself and looks up its eight child views once, in the
 * constructor. The views are exposed as public fields so the dialog can set their content and
 * visibility directly.
 */
package com.galnolor.fileexplorer.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnolor.fileexplorer.R;

/**
 * Content of the install dialog. InstallApkDialog fills the fields and switches their
 * visibility for each step (info, installing, complete, failed).
 */
public class ApkInstallView extends FrameLayout {

    public ImageView mImage;
    public TextView mTxtFile;
    public TextView mTxtVersion;
    public TextView mTxtRemind;
    public TextView mTxtInstalling;
    public ProgressBar mProgressBar;
    public Button mBtnOk;
    public Button mBtnCancelOpen;

    /**
     * Only this code constructor exists, so the view cannot be inflated from XML, which needs an
     * AttributeSet constructor.
     */
    public ApkInstallView(Context context) {
        super(context);
        // Passing this as root attaches the inflated views to this FrameLayout, so the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.apk_install_view, this);
        // Each cast assumes the class the layout declares, and findViewById gives null for an id
        // the layout lacks.
        mImage = (ImageView) findViewById(R.id.install_apk_dialog_icon);
        mTxtFile = (TextView) findViewById(R.id.install_apk_dialog_file);
        mTxtVersion = (TextView) findViewById(R.id.install_apk_dialog_version);
        mTxtRemind = (TextView) findViewById(R.id.install_apk_dialog_remind);
        mTxtInstalling = (TextView) findViewById(R.id.install_apk_dialog_installing);
        mProgressBar = (ProgressBar) findViewById(R.id.install_apk_dialog_progress);
        mBtnOk = (Button) findViewById(R.id.install_apk_dialog_btn_ok);
        mBtnCancelOpen = (Button) findViewById(R.id.install_apk_dialog_btn_open_cancel);
    }
}
