/*
 * Shows a grid of image paths that merges a USB scanner's picture list with MediaStore's external
 * images, with USB entries first. onCreate sets up the grid, starts a background MediaStore query,
 * copies the current USB list and, on KitKat and later, registers a receiver so that USB scan
 * broadcasts toggle the progress UI and re-merge the lists. Every path ends in updateUI, which
 * rebuilds the merged list on the UI thread and hands it to the adapter, while localImgs is
 * written from a pool thread. A click shares the adapter's list through MemoryCache with
 * GalleryActivity, and the index it returns scrolls the grid back. D-pad keys are throttled on
 * large grids and step the selection one cell left or right.
 */
package com.galnolor.fileexplorer.photobrowser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.galnolor.base.ui.BaseActivity;
import com.galnolor.fileexplorer.R;
import com.galnolor.fileexplorer.UsbReceiver;
import com.galnolor.fileexplorer.utils.AppUtil;
import com.galnolor.fileexplorer.utils.MemoryCache;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoBroserActivity extends BaseActivity {

    /**
     * Scan begin and progress show the spinner and tip, and scan complete hides them. Detach hides
     * them and reloads the USB list, while read-complete and clear-complete only reload it and
     * leave the spinner as it is.
     */
    BroadcastReceiver mOtgReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(UsbReceiver.ON_SCAN_BEGIN_MESSAGE)) {
                showProgressBar(true);
                attachedUsbTips.setText(getString(R.string.attached_usb_tip));
            } else if (intent.getAction().equals(UsbReceiver.ON_SCAN_COMPLETE_MESSAGE)) {
                showProgressBar(false);
            } else if (intent.getAction().equals(UsbReceiver.ON_SCAN_PROGRESS_MESSAGE)) {
                int count = intent.getIntExtra("count", 0);
                showProgressBar(true);
                attachedUsbTips.setText(getString(R.string.attached_usb_tip));
            }
            else if (intent.getAction().equals(UsbReceiver.ON_DETTACH_COMPLETE_MESSAGE)) {
                showProgressBar(false);
                refreshAfterUsbScanComplete();
            }
            else if(intent.getAction().equals(UsbReceiver.ON_READUSB_COMPLETE_MESSAGE)){
                refreshAfterUsbScanComplete();
            }else if(intent.getAction().equals(UsbReceiver.ON_CLEARUSB_COMPLETE_MESSAGE)){
                refreshAfterUsbScanComplete();
            }
        }
    };

    private static final int GALLERY_REQUESTCODE = 1001;
    /**
     * Stays null until the background query finishes, and updateUI skips it while null.
     */
    public ArrayList<String>  localImgs;
    /**
     * Refilled in place from the scanner, and its entries come before the local ones in the grid.
     */
    public ArrayList<String>  usbImgs = new ArrayList<>();
    private PhotoBroserGridAdapter mGridAdapter;
    @BindView(R.id.list_view)
    GridView mGv;
    @BindView(R.id.no_file_view)
    View     noFileView;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.attached_usb_tips)
    TextView attachedUsbTips;

    @Override
    protected int getLayout() {
        return R.layout.photo_activity;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadPhotos returns at once, so the refresh right after it can show the USB images before
        // the MediaStore ones arrive. Each of the two ends in updateUI, which merges whatever
        // exists at that moment.
        initGv();
        loadPhotos();
        refreshAfterUsbScanComplete();
        mProgressBar.setInterpolator(new AccelerateDecelerateInterpolator());
        registerUSBBroadcast();
    }

    /**刷新界面*/
    public void refreshAfterUsbScanComplete(){
        // With no scanner, usbImgs is left untouched, so it keeps whatever it held from an earlier
        // refresh.
        if (UsbReceiver.mScanner != null) {
            usbImgs.clear();
            usbImgs.addAll(UsbReceiver.mScanner.picList);
        }
        updateUI();
    }

    public void showProgressBar(boolean isShow){
        mProgressBar.setVisibility(isShow?View.VISIBLE:View.GONE);
        attachedUsbTips.setVisibility(isShow?View.VISIBLE:View.GONE);
    }

    private void loadPhotos() {
        // The MediaStore query runs on the shared pool. Its result is then published through
        // updateUI, which moves the merge back to the UI thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                localImgs = listImagesFromDB();
                updateUI();
            }
        });
    }

    public void updateUI() {
        // Posted to the UI thread because callers include the pool thread and the broadcast
        // receiver.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A fresh list each time, so a later usbImgs.clear() does not change what the
                // adapter already holds.
                final List<String> imgs = new ArrayList<>();
                if(usbImgs != null)
                    imgs.addAll(usbImgs);

                if(localImgs != null)
                    imgs.addAll(localImgs);

                // The adapter is created lazily by the first update and reused afterwards.
                if (mGridAdapter == null) {
                    mGridAdapter = new PhotoBroserGridAdapter(PhotoBroserActivity.this);
                    mGv.setAdapter(mGridAdapter);
                }
                mGridAdapter.setItems(imgs);

                mGv.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty merge shows the no-file view in place of the grid.
                        if (imgs == null || imgs.size() == 0) {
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

    private void openPhotoBrower(int position) {
        // Hands the adapter's current list object to the gallery, so the position clicked indexes
        // the same order the grid shows.
        MemoryCache.put(GalleryActivity.URL_KEY_FROM_MEMORY, mGridAdapter.items);
        startActivityForResult(GalleryActivity.getMyIntent(PhotoBroserActivity.this, true, position), GALLERY_REQUESTCODE);
    }

    ArrayList<String> listImagesFromDB() {
        ArrayList<String> images = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.DATA};
        final String orderBy = null;
        String where = null;
        // Only the DATA column is requested, with no filter and no sort order, so the order is the
        // provider's default.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, null,
                orderBy);
        // Skips null paths, missing files and files of 800 bytes or less, so a 500-byte file is
        // dropped and an 801-byte one is kept. Inside do-while, continue jumps to the condition,
        // so moveToNext still runs.
        if(cursor.getCount() > 0  && cursor.moveToFirst()){
            do{
                String url   = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                if(url == null)
                    continue;
                File f = new File(url);
                if(!f.exists())
                    continue;
                if(f.length() > 800) {
                    images.add(url);
                }
            }while (cursor.moveToNext());
        }
        cursor.close();
        return images;
    }

    @Override
    protected void onDestroy() {
        // Uses the same version check as registration, so it only unregisters a receiver that was
        // registered.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            unregisterReceiver(mOtgReceiver);
        super.onDestroy();
    }

    private void registerUSBBroadcast(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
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
        mGv.setSmoothScrollbarEnabled(true);
        mGv.setVelocityScale(0.5f);
        mGv.setVerticalScrollBarEnabled(false);
        mGv.setHorizontalScrollBarEnabled(false);
        // Kept as one instance so that a later fling can remove a resume that is still pending.
        final Runnable resumFresco = new Runnable() {
            @Override
            public void run() {
                Fresco.getImagePipeline().resume();
            }
        };
        mGv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A fling pauses Fresco and cancels any pending resume, and any other state
                // resumes it 300 ms later. So a second fling within 300 ms keeps the pipeline
                // paused.
                if (scrollState == SCROLL_STATE_FLING) { // 滑动快后暂停
                    Fresco.getImagePipeline().pause();
                    mGv.removeCallbacks(resumFresco);
                } else {
                    mGv.postDelayed(resumFresco, 300);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        mGv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reacts only while the grid has focus.
                if (!mGv.isFocused()) {
                    return;
                }
                // Positions 0 to 3 snap to the top. Later positions smooth-scroll so that the item
                // sits 140 px from the top, over 100 ms.
                if (position > 3) {
                    mGv.smoothScrollToPositionFromTop(position, 140, 100);
                }else {
                    mGv.scrollTo(0, 0);
                }
                if (view != null) {
                    view.setActivated(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openPhotoBrower(position);
            }
        });
        // Keeps focus on the grid itself, so D-pad keys move the grid's selection rather than
        // focus child views.
        mGv.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    public boolean onKeyMenu() {
        return true;
    }

    public void exit() {

        // Back does the same as exit: it goes to the home screen and then finishes.
        AppUtil.backToHome(this);
        finish();
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        if (requestCode == GALLERY_REQUESTCODE && resultCode == RESULT_OK) {
            if (data == null) return;
            // -1 means no index came back, and the scroll and selection are skipped. The selection
            // is set 400 ms later so the smooth scroll can move first.
            final int curIdx = data.getIntExtra("curIdx", -1);
            if (curIdx != -1) {
                mGv.smoothScrollToPosition(curIdx);
                mGv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mGv.setSelection(curIdx);
                    }
                }, 400);
            }
        }else {
            // Other request codes, and results that are not OK, fall through to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * Throttle state for D-pad up and down, holding the time of the last accepted press and the
     * current minimum gap in ms.
     */
    long lastEventMilli = 0;
    long delta = 140;
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Active only above 36 items. An up or down press sooner than delta after the last
        // accepted one is swallowed, and each accepted press cuts delta by 5, giving gaps of 140,
        // 135, 130 and so on. Any event that is not a key-down, of any key, resets delta to 140.
        if (mGridAdapter != null && mGridAdapter.getCount()>6*6) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_UP: {
                        long milli = System.currentTimeMillis();
                        if (milli - lastEventMilli < delta) {
                            return true;
                        }
                        delta -= 5;
                        lastEventMilli = milli;
                        break;
                    }

                }
            }else  {
                delta = 140;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Requires a visible grid with more than one item. Left and right are consumed even when
        // the selection cannot move.
        boolean canMoveSelection = mGv.getVisibility()==View.VISIBLE&&mGridAdapter.getCount()>1;
        if (canMoveSelection && keyCode==KeyEvent.KEYCODE_DPAD_LEFT) {
            // At position 0 this gives -1 and nothing changes. With no selection,
            // getSelectedItemPosition is -1, so right gives 0 and selects the first item.
            int sel = mGv.getSelectedItemPosition()-1;
            if (sel >= 0) {
                mGv.setSelection(sel);
            }
            return true;
        } else if (canMoveSelection && keyCode==KeyEvent.KEYCODE_DPAD_RIGHT) {
            int sel = mGv.getSelectedItemPosition()+1;
            if (sel < mGridAdapter.getCount()) {
                mGv.setSelection(sel);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }
}
