/*
 * Shows one file and copies it into the fixed innerstorage directory under the same name, inside a
 * popup that moves through states described by CopyStatus. A copy click runs startCopyFlow, which
 * checks free space and name conflicts and then calls copyFileAsyn. That method runs
 * copyFileToFile on a pool thread, which fills a temporary file, posts progress and status changes
 * through UsbReceiver.handler, and renames the file when done. The public stop flag is shared
 * between the cancel button and the copy loop. setEle must be called before any button is pressed.
 */
package com.galnolor.fileexplorer.view;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnolor.fileexplorer.FileExplorerApplication;
import com.galnolor.fileexplorer.R;
import com.galnolor.fileexplorer.UsbReceiver;
import com.galnolor.fileexplorer.model.Icons;
import com.galnolor.fileexplorer.utils.AppUtil;
import com.galnolor.fileexplorer.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileCopyOperationView extends FrameLayout implements View.OnClickListener {
    /**
     * Path of the source file, set by setEle; every copy path builds a File from it, so it must be
     * set before a button is clicked.
     */
    private String ele;
    public ImageView imageView;
    public TextView nameTextView, confirmation_tip;
    public View operationContainer, confirmationContainer, btnsContainer;
    public ProgressBar progBar;
    public Button copy, cancel, saveBoth, overlay;
    public PopupWindow popupWindow;
    /**
     * Called on the UI thread after each copy attempt; it receives false for a cancel, a failure
     * or a vanished source.
     */
    public OperationCallBack cb;
    public CopyStatus status;
    public TextView noquitlab;
    /**
     * Destination directory for every copy: startCopyFlow, saveBoth and overlay all place the file
     * here under its own name.
     */
    File innerstorage = new File("/storage/emulated/0");

    public FileCopyOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FileCopyOperationView(Context context) {
        super(context);
        init(context);
    }


    @Override
    public void onClick(View view) {
        // Cancel sets stop before anything else so a running copy loop exits at its next check;
        // while copying, the popup shows the cancel status, which closes itself after a second,
        // otherwise it closes at once.
        if (view == copy) {
            startCopyFlow();
        } else if (view == cancel) {
            stop = true;
            if (status != CopyStatus.copying) {
                dismiss();
            } else {
                setStatusOnMain(CopyStatus.cancel);
            }

        } else if (view == saveBoth) {
            // Keeps the existing destination and writes to a name that AppUtil.getUnexistFile
            // reports as unused.
            File file = new File(ele);
            copyFileAsyn(file, AppUtil.getUnexistFile(new File(innerstorage,file.getName())));

        } else if (view == overlay) {
            // Writes under the existing name; copyFileToFile renames the finished temporary file
            // onto it.
            File file = new File(ele);
            copyFileAsyn(file, new File(innerstorage,file.getName()));
        }
    }


    public void cancelCopy() {
        onClick(cancel);
    }

    public void cancelEvent() {
        onClick(cancel);
    }

    /**
     * Each status carries the string resource shown in confirmation_tip; toString resolves it
     * through the application context.
     */
    enum CopyStatus {
        copying(R.string.copyingtip),
        fail(R.string.copyFailTip),
        suc(R.string.copySucTip),
        cancel(R.string.copyCancel),
        conflict(R.string.copyConflictTip),
        noSpace(R.string.copyNoSpaceTip);
        private int strId;

        CopyStatus(int strId) {
            this.strId = strId;
        }

        @Override
        public String toString() {
            return FileExplorerApplication.context.getString(strId);
        }
    }

    /**
     * Lets the copy thread change status without touching views itself; setStatus then runs on the
     * handler's thread.
     */
    void setStatusOnMain(final CopyStatus status) {
        UsbReceiver.handler.post(new Runnable() {
            @Override
            public void run() {
                setStatus(status);
            }
        });
    }

    /**
     * A null status restores the initial panel with the copy button focused. Each other status
     * chooses the panel, buttons, progress bar and the tip's selected and activated states; only
     * copying shows noquitlab and only noSpace hides it again.
     */
    void setStatus(final CopyStatus status) {
        this.status = status;
        confirmation_tip.setText("");
        if (status == null) {
            operationContainer.setVisibility(View.VISIBLE);
            confirmationContainer.setVisibility(View.GONE);
            copy.requestFocus();
            return;
        }
        switch (status) {
            case fail:
                operationContainer.setVisibility(View.GONE);
                confirmationContainer.setVisibility(View.VISIBLE);
                btnsContainer.setVisibility(View.GONE);
                progBar.setVisibility(View.GONE);
                cancel.setVisibility(View.VISIBLE);
                cancel.requestFocus();
                confirmation_tip.setText(status.strId);
                confirmation_tip.setSelected(false);
                confirmation_tip.setActivated(true);
                break;
            case suc:
                operationContainer.setVisibility(View.GONE);
                confirmationContainer.setVisibility(View.VISIBLE);
                btnsContainer.setVisibility(View.GONE);
                progBar.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
                confirmation_tip.setText(status.strId);
                confirmation_tip.setSelected(true);
                confirmation_tip.setActivated(false);
                // suc and cancel close the popup by themselves after one second.
                dismiisDelay();
                break;
            case cancel:
                operationContainer.setVisibility(View.GONE);
                confirmationContainer.setVisibility(View.VISIBLE);
                btnsContainer.setVisibility(View.GONE);
                progBar.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
                confirmation_tip.setText(status.strId);
                confirmation_tip.setSelected(false);
                confirmation_tip.setActivated(true);
                dismiisDelay();
                break;
            case copying:
                operationContainer.setVisibility(View.GONE);
                confirmationContainer.setVisibility(View.VISIBLE);
                btnsContainer.setVisibility(View.GONE);
                progBar.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.VISIBLE);
                cancel.requestFocus();
                confirmation_tip.setText(status.strId);
                confirmation_tip.setSelected(false);
                confirmation_tip.setActivated(false);
                noquitlab.setVisibility(View.VISIBLE);
                break;
            case conflict:
                operationContainer.setVisibility(View.GONE);
                confirmationContainer.setVisibility(View.VISIBLE);
                btnsContainer.setVisibility(View.VISIBLE);
                progBar.setVisibility(View.GONE);
                cancel.setVisibility(View.VISIBLE);
                cancel.requestFocus();
                confirmation_tip.setText(status.strId);
                confirmation_tip.setActivated(true);
                confirmation_tip.setSelected(false);
                break;
            case noSpace:
                operationContainer.setVisibility(View.GONE);
                confirmationContainer.setVisibility(View.VISIBLE);
                btnsContainer.setVisibility(View.GONE);
                progBar.setVisibility(View.GONE);
                cancel.setVisibility(View.VISIBLE);
                cancel.requestFocus();
                confirmation_tip.setText(status.strId);
                confirmation_tip.setSelected(false);
                confirmation_tip.setActivated(true);
                noquitlab.setVisibility(View.GONE);
                break;
        }

    }

    void startCopyFlow() {
        File file = new File(ele);
        File dest = new File(innerstorage,file.getName());
        long availablesize = FileUtils.getAvailableInternalMemorySize();
        // keep 25 MB of internal storage free beyond the file itself
        if (availablesize < file.length() + 25 * 1024 * 1024L) {
            setStatusOnMain(CopyStatus.noSpace);
            return;
        }
        if (dest.exists()) {
            // conflict reveals btnsContainer, where saveBoth and overlay let the user choose how
            // to resolve the name clash.
            setStatusOnMain(CopyStatus.conflict);
        } else {
            copyFileAsyn(file, dest);
        }

    }

    public void copyFileAsyn(final File src, final File dest) {
        // stop is cleared first so an earlier cancel does not end this copy; the two posts run in
        // order, so the copying text replaces the zero progress until the first chunk is reported.
        stop = false;
        setProg(0, 0);
        setStatusOnMain(CopyStatus.copying);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            public void run() {

                final boolean success = copyFileToFile(src, dest);
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    public void run() {
                        if (cb != null) {
                            cb.afterOperation(success);
                        }
                    }
                });
            }
        });
    }

    public boolean stop;

    /**
     * Returns true only when the whole source was read without stop being set. The temporary name
     * is dest's path plus "_temp", made unused by AppUtil.getUnexistFile.
     */
    boolean copyFileToFile(File src, File dest) {
        // copy into a temporary file first and rename it once complete
        File tmpfile = AppUtil.getUnexistFile(new File(dest.getAbsolutePath() + "_temp"));

        try {
            if (!tmpfile.exists()) tmpfile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Makes the temporary file writable for all users, not just the owner.
        tmpfile.setWritable(true, false);
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            long total = src.length();
            setProg(0, total);
            fis = new FileInputStream(src);
            fos = new FileOutputStream(tmpfile);
            // Each 50 KiB chunk posts one progress update; a 10 MiB file gives 10240 / 50 = 204.8,
            // so 205 updates.
            byte[] buf = new byte[50 * 1024];
            long copyed = 0;
            int len = 0;
            // stop is checked before read, so a cancel reads no further chunk. src.exists() is
            // checked after read, so when the source vanishes the chunk just read is not written
            // and len stays positive, which skips the rename.
            while (!stop && (len = fis.read(buf)) > 0 && src.exists()) {
                fos.write(buf, 0, len);
                copyed += len;
                setProg(copyed, total);
            }
            // len <= 0 without stop means the loop ended at end of stream, not because of a cancel
            // or a vanished source.
            if (len <= 0 && !stop) {
                tmpfile.renameTo(dest);
                setStatusOnMain(CopyStatus.suc);
                // Tells the media scanner about the new file so it becomes visible to other apps.
                FileUtils.scanFile(dest.getAbsolutePath());
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) fis.close();
                if (fos != null) fos.close();
            } catch (Exception e) {
            }
        }
        // Reached on an exception or an early stop. The partial temp file is removed; a cancel
        // keeps the status it has shown.
        tmpfile.delete();
        // After a cancel, the cancel status set by onClick stays; a vanished source or an
        // exception shows fail.
        if (!stop) setStatusOnMain(CopyStatus.fail);
        return false;
    }

    public void setProg(final long copyed, final long total) {
        UsbReceiver.handler.post(new Runnable() {
            public void run() {
                // Example: 512 KiB of 2 MiB gives 524288 * 100.0 / 2097152 = 25.00%. A total of 0
                // gives 0 instead of dividing.
                double per = total == 0 ? 0 : copyed * 100.0 / total;
                progBar.setProgress((int) per);
                confirmation_tip.setText(String.format("%.2f%% (%s / %s)", per, FileUtils.formatFileSize(copyed), FileUtils.formatFileSize(total)));
            }
        });

    }

    /**
     * The layout is inflated into this FrameLayout itself. A maximum of 100 matches the whole
     * percent values that setProg passes to the bar.
     */
    private void init(Context context) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.file_copy_menu, this);
        imageView = (ImageView) findViewById(R.id.file_icon);
        nameTextView = (TextView) findViewById(R.id.name_text_view);
        confirmation_tip = (TextView) findViewById(R.id.operation_tip);
        operationContainer = findViewById(R.id.operation_container);
        confirmationContainer = findViewById(R.id.confirmation_container);
        btnsContainer = findViewById(R.id.btns_container);
        progBar = (ProgressBar) findViewById(R.id.progbar);
        copy = (Button) findViewById(R.id.copy);
        cancel = (Button) findViewById(R.id.cancel);
        overlay = (Button) findViewById(R.id.overlay);
        saveBoth = (Button) findViewById(R.id.saveboth);
        noquitlab = (TextView) findViewById(R.id.notquitlab);
        copy.setOnClickListener(this);
        cancel.setOnClickListener(this);
        saveBoth.setOnClickListener(this);
        overlay.setOnClickListener(this);
        progBar.setMax(100);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach posts a null status, so every showing of the popup starts at the copy panel.
        setStatusOnMain(null);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setEle(String ele) {
        this.ele = ele;
        imageView.setImageDrawable(Icons.loadIconByFile(new File(ele)));
        // Only the file name is shown here, unlike FileOperationView, which shows the full path.
        nameTextView.setText(new File(ele).getName());
    }

    public interface OperationCallBack {
        public void afterOperation(boolean success);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void dismiisDelay() {
        // Schedules nothing when the popup is not showing; the delayed dismiss checks again, since
        // the popup may have closed within the second.
        if (popupWindow == null || !popupWindow.isShowing()) return;
        UsbReceiver.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 1000);
    }
}
