/*
 * becomePrimary starts loading once: after loadDelay it sets up the list, queries the media
 * database on a pool thread and copies the USB scanner's APK list. The two sources live in
 * separate fields and are merged only in updateUI, which runs on the UI thread and swaps between
 * the list and the empty view. The base class's loaded and loadComplete flags gate loadApks and
 * refreshAfterUsbScanComplete, so neither acts before the first load has begun.
 */
package com.galnolor.fileexplorer.ui;

import android.database.Cursor;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.galnolor.fileexplorer.R;
import com.galnolor.fileexplorer.UsbReceiver;
import com.galnolor.fileexplorer.adapter.ApkAdapter;
import com.galnolor.fileexplorer.adapter.BaseListAdapter;
import com.galnolor.fileexplorer.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one list: APK files the media database knows, not on USB, first, then the USB scanner's
 * APK list. Selecting a row opens the install dialog for that file.
 */
public class ApkFragment extends TabBaseFragment implements BaseListAdapter.OnItemClickListener {

    @BindView(R.id.list_view) RecyclerView mRecyclerView;
    @BindView(R.id.no_file_view) View noFileView;

    public ArrayList<String> localApks;
    public ArrayList<String> usbApks = new ArrayList<String>();

    private InstallApkDialog installApkDialog;

    @Override public void becomePrimary(int id) {
        super.becomePrimary(id);
        // Loads only on the first becomePrimary, like the music tab.
        if (loaded) return;
        loaded = true;
        // The handler post delays the work by loadDelay ms. loadComplete is set before the refresh
        // call because that call returns at once while it is false.
        UsbReceiver.handler.postDelayed(new Runnable() {
            @Override public void run() {
                initRecyclerView();
                loadApks();
                loadComplete = true;
                // The path argument is not read; the whole scanner list is copied each time.
                refreshAfterUsbScanComplete(null);
            }
        }, loadDelay);
    }

    public void loadApks() {
        // A call made before the first becomePrimary does nothing, and the later load picks the
        // files up.
        if (!loaded) return;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override public void run() {
                // The query runs off the UI thread, and updateUI posts the merge back to it.
                localApks = listApkFromDB();
                updateUI();
            }
        });
    }

    @Override public void refreshAfterUsbScanComplete(String path) {
        if (!loadComplete) return;
        if (UsbReceiver.mScanner != null) {
            // The list is cleared and refilled in place, so usbApks stays the same object. When
            // the scanner is null, the last USB list is kept.
            usbApks.clear();
            usbApks.addAll(UsbReceiver.mScanner.apkList);
        }
        updateUI();
    }

    @Override public boolean responseDpadDown() {
        // Until loading ends the base class answers. After that, true is returned only when the
        // adapter has at least one row.
        if (!loadComplete || mAdapter == null) return super.responseDpadDown();
        return mAdapter.getItemCount() > 0;
    }

    public void updateUI() {
        mRecyclerView.post(new Runnable() {
            @Override public void run() {
                // A new list each pass, local paths first, so the adapter never holds either
                // field's list.
                final List<String> apks = new ArrayList<String>();
                if (localApks != null) apks.addAll(localApks);
                if (usbApks != null) apks.addAll(usbApks);
                if (mAdapter == null) {
                    mAdapter = new ApkAdapter(getContext());
                    mAdapter.setOnItemClickListener(ApkFragment.this);
                    mRecyclerView.setAdapter(mAdapter);
                }
                mAdapter.setItems(apks);
                // Visibility is switched in a second post, after the adapter has received the new
                // items. An empty merge shows noFileView instead of the list.
                mRecyclerView.post(new Runnable() {
                    @Override public void run() {
                        if (apks.size() == 0) {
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

    /**
     * APK paths from the media database's files table; USB paths are skipped because usbApks
     * supplies them.
     */
    ArrayList<String> listApkFromDB() {
        ArrayList<String> list = new ArrayList<>();
        // A detached fragment has no context, so an empty list is returned.
        if (getContext() == null) return list;
        String[] projection = {MediaStore.Files.FileColumns.DATA};
        // Only the DATA column is fetched, for rows whose path ends in .apk.
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                projection, MediaStore.Files.FileColumns.DATA + " LIKE ?", new String[]{"%.apk"}, null);
        if (cursor == null) return list;
        // moveToFirst guards the do-while, which reads a row before it moves on.
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                if (path != null && !CommonUtils.fromUSB(path)) list.add(path);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    private void initRecyclerView() {
        // 9 px between rows, as on the music tab.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // getChildAdapterPosition is 0 for the first row, so the gap appears only between
                // rows, never above the list.
                if (parent.getChildAdapterPosition(view) != 0) outRect.top = 9;
            }
        });
    }

    @Override public void onClickItem(int position, Object data, View v) {
        String path = (String) data;
        if (TextUtils.isEmpty(path) || getActivity() == null) return;
        // The dialog is created on the first click and reused for later ones.
        if (installApkDialog == null) installApkDialog = new InstallApkDialog(getActivity());
        installApkDialog.addNotificationToWindow(path);
    }

    @Override protected int getLayout() {
        // Reuses the music tab's layout, which must contain list_view and no_file_view for the
        // binding.
        return R.layout.fragment_music;
    }
}
