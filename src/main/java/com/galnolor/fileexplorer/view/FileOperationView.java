/*
 * Offers deletion of one file or directory in a popup: a delete panel, then a confirmation panel.
 * Confirming closes the popup, shows a progress dialog and runs AppUtil.deleteFileRecursively on a
 * pool thread. The result reaches cb on the UI thread before the dialog closes. setEle must be
 * called before confirm is pressed.
 */
package com.galnolor.fileexplorer.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnolor.base.statistics.Statistics;
import com.galnolor.fileexplorer.R;
import com.galnolor.fileexplorer.model.Icons;
import com.galnolor.fileexplorer.utils.AppUtil;
import com.galnolor.fileexplorer.utils.DialogUtil;
import com.galnolor.fileexplorer.utils.FileUtils;

import java.io.File;

public class FileOperationView extends FrameLayout implements View.OnClickListener {

    /**
     * Path of the target, set by setEle and read by deleteFileAsyn on the worker thread.
     */
    private String ele;

    public ImageView imageView;
    public TextView nameTextView;
    public TextView confirmation_tip;
    public View operationContainer;
    public View confirmationContainer;
    public Button delete;
    public Button confirm;
    public Button cancel;

    public PopupWindow popupWindow;

    public OperationCallBack cb;


    public FileOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FileOperationView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.file_operation_menu, this);
        imageView = (ImageView) findViewById(R.id.file_icon);
        nameTextView = (TextView) findViewById(R.id.name_text_view);

        confirmation_tip = (TextView) findViewById(R.id.operation_tip);
        operationContainer = findViewById(R.id.operation_container);
        confirmationContainer = findViewById(R.id.confirmation_container);


        delete = (Button) findViewById(R.id.delete);
        confirm = (Button) findViewById(R.id.confirm);
        cancel = (Button) findViewById(R.id.cancel);
        delete.setOnClickListener(this);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);

    }


    /**
     * Runs on each attach, so every showing starts at the delete panel with delete focused.
     */
    public void resetUI() {
        operationContainer.setVisibility(View.VISIBLE);
        confirmationContainer.setVisibility(View.GONE);
        delete.setClickable(true);
        delete.requestFocus();
    }

    @Override
    public void onClick(View view) {
        if (view == delete) {
            // Records a statistics event, then switches to the confirmation panel; nothing is
            // deleted until confirm is pressed.
            Statistics.report("Delete Files", null);
            showComfirmation();

        } else if (view == confirm) {
            deleteFileAsyn();
        } else if (view == cancel) {
            dismiss();
        }
    }

    public void dismiss() {
        if (popupWindow != null) popupWindow.dismiss();
    }

    public void showComfirmation() {
        operationContainer.setVisibility(View.GONE);
        confirmationContainer.setVisibility(View.VISIBLE);
        cancel.requestFocus();

    }

    public void setEle(String ele) {
        this.ele = ele;
        updateUI();

    }

    public void updateUI() {

        imageView.setImageDrawable(Icons.loadIconByFile(new File(ele)));
        // Shows the full path, not only the name.
        nameTextView.setText(ele);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resetUI();
    }

    public interface OperationCallBack {
        public void afterOperation(boolean sucess);
    }


    public void deleteFileAsyn() {
        // The popup is closed first, so only the progress dialog stays on screen during the
        // deletion.
        dismiss();
        final Dialog pd = DialogUtil.createCustProgDialogNshow(getContext().getString(R.string.delete_file_progress), getContext());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            public void run() {
                File file = new File(ele);
                boolean success = AppUtil.deleteFileRecursively(file, false);
                // The media scanner is told only when deletion succeeded.
                if (success) FileUtils.scanFile(file.getAbsolutePath());
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    public void run() {
                        if (cb != null) {
                            cb.afterOperation(success);
                        }
                        // The dialog closes after the callback has run.
                        pd.dismiss();
                    }
                });
            }
        });
    }

}
