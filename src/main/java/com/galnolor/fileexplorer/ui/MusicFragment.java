/*
 * Lists music files for one tab: paths of MediaStore audio marked as music outside USB storage,
 * followed by the USB scanner's music list. The first becomePrimary schedules, after loadDelay,
 * the list setup, a background MediaStore query and a merge of the USB list; later USB scans
 * refresh only the USB part. Both halves are combined in updateUI on the list's UI thread, which
 * also creates the adapter once and shows the empty view when nothing is found. Clicking an entry
 * opens it with an audio viewer.
 */
package com.galnolor.fileexplorer.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;

import com.galnolor.fileexplorer.R;
import com.galnolor.fileexplorer.UsbReceiver;
import com.galnolor.fileexplorer.adapter.BaseListAdapter;
import com.galnolor.fileexplorer.adapter.MusicAdapter;
import com.galnolor.fileexplorer.model.Icons;
import com.galnolor.fileexplorer.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicFragment extends TabBaseFragment implements BaseListAdapter.OnItemClickListener {

    @BindView(R.id.list_view) RecyclerView mRecyclerView;
    @BindView(R.id.no_file_view) View noFileView;

    /**
     * Replaced as a whole by each MediaStore query on a pool thread, then read inside the task
     * that updateUI posts.
     */
    public ArrayList<String> localMusics;
    public ArrayList<String> usbMusics = new ArrayList<String>();

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override public void becomePrimary(int id) {
        super.becomePrimary(id);
        // loaded makes this run only once, so the item decoration isn't added twice.
        if (loaded) return;
        loaded = true;
        UsbReceiver.handler.postDelayed(new Runnable() {
            @Override public void run() {
                initRecyclerView();
                loadMusics();
                // Set before the refresh below, which returns early while loadComplete is false.
                loadComplete = true;
                refreshAfterUsbScanComplete(null);
            }
        }, loadDelay);
    }

    public void loadMusics() {
        // Does nothing until the first becomePrimary has set loaded; the query runs off the UI
        // thread.
        if (!loaded) return;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override public void run() {
                localMusics = listMusicFromDB();
                updateUI();
            }
        });
    }

    @Override public void refreshAfterUsbScanComplete(String path) {
        if (!loadComplete) return;
        // The scanner's list is copied, so its later changes show only on the next refresh;
        // without a scanner, the previous USB entries stay.
        if (UsbReceiver.mScanner != null) {
            usbMusics.clear();
            usbMusics.addAll(UsbReceiver.mScanner.musicList);
        }
        updateUI();
    }

    @Override public boolean responseDpadDown() {
        // Before loading ends, or with no adapter, the base class decides; afterwards the key is
        // taken only when there is at least one item.
        if (!loadComplete || mAdapter == null) return super.responseDpadDown();
        return mAdapter.getItemCount() > 0;
    }

    public void updateUI() {
        mRecyclerView.post(new Runnable() {
            @Override public void run() {
                // Example: 3 MediaStore paths and 2 USB paths give 5 items, local first; with
                // none, the no-file view replaces the list.
                final List<String> musics = new ArrayList<String>();
                if (localMusics != null) musics.addAll(localMusics);
                if (usbMusics != null) musics.addAll(usbMusics);
                // The adapter is made on the first update and reused after that.
                if (mAdapter == null) {
                    mAdapter = new MusicAdapter(getContext());
                    mAdapter.setOnItemClickListener(MusicFragment.this);
                    mRecyclerView.setAdapter(mAdapter);
                }
                mAdapter.setItems(musics);
                // Visibility is switched in a second post, after the adapter has its new items.
                mRecyclerView.post(new Runnable() {
                    @Override public void run() {
                        if (musics == null || musics.size() == 0) {
                            noFileView.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                        } else {
                            noFileView.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    ArrayList<String> listMusicFromDB() {
        ArrayList<String> list = new ArrayList<>();
        // Returns an empty list when the fragment has no context, as when it isn't attached.
        if (getContext() == null) return list;
        // Only the file path column is read.
        String[] projection = {MediaStore.Audio.AudioColumns.DATA};
        // Only rows whose is_music column is non-zero are returned.
        Cursor cursor = getContext().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, "is_music != 0", null, null);
        if (cursor == null) return list;
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                // USB paths are skipped here, so USB files come only from the scanner list.
                if (path != null && !CommonUtils.fromUSB(path)) list.add(path);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * 初始化
     */
    private void initRecyclerView() {
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(9));
    }

    class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adds space pixels above every item except the first, for example 9 between rows as
            // set in initRecyclerView.
            if (parent.getChildAdapterPosition(view) != 0) outRect.top = space;
        }
    }

    @Override public void onClickItem(int position, Object data, View v) {
        String path = (String) data;
        File file = new File(path);
        // Invalid files get a toast. Valid ones open only if the path is non-empty and the file
        // exists; otherwise nothing happens.
        if (!Icons.isValidFile(file)) {
            Toast.makeText(getActivity(), R.string.file_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        if (path != null && path.length() > 0 && file.exists()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "audio/*");
            startActivity(intent);
        }
    }

    @Override protected int getLayout() {
        return R.layout.fragment_music;
    }
}
