/*
 * Shows a grid of images gathered from two sources. Local images come from a MediaStore query on a
 * background thread, and USB images are copied from UsbReceiver.mScanner.picList. becomePrimary
 * schedules the first load once, loadDelay ms later on UsbReceiver.handler; that load sets up the
 * grid, starts the query, sets loadComplete and pulls in the USB list. Both sources meet in
 * updateUI, which merges them into the adapter on the UI thread and toggles the empty view. Clicks
 * open GalleryActivity with the whole path list, and the index it returns is scrolled back into
 * view.
 */
package com.galnolor.fileexplorer.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import butterknife.BindView;

import com.galnolor.fileexplorer.R;
import com.galnolor.fileexplorer.UsbReceiver;
import com.galnolor.fileexplorer.adapter.BaseListAdapter;
import com.galnolor.fileexplorer.adapter.PictureGridAdapter;
import com.galnolor.fileexplorer.model.Icons;
import com.galnolor.fileexplorer.photobrowser.GalleryActivity;
import com.galnolor.fileexplorer.utils.CommonUtils;
import com.galnolor.fileexplorer.utils.MemoryCache;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureFragment extends TabBaseFragment implements BaseListAdapter.OnItemClickListener {

    @BindView(R.id.list_view)
    GridView mGv;
    @BindView(R.id.no_file_view)
    View noFileView;

    /**
     * Matches the gallery's reply in onActivityResult.
     */
    public final static int GALLERY_REQUESTCODE = 1001;

    /**
     * Created on the first updateUI pass and null until then, which getCount and responseDpadDown
     * check for.
     */
    public PictureGridAdapter mGridAdapter;

    /**
     * Assigned from a pool thread by loadPhotos and null until the first query ends; updateUI
     * skips it while null.
     */
    public ArrayList<String> localImgs;//from local sdcard
    /**
     * Refilled in place by refreshAfterUsbScanComplete, never reassigned.
     */
    public ArrayList<String> usbImgs = new ArrayList<>();//from usb

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void becomePrimary(int lastIndex) {
        super.becomePrimary(lastIndex);
        if (loaded)
            return;
        loaded = true;
        UsbReceiver.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initGv();
                loadPhotos();
                loadComplete = true;
                refreshAfterUsbScanComplete(null);
            }
        }, loadDelay);
    }

    /**
     * Does nothing before becomePrimary has set loaded. The query runs off the UI thread, and
     * updateUI posts the result back to the grid.
     */
    public void loadPhotos() {
        if (!loaded)
            return;

        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                localImgs = listImagesFromDB();
                updateUI();

            }
        });
    }

    /**
     * Returns an empty list when there is no context or the resolver gives a null cursor. A row is
     * kept only if its file exists, is larger than 800 bytes and is not on USB. For example, a
     * 500-byte file is dropped. USB paths are left out because they arrive through usbImgs
     * instead.
     */
    ArrayList<String> listImagesFromDB() {
        ArrayList<String> list = new ArrayList<>();
        if (getContext() == null)
            return list;

        final String[] columns = {MediaStore.Images.Media.DATA};
        final Cursor cursor = getContext().getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
                        null, null);
        if (cursor == null)
            return list;

        // An empty cursor skips the loop, since moveToFirst would fail.
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                if (path != null) {
                    File file = new File(path);
                    if (file.exists() && file.length()>800 && !CommonUtils.fromUSB(path)) {
                        list.add(path);
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

    /**
     * Posting to mGv lets this run from the pool thread in loadPhotos. USB paths come first, so
     * with 2 USB and 3 local images, positions 0–1 are USB and 2–4 are local.
     */
    public void updateUI(){
        mGv.post(new Runnable() {
            @Override
            public void run() {
                List<String> imgs = new ArrayList<>();
                if (usbImgs != null)
                    imgs.addAll(usbImgs);
                if (localImgs!=null)
                    imgs.addAll(localImgs);

                if (mGridAdapter == null) {
                    mGridAdapter = new PictureGridAdapter(getContext());
                    mGv.setAdapter(mGridAdapter);
                }

                mGridAdapter.setItems(imgs);

                // Runs after setItems. An empty merged list shows noFileView and hides the grid;
                // otherwise the reverse.
                mGv.post(new Runnable() {
                    @Override
                    public void run() {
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

    @Override
    protected int getLayout() {
        return R.layout.fragment_main2;
    }

    /**
     * Once loading has finished and the adapter exists, the answer is whether the grid has any
     * item. Before that, the base default of true applies.
     */
    public boolean responseDpadDown(){
        if (loadComplete && mGridAdapter != null) {
            return mGridAdapter.getCount() > 0;
        }
        return super.responseDpadDown();
    }

    private void initGv(){
        mGv.setSmoothScrollbarEnabled(true);
        mGv.setVerticalScrollBarEnabled(false);
        mGv.setHorizontalScrollBarEnabled(false);
        // Kept as one instance so a new fling can cancel a resume that is still pending.
        final Runnable resumFresco = new Runnable() {
            @Override
            public void run() {
                Fresco.getImagePipeline().resume();
            }
        };
        mGv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fresco loading pauses while the grid flings. It resumes 300 ms after the state
                // becomes idle or touch scroll, unless another fling comes first.
                if (scrollState == SCROLL_STATE_FLING) {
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
                // Selection only scrolls the grid while it has focus.
                if (!mGv.isFocused())
                    return;
                // Positions 0–3 reset the grid to the top. Position 4 and later smooth-scroll so
                // the cell sits 140 px from the top, taking scrollDuration (100 ms).
                if (position > 3) {
                    mGv.smoothScrollToPositionFromTop(position, 140, scrollDuration);
                } else {
                    mGv.scrollTo(0, 0);
                }
                if (view != null)
                    view.setActivated(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Grid clicks go straight to the gallery; the Icons.isValidFile check is only in
        // onClickItem.
        mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openPhotoBrower(position);
            }
        });

        mGv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The selected cell shows as activated only while the grid lacks focus, so the
                // last selection stays marked after focus moves away.
                if (mGv.getSelectedView() == null)
                    return;
                if (hasFocus)
                    mGv.getSelectedView().setActivated(false);
                else
                    mGv.getSelectedView().setActivated(true);
            }
        });

        // Child cells never take focus, so the grid itself carries the selection. The grid cannot
        // be focused until 200 ms after setup.
        mGv.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mGv.setFocusable(false);
        mGv.postDelayed(new Runnable() {
            @Override
            public void run() {
                mGv.setFocusable(true);
            }
        }, 200);
    }

    /**
     * Ignored until the first load has run. With no scanner, the previous USB list is kept, and
     * the grid is refreshed either way.
     */
    public void refreshAfterUsbScanComplete(String currentPath) {
        if (!loadComplete)
            return;
        if (UsbReceiver.mScanner != null) {
            usbImgs.clear();
            usbImgs.addAll(UsbReceiver.mScanner.picList);
        }
        updateUI();
    }

    @Override
    public void onClickItem(int pos, Object data, View v) {
        if (pos >= mGridAdapter.items.size())
            return;
        String path = getAllPhotoPath().get(pos);
        if (!Icons.isValidFile(new File(path))) {
            Toast.makeText(getActivity(), R.string.file_invalid, Toast.LENGTH_SHORT).show();
            return;
        }

        openPhotoBrower(pos);
    }

    /**
     * The full path list goes through MemoryCache under GalleryActivity.URL_KEY_FROM_MEMORY, and pos
     * indexes into that list.
     */
    private void openPhotoBrower(int pos){
        MemoryCache.put(GalleryActivity.URL_KEY_FROM_MEMORY, getAllPhotoPath());
        // Started for a result so onActivityResult can bring back the index the user ended on.
        startActivityForResult(GalleryActivity.getMyIntent(getActivity(), true, pos), GALLERY_REQUESTCODE);
    }

    private ArrayList<String> getAllPhotoPath() {
        // Hands back the adapter's own list, not a copy; the cast needs that list to be an
        // ArrayList.
        return (ArrayList<String>) mGridAdapter.items;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK reply from the gallery counts, and -1 stands for a missing curIdx extra.
        if (requestCode == GALLERY_REQUESTCODE && resultCode == Activity.RESULT_OK) {
            if (data == null)
                return;
            int curIdx = data.getIntExtra("curIdx", -1);
            if (curIdx != -1) {
                mGv.smoothScrollToPosition(curIdx);
                // select once the smooth scroll has settled
                mGv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mGv.setSelection(curIdx);
                    }
                }, 400);
            }

        }
    }

    @Override
    public boolean needKeyEventControl() {
        // More than 50 items turns the control on: 51 gives true, 50 gives false.
        return getCount() > 50;
    }

    public int getCount() {
        if (mGridAdapter != null) {
            return mGridAdapter.getCount();
        }
        return 0;
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        boolean control = (mGv.getVisibility() == View.VISIBLE && mGridAdapter.getCount() > 1);
        if (control && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            int targetPosition = mGv.getSelectedItemPosition() - 1;
            if (targetPosition >= 0) {
                mGv.setSelection(targetPosition);
            }
            return true;
        } else if (control && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            int targetPosition = mGv.getSelectedItemPosition() + 1;
            if (targetPosition < mGridAdapter.getCount()) {
                mGv.setSelection(targetPosition);
            }
            return true;
        }
        return super.onKeyDown(keyCode);

    }

}
