/*
 * Shows a dialog that asks whether to install an APK file, runs the install through
 * ApplicationHelper, and then shows success or failure. addNotificationToWindow reads the package
 * info and icon, marks the dialog shown and draws the first screen, and onClick moves it from the
 * prompt to the installing screen. The package listener posts the result to a main-looper Handler,
 * and handleMessage switches to the success or failure screen. mViewType records the current
 * screen and decides what each button does. isPopWindowShow gates both initView and
 * removeNotification, which detaches the listener, drops queued results and dismisses the dialog.
 */
package com.galnolor.fileexplorer.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.galnolor.base.log.MLog;
import com.galnolor.fileexplorer.R;
import com.galnolor.fileexplorer.utils.ApplicationHelper;
import com.galnolor.fileexplorer.utils.Futils;

import java.io.File;

/**
 * 弹出安装对话框
 */
public class InstallApkDialog implements View.OnClickListener, View.OnKeyListener, Handler.Callback {

    private String TAG = InstallApkDialog.class.getSimpleName();

    /**
     * 安装失败 返回 -4[INSTALL_FAILED_INSUFFICIENT_STORAGE ]的提示框类型
     */
    public static final int INSTALL_FAILED_INSUFFICIENT_STORAGE = -4;

    /**
     * 安装成功
     */
    private static final int MSG_INSTALL_NEW_PACKAGE_SUCCESS = 1;

    /**
     * Failure message; arg1 carries the result code reported by the package listener.
     */
    private static final int MSG_UPDATE_NEW_PACKAGE_FAIL = 2;

    /**
     * 安装界面状态是否正在显示
     */
    private boolean isPopWindowShow = false;

    /**
     * 弹出的View
     */
    private ApkInstallView mApkInstallView;

    /** 第一次安装提示框类型 */
    private static final int INSTALL_INFO_TYPE = 100;

    /** 安装中提示框类型 */
    private static final int INSTALL_ING_TYPE = 200;

    /** 安装完成提示框类型 */
    private static final int INSTALL_SUCCESS_TYPE = 300;

    /** 安装错误 提示框类型 */
    private static final int INSTALL_FAILED_TYPE = 400;

    /** 当前安装提示框的状态 */
    private int mViewType;

    /** 获取包名的安装包信息 */
    private PackageInfo mPackageInfo;

    /** 安装包管理 */
    private PackageManager mPackageManager;

    /** 需要安装的apk路径 */
    private String mApkPath;

    /** apk图片 */
    private Drawable mDrawable;

    /**
     * Created on the first show and kept for later ones; its package listener is set on every show
     * and cleared on removal.
     */
    private ApplicationHelper mApplicationHelper;

    /**
     * Application context, used for the view, resources, toasts and starting the installed app.
     */
    private Context context;

    private WindowManager windowManager;

    private LayoutInflater layoutInflater;

    private Dialog dialog;

    /**
     * 异步消息机制
     */
    private Handler mHandler;

    /**
     * Long-lived references use the application context. The Dialog and inflater use
     * activityContext itself, because a Dialog needs a context with a window.
     */
    public InstallApkDialog(Context activityContext) {
        this.context = activityContext.getApplicationContext();
        // Bound to the main looper, so install results reach handleMessage on the UI thread
        // whatever thread reports them.
        mHandler = new Handler(Looper.getMainLooper(), this);
        mPackageManager = activityContext.getPackageManager();
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        layoutInflater = LayoutInflater.from(activityContext);
        dialog = new Dialog(activityContext, R.style.Dialog);
        // Keys reaching the dialog go through onKey, which closes it on back or home.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                return InstallApkDialog.this.onKey(mApkInstallView, keyCode, event);
            }
        });
    }

    /**
     * 显示安装界面
     */
    public synchronized void addNotificationToWindow(final String path) {
        MLog.d(TAG, "addNotificationToWindow isPopWindowShow:" + isPopWindowShow);

        // An empty or null path is ignored without touching the dialog.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // 根据apk包名获取安装包信息
        PackageInfo packageInfo = Futils.getApkPackageInfo(context, path);

        // An unreadable APK leaves the fields, and a dialog showing, as they are.
        if (null == packageInfo) {
            return;
        }
        mApkPath = path;
        mPackageInfo = packageInfo;
        // 获取apk图标
        mDrawable = Futils.getApkIcon(context, path);

        // If the helper can't be built, the method returns before showing anything, and the next
        // call tries again.
        if (null == mApplicationHelper) {
            try {
                mApplicationHelper = new ApplicationHelper(context);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                MLog.i(TAG, "get ApplicationHelper failed!");
                return;
            }
        }

        mApplicationHelper.setPackageListener(mIPackageStateChangeListener);

        // A call made while the dialog is already open closes it instead of showing the new file,
        // even though the path, package info and icon above have already been replaced; a later
        // call opens the dialog with those values.
        if (!isPopWindowShow) {

            // Must be set before initView, which does nothing while this flag is false.
            isPopWindowShow = true;
            MLog.d(TAG, "set isPopWindowShow true");
            if (null == mApkInstallView) {
                // Built once with the application context and reused for every show, so its fields
                // keep earlier text wherever initView skips them.
                mApkInstallView = new ApkInstallView(context) {

                    @Override
                    public boolean dispatchKeyEvent(KeyEvent event) {
                        // Only the key release of back, home or move-home closes the dialog here;
                        // other keys get normal handling.
                        if (event.getAction() == KeyEvent.ACTION_UP
                                && (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                                || event.getKeyCode() == KeyEvent.KEYCODE_HOME
                                || event.getKeyCode() == KeyEvent.KEYCODE_MOVE_HOME)) {
                            removeNotification();
                            return true;
                        }
                        return super.dispatchKeyEvent(event);
                    }
                };
            }

            /** [抽取]初始化安装界面 刚开始是第一次安装提示框界面 */
            initView(INSTALL_INFO_TYPE);

            /** 为安装和取消按钮添加点击事件 */
            mApkInstallView.mBtnOk.setOnClickListener(this);
            mApkInstallView.mBtnCancelOpen.setOnClickListener(this);

            // 设置第一次自动获取焦点
            mApkInstallView.mBtnOk.requestFocus();

            MLog.d(TAG, "addNotificationToWindow 4");
            // The size comes from the install_dialog_width and install_dialog_height dimensions,
            // in pixels.
            dialog.setContentView(mApkInstallView,
                    new ViewGroup.LayoutParams(context.getResources().getDimensionPixelOffset(R.dimen.install_dialog_width),
                            context.getResources().getDimensionPixelOffset(R.dimen.install_dialog_height)));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(
                    false);//除去背景监听点击事件
            dialog.show();

        } else {
            removeNotification();
            MLog.e(TAG, "install window has showed");
        }
    }

    /**
     * 移除安装提示界面
     */
    public synchronized void removeNotification() {
        MLog.d(TAG, "removeNotification isPopWindowShow:" + isPopWindowShow);

        // Does nothing unless the dialog was shown and the view exists, so a repeated call has no
        // effect.
        if (isPopWindowShow && null != mApkInstallView) {
            if (null != mApplicationHelper) {
                // Once the listener is detached and pending messages are cleared, a result that
                // arrives after closing no longer updates this instance.
                mApplicationHelper.setPackageListener(null);
            }
            mHandler.removeCallbacksAndMessages(null);
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
            isPopWindowShow = false;
        }
    }

    public void initView(int type) {

        // Returns early while the dialog isn't shown; otherwise the type is recorded for onClick
        // before the view is changed.
        if (!isPopWindowShow) {
            return;
        }

        mViewType = type;

        /**
         * 根据安装的不同时间更新界面
         */
        switch (type) {
            case INSTALL_INFO_TYPE:
                // Icon, file name and version are set only when available; otherwise the reused
                // view keeps what it last showed.
                if (mDrawable != null) {
                    mApkInstallView.mImage.setImageDrawable(mDrawable);
                }

                // 更新文件名
                File fi = new File(mApkPath);
                if (fi.exists()) {
                    mApkInstallView.mTxtFile.setText(fi.getName());
                }

                // 更新版本号
                if (mPackageInfo != null && !TextUtils.isEmpty(mPackageInfo.versionName)) {
                    mApkInstallView.mTxtVersion.setText(mPackageInfo.versionName);
                }

                mApkInstallView.mTxtRemind.setText(R.string.install_app_install_the_apk);
                mApkInstallView.mTxtRemind.setVisibility(View.VISIBLE);
                mApkInstallView.mTxtInstalling.setVisibility(View.GONE);
                mApkInstallView.mBtnOk.setText(R.string.install_app_ok);
                mApkInstallView.mBtnCancelOpen.setText(R.string.install_app_cancel);
                mApkInstallView.mBtnOk.setVisibility(View.VISIBLE);
                mApkInstallView.mBtnCancelOpen.setVisibility(View.VISIBLE);
                mApkInstallView.mProgressBar.setVisibility(View.GONE);

                break;

            // Both buttons are hidden while installing, so in this state only the back, home and
            // move-home keys can close the dialog.
            case INSTALL_ING_TYPE:
                mApkInstallView.mBtnOk.setVisibility(View.GONE);
                mApkInstallView.mBtnCancelOpen.setVisibility(View.GONE);
                mApkInstallView.mTxtRemind.setVisibility(View.GONE);
                mApkInstallView.mTxtInstalling.setVisibility(View.VISIBLE);
                mApkInstallView.mProgressBar.setVisibility(View.VISIBLE);

                break;

            case INSTALL_SUCCESS_TYPE:
                mApkInstallView.mTxtRemind.setText(R.string.install_app_complete);
                mApkInstallView.mTxtRemind.setVisibility(View.VISIBLE);
                mApkInstallView.mTxtInstalling.setVisibility(View.GONE);
                mApkInstallView.mBtnOk.setText(R.string.install_app_ok);
                mApkInstallView.mBtnCancelOpen.setText(R.string.install_app_open);
                mApkInstallView.mBtnOk.setVisibility(View.VISIBLE);
                mApkInstallView.mBtnCancelOpen.setVisibility(View.VISIBLE);
                mApkInstallView.mProgressBar.setVisibility(View.GONE);

                break;

            // Only the OK button stays, and it closes the dialog.
            case INSTALL_FAILED_TYPE:

                mApkInstallView.mTxtRemind.setText(R.string.install_app_failed);
                mApkInstallView.mTxtRemind.setVisibility(View.VISIBLE);
                mApkInstallView.mTxtInstalling.setVisibility(View.GONE);
                mApkInstallView.mBtnOk.setText(R.string.install_app_ok);
                mApkInstallView.mBtnCancelOpen.setVisibility(View.GONE);
                mApkInstallView.mBtnOk.setVisibility(View.VISIBLE);
                mApkInstallView.mProgressBar.setVisibility(View.GONE);

                break;
        }
    }

    /**
     * 确认按钮事件处理方法
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.install_apk_dialog_btn_ok:

                // If installPackage throws, initView is not reached and the prompt stays on screen
                // with its buttons.
                if (INSTALL_INFO_TYPE == mViewType) {
                    try {
                        // 安装APK
                        mApplicationHelper.installPackage(mApkPath);

                        initView(INSTALL_ING_TYPE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (INSTALL_SUCCESS_TYPE == mViewType || INSTALL_FAILED_TYPE == mViewType) {

                    removeNotification();
                }

                break;

            case R.id.install_apk_dialog_btn_open_cancel:

                // In the prompt this button cancels; after success it opens the installed app; on
                // failure it is hidden.
                if (INSTALL_INFO_TYPE == mViewType) {
                    removeNotification();

                } else if (INSTALL_SUCCESS_TYPE == mViewType) {

                    if (null != mPackageManager && null != mPackageInfo && !TextUtils.isEmpty(mPackageInfo.packageName)) {
                        Intent intent = mPackageManager.getLaunchIntentForPackage(mPackageInfo.packageName);
                        if (null != intent) {
                            intent.setAction(Intent.ACTION_MAIN);
                            // NEW_TASK is needed because the activity is started from the
                            // application context, not from an activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }

                    // The dialog closes whether or not a launch intent was found.
                    removeNotification();
                }

                break;
        }
    }

    /**
     * 处理物理按键事件
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Log.d(TAG, "----onKey----" + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME: // 例如桌面键
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MOVE_HOME:

                removeNotification();
                break;
        }
        // Returning false leaves the key unconsumed, so the dialog's default handling, such as
        // cancelling on back, still runs.
        return false;
    }

    private ApplicationHelper.IPackageStateChangeListener mIPackageStateChangeListener = new ApplicationHelper.IPackageStateChangeListener() {

        @Override
        public void onPackageInstalled(String packageName, int result) {

            // A result of 1 counts as success. Any other value is forwarded in arg1; for example,
            // -4 shows the insufficient-storage toast before the failure screen.
            if (1 == result) {
                MLog.i(TAG, "----onPackageInstalled success!----");
                mHandler.sendEmptyMessage(MSG_INSTALL_NEW_PACKAGE_SUCCESS);
            } else {
                MLog.i(TAG, "----onPackageInstalled failed!----");
                Message msg = mHandler.obtainMessage(MSG_UPDATE_NEW_PACKAGE_FAIL);
                msg.arg1 = result;
                msg.sendToTarget();
            }
        }
    };

    @Override public boolean handleMessage(Message msg) {

        switch (msg.what) {

            case MSG_INSTALL_NEW_PACKAGE_SUCCESS:

                initView(INSTALL_SUCCESS_TYPE);

                break;

            case MSG_UPDATE_NEW_PACKAGE_FAIL:

                // Only -4 adds a toast; every failure code ends on the failure screen.
                if (INSTALL_FAILED_INSUFFICIENT_STORAGE == msg.arg1) {
                    if (null != context) {
                        Toast.makeText(context, R.string.install_app_failed_insufficient_storage, Toast.LENGTH_LONG)
                                .show();
                    }
                }
                initView(INSTALL_FAILED_TYPE);
                break;

        }
        // Returning false lets the Handler's own handleMessage run as well; the screen change
        // above has already been made.
        return false;
    }
}
