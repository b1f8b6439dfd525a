/*
 * Shows one grid of video paths, USB-scanner results first and then MediaStore entries, and plays
 * the clicked one with an external viewer. The two lists are kept apart: usbVideos is refilled
 * from UsbReceiver.mScanner, localVideos is replaced by a background MediaStore query, and
 * updateUI merges them into a fresh adapter list on the UI thread. A broadcast receiver,
 * registered on API 19 and up, shows scan progress and reloads the lists as scan and detach
 * messages arrive. Key handling throttles D-pad up and down on long lists and moves the selection
 * one item at a time for left and right.
 */
package com.galnolor.fileexplorer.video;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.galnolor.base.ui.BaseActivity;
import com.galnolor.fileexplorer.R;
import com.galnolor.fileexplorer.UsbReceiver;
import com.galnolor.fileexplorer.model.Icons;
import com.galnolor.fileexplorer.utils.AppUtil;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideosActivity extends BaseActivity {
    /**
     * The bound fields are not private because the generated VideosActivity_ViewBinding in this
     * package assigns them directly.
     */
    @BindView(R.id.list_view)
    GridView mGv;
    @BindView(R.id.no_file_view)
    View noFileView;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.attached_usb_tips)
    TextView attachedUsbTips;

    public ArrayList<String> usbVideos = new ArrayList<>();
    /**
     * Null until the first MediaStore query finishes, which updateUI tolerates. The worker thread
     * replaces it rather than mutating it.
     */
    public ArrayList<String> localVideos;
    private VideoGridAdapter2 mGridAdapter;

    /**
     * Scan begin and progress show the bar with the attached-USB tip. Scan complete and detach
     * hide it and rerun the MediaStore query. Read and clear complete recopy the scanner's video
     * list.
     */
    BroadcastReceiver mOtgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(UsbReceiver.ON_SCAN_BEGIN_MESSAGE)) {
                showProgressBar(true);
                attachedUsbTips.setText(getString(R.string.attached_usb_tip));
            } else if (intent.getAction().equals(UsbReceiver.ON_SCAN_COMPLETE_MESSAGE)) {
                showProgressBar(false);
                loadVideos();
            } else if (intent.getAction().equals(UsbReceiver.ON_SCAN_PROGRESS_MESSAGE)) {
                int percent = intent.getIntExtra("count", 0);
                showProgressBar(true);
                attachedUsbTips.setText(getString(R.string.attached_usb_tip));
            } else if (intent.getAction().equals(UsbReceiver.ON_DETTACH_COMPLETE_MESSAGE)) {
                showProgressBar(false);
                loadVideos();
            } else if (intent.getAction().equals(UsbReceiver.ON_READUSB_COMPLETE_MESSAGE)) {
                refreshAfterUsbScanComplete(intent.getAction());
            } else if (intent.getAction().equals(UsbReceiver.ON_CLEARUSB_COMPLETE_MESSAGE)) {
                refreshAfterUsbScanComplete(intent.getAction());
            }

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The grid listeners are in place before any data arrives. The USB refresh then picks up a
        // scanner list that exists before this activity does.
        initGv();
        loadVideos();
        refreshAfterUsbScanComplete(null);
        mProgressBar.setInterpolator(new AccelerateDecelerateInterpolator());
        registerUSBBroadcast();
    }


    public void refreshAfterUsbScanComplete(String action) {
        // Without a scanner, the previous USB list stays as it is, but the grid is still
        // refreshed.
        if (UsbReceiver.mScanner != null) {
            usbVideos.clear();
            usbVideos.addAll(UsbReceiver.mScanner.videoList);
        }
        updateUI();
    }

    public void showProgressBar(boolean show) {
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        attachedUsbTips.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void loadVideos() {
        // The MediaStore query runs on the shared thread pool; updateUI then moves the merge back
        // to the UI thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                localVideos = listVideoFromDB();
                updateUI();
            }
        });
    }

    public void updateUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new list is built on each call, USB paths first. With 2 USB and 3 local
                // videos, positions 0 and 1 are USB files and 2 to 4 are local ones, so positions
                // shift whenever either list changes.
                final List<String> videos = new ArrayList<>();
                if (usbVideos != null) videos.addAll(usbVideos);
                if (localVideos != null) videos.addAll(localVideos);
                // The adapter is created on the first update and kept afterwards.
                if (mGridAdapter == null) {
                    mGridAdapter = new VideoGridAdapter2(VideosActivity.this);
                    mGv.setAdapter(mGridAdapter);
                }
                mGridAdapter.setItems(videos);
                // Grid and empty-view visibility are swapped in a post that runs after this
                // update; an empty merged list shows the no-file view.
                mGv.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null == videos || videos.size() == 0) {
                            noFileView.setVisibility(View.VISIBLE);
                            mGv.setVisibility(View.GONE);
                        } else {
                            noFileView.setVisibility(View.GONE);
                            mGv.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }


    /**
     * Position indexes the adapter's current merged list. A file failing Icons.isValidFile gets a
     * toast; a path that passes but no longer exists is ignored.
     */
    private void openVideoPlayer(int position) {
        String videoPath = mGridAdapter.getItem(position);
        File file = new File(videoPath);
        if (!Icons.isValidFile(file)) {
            Toast.makeText(this, R.string.file_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        if (null != videoPath && videoPath.length() > 0) {
            if (file.exists()) {
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                Uri uri = Uri.fromFile(file);
                intent.setDataAndType(uri, "video/*");
                startActivity(intent);
            }
        }
    }

    /**
     * Reads only the DATA column of external video entries. Rows with a null path are skipped, and
     * an empty result gives an empty list.
     */
    ArrayList<String> listVideoFromDB() {
        ArrayList<String> videoPathList = new ArrayList();
        String[] columnNames =
                {MediaStore.Video.Media.DATA};
        ContentResolver videoScr = getContentResolver();
        Cursor cursorVideo = videoScr.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columnNames, null, null, null);
        if ((cursorVideo.getCount() > 0) && cursorVideo.moveToFirst()) {
            do {
                int index = cursorVideo.getColumnIndex(MediaStore.Video.Media.DATA);
                String path = cursorVideo.getString(index);
                if (path != null) {
                    videoPathList.add(path);
                }
            } while (cursorVideo.moveToNext());
        }
        cursorVideo.close();
        return videoPathList;
    }

    @Override
    protected int getLayout() {
        return R.layout.videos_activity;
    }

    @Override
    protected void onDestroy() {
        // Uses the same SDK check as registerUSBBroadcast, so the receiver is removed only where
        // it was added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            unregisterReceiver(mOtgReceiver);
        super.onDestroy();
    }

    private void registerUSBBroadcast() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(UsbReceiver.ON_SCAN_BEGIN_MESSAGE);
            filter.addAction(UsbReceiver.ON_SCAN_COMPLETE_MESSAGE);
            filter.addAction(UsbReceiver.ON_SCAN_PROGRESS_MESSAGE);
            filter.addAction(UsbReceiver.ON_DETTACH_COMPLETE_MESSAGE);
            filter.addAction(UsbReceiver.ON_READUSB_COMPLETE_MESSAGE);
            filter.addAction(UsbReceiver.ON_CLEARUSB_COMPLETE_MESSAGE);
            registerReceiver(mOtgReceiver, filter);
        }
    }

    private void initGv() {
        mGv.setSmoothScrollbarEnabled(false);
        mGv.setHorizontalScrollBarEnabled(false);
        mGv.setVerticalScrollBarEnabled(false);

        // Kept in one variable so that a later fling can cancel a pending resume by identity.
        final Runnable resumFresco = new Runnable() {
            @Override
            public void run() {
                Fresco.getImagePipeline().resume();
            }
        };

        mGv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    Fresco.getImagePipeline().pause();
                    mGv.removeCallbacks(resumFresco);
                } else {
                    //stopped static, bound some time to resum fresco. if there is continues Fling, it will keep pause
                    mGv.postDelayed(resumFresco, 400);
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mGv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Acts only while the grid itself has focus. It scrolls the selected item to 200
                // px from the top over 100 ms and clears the activated state that the adapter sets
                // on bind.
                if (!mGv.isFocused())
                    return;
                mGv.smoothScrollToPositionFromTop(position, 200, 100);
                if (view != null)
                    view.setActivated(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                       @Override
                                       public void onItemClick(AdapterView<?> parent, View view, int position,
                                                               long id) {
                                           openVideoPlayer(position);
                                       }
                                   }
        );
        // Items never take focus, so the grid keeps it and handles keys and selection itself.
        mGv.setDescendantFocusability(GridView.FOCUS_BLOCK_DESCENDANTS);
    }

    public void exit() {
        AppUtil.backToHome(this);
        finish();
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    public boolean onKeyMenu() {
        return true;
    }


    /**
     * Key-repeat throttle for D-pad up and down. lastEventMilli is the time of the last accepted
     * press, and delta is the minimum gap in ms before another press is accepted.
     */
    long lastEventMilli = 0;
    long delta = 180;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Applies only when the grid has more than 36 items. Each accepted press shrinks the gap
        // by 10 ms: a press at t is accepted and sets delta to 170, a repeat at t+100 is
        // swallowed, and one at t+175 is accepted and sets 160. Any non-down event, such as a key
        // release, restores 180.
        if (null != mGridAdapter && mGridAdapter.getCount() > 36) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN: {
                        long curMilli = System.currentTimeMillis();
                        if (curMilli - lastEventMilli < delta) {
                            return true;
                        }
                        //加速
                        delta -= 10;
                        lastEventMilli = curMilli;
                        break;
                    }
                }
            } else {
                delta = 180;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Left and right step through items in linear order, crossing row boundaries, instead of
        // staying within a row. At either end the key is still consumed and the selection stays
        // put. With one item or a hidden grid, the default handling applies.
        boolean isEnable = mGv.getVisibility() == View.VISIBLE && mGridAdapter.getCount() > 1;
        if (isEnable && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            int targetIdx = mGv.getSelectedItemPosition() - 1;
            if (targetIdx >= 0)
                mGv.setSelection(targetIdx);
            return true;
        }
        if (isEnable && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            int targetIdx = mGv.getSelectedItemPosition() + 1;
            if (targetIdx < mGridAdapter.getCount())
                mGv.setSelection(targetIdx);
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

}
