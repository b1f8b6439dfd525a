/*
 * Shows a grid of videos, local ones from a MediaStore.Video query and USB ones from
 * UsbReceiver.mScanner.videoList, built like PictureFragment. becomePrimary schedules a one-time
 * setup and load, and both lists are merged in updateUI on the UI thread, USB first. Unlike the
 * image grid, local rows are not checked for existence or size. refreshMediaList can re-run the
 * query after the first load, and a background query is dropped once the fragment is no longer
 * added. Clicks send a video ACTION_VIEW intent that carries the whole list as a playlist.
 */
package com.galnolor.fileexplorer.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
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
import com.galnolor.fileexplorer.model.Icons;
import com.galnolor.fileexplorer.utils.AppUtil;
import com.galnolor.fileexplorer.utils.CommonUtils;
import com.galnolor.fileexplorer.video.VideoGridAdapter2;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideosFragment extends TabBaseFragment {

    @BindView(R.id.list_view)
    GridView mGv;
    @BindView(R.id.no_file_view)
    View noFileView;

    /**
     * Created on the first updateUI pass; getCount reports 0 until then.
     */
    private VideoGridAdapter2 mGridAdapter;

    /**
     * Assigned from a pool thread and null until the first query ends.
     */
    public ArrayList<String> localVideos;//from local sdcard
    /**
     * Refilled in place by refreshAfterUsbScanComplete.
     */
    public ArrayList<String> usbVideos = new ArrayList<>();//from usb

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
                loadVideos();
                loadComplete = true;
                refreshAfterUsbScanComplete(null);
            }
        }, loadDelay);
    }

    /**
     * Does nothing before becomePrimary has set loaded.
     */
    public void loadVideos() {
        if (!loaded)
            return;

        final Runnable task = new Runnable() {
            @Override
            public void run() {
                // Checked on the pool thread, so a fragment detached while the task was queued
                // runs no query.
                if (!isAdded())
                    return;
                localVideos = listVideoFromDB();
                updateUI();
            }
        };
        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
    }

    /**
     * Ignored until the first load has run. With no scanner, the previous USB list is kept, and
     * the grid is refreshed either way.
     */
    public void refreshAfterUsbScanComplete(String currentPath) {
        if (!loadComplete)
            return;
        if (UsbReceiver.mScanner != null) {
            usbVideos.clear();
            usbVideos.addAll(UsbReceiver.mScanner.videoList);
        }
        updateUI();
    }

    @Override
    public void refreshMediaList() {
        if (!loadComplete)
            return;
        loadVideos();
    }

    /**
     * Posting to mGv lets this be called from the pool thread. With 1 USB and 4 local videos,
     * position 0 is the USB one and 1–4 are local.
     */
    public void updateUI() {
        mGv.post(new Runnable() {
            @Override
            public void run() {
                List<String> videos = new ArrayList<>();
                if (usbVideos != null)
                    videos.addAll(usbVideos);
                if (localVideos != null)
                    videos.addAll(localVideos);
                if (mGridAdapter == null) {
                    mGridAdapter = new VideoGridAdapter2(getContext());
                    mGv.setAdapter(mGridAdapter);
                }
                mGridAdapter.setItems(videos);
                // Runs after setItems. An empty merged list shows noFileView and hides the grid;
                // otherwise the reverse.
                mGv.post(new Runnable() {
                    @Override
                    public void run() {
                        if (videos == null || videos.size() == 0) {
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
        return R.layout.fragment_video;
    }

    @Override
    public boolean responseDpadDown() {
        if (loadComplete && mGridAdapter != null) {
            return getCount() > 0;
        }
        return super.responseDpadDown();
    }

    /**
     * Returns an empty list with no context or a null cursor. Any non-null path not on USB is
     * kept, with no existence or size check.
     */
    ArrayList<String> listVideoFromDB() {
        ArrayList<String> list = new ArrayList<>();
        if (getContext() == null)
            return list;
        String[] projection = {MediaStore.Video.Media.DATA};

        Cursor cursor = getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (cursor == null)
            return list;

        // An empty cursor skips the loop, since moveToFirst would fail.
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                if (path != null) {
                    if (!CommonUtils.fromUSB(path)){
                        list.add(path);
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

    /**
     * Positions at or past getCount are ignored, and a file that fails Icons.isValidFile gets a
     * toast.
     */
    private void openVideoPlayer(int pos) {
        if (pos >= getCount())
            return;

        String path = mGridAdapter.getItem(pos);
        if (!Icons.isValidFile(new File(path))) {
            Toast.makeText(getActivity(), R.string.file_invalid, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(AppUtil.getFileUriString(path));
        intent.setDataAndType(uri, "video/*");
        // The player gets the adapter's whole list and the chosen index; the cast needs the list
        // to be an ArrayList.
        intent.putExtra("playList", (ArrayList<String>) mGridAdapter.items);
        intent.putExtra("selected", pos);
        // With no activity matching the intent, nothing opens and no message is shown.
        if (getActivity().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            startActivity(intent);
        }
    }

    private void initGv() {
        mGv.setSmoothScrollbarEnabled(false);
        mGv.setHorizontalScrollBarEnabled(false);
        mGv.setVerticalScrollBarEnabled(false);
        // Kept as one instance so a new fling can cancel a resume that is still pending.
        final Runnable resumFresco = new Runnable() {
            @Override
            public void run() {
                Fresco.getImagePipeline().resume();
            }
        };
        mGv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Fresco loading pauses during a fling and resumes 400 ms after the state changes,
                // unless another fling comes first.
                if (scrollState == SCROLL_STATE_FLING) {
                    Fresco.getImagePipeline().pause();
                    mGv.removeCallbacks(resumFresco);
                } else {
                    mGv.postDelayed(resumFresco, 400);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        mGv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Ignored unless the grid has focus. Every position, including the first row,
                // scrolls to 200 px from the top over scrollDuration.
                if (!mGv.isFocused())
                    return;
                mGv.smoothScrollToPositionFromTop(position, 200, scrollDuration);
                if (view != null)
                    view.setActivated(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openVideoPlayer(position);
            }
        });

        mGv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The selected cell shows as activated only while the grid lacks focus, so the
                // selection stays marked after focus leaves.
                if (mGv.getSelectedView() == null)
                    return;
                if (hasFocus)
                    mGv.getSelectedView().setActivated(false);
                else
                    mGv.getSelectedView().setActivated(true);
            }
        });

        // Children never take focus, and the grid itself cannot be focused until 200 ms after
        // setup.
        mGv.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mGv.setFocusable(false);
        mGv.postDelayed(new Runnable() {
            @Override
            public void run() {
                mGv.setFocusable(true);
            }
        }, 200);
    }

    @Override
    public boolean needKeyEventControl() {
        // More than 36 items turns the control on: 37 gives true, 36 gives false.
        return getCount() > 36;
    }

    public int getCount() {
        if (mGridAdapter != null) {
            return mGridAdapter.getCount();
        }
        return 0;
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        boolean control = (mGv.getVisibility() == View.VISIBLE && getCount() > 1);
        if (control && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            int targetPosition = mGv.getSelectedItemPosition() - 1;
            if (targetPosition >= 0) {
                mGv.setSelection(targetPosition);
            }
            return true;
        } else if (control && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            int targetPosition = mGv.getSelectedItemPosition() + 1;
            if (targetPosition < getCount()) {
                mGv.setSelection(targetPosition);
            }
            return true;
        }
        return super.onKeyDown(keyCode);

    }
}
