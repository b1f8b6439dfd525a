/*
 * Shows a grid of storage entries, made up of a local entry and one entry per USB device, and
 * after an entry is picked shows a file list for a directory that is read on a background thread.
 * The field path holds the current location: DEVICES_PATH while the grid is shown, otherwise the
 * directory being listed. loadList stops any earlier LoadFiles through its loading flag and runs a
 * new one on AsyncTask.THREAD_POOL_EXECUTOR. That task posts its sorted names through
 * UsbReceiver.handler to createViews. goBack climbs directories or returns to the grid, and
 * recordLastPosition and lastDevicePosition restore focus on the way back. The right or menu key
 * opens a delete popup for items under HOME_PATH and a copy popup for plain files elsewhere.
 */
package com.galnolor.fileexplorer.ui;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.galnolor.base.log.MLog;
import com.galnolor.fileexplorer.MainActivity;
import com.galnolor.fileexplorer.R;
import com.galnolor.fileexplorer.UsbReceiver;
import com.galnolor.fileexplorer.adapter.BaseListAdapter;
import com.galnolor.fileexplorer.adapter.DevicesAdapter;
import com.galnolor.fileexplorer.adapter.FileListAdapter;
import com.galnolor.fileexplorer.filesystem.FileUtil;
import com.galnolor.fileexplorer.model.Layoutelements;
import com.galnolor.fileexplorer.utils.Futils;
import com.galnolor.fileexplorer.utils.OpenMode;
import com.galnolor.fileexplorer.view.FileCopyOperationView;
import com.galnolor.fileexplorer.view.FileOperationView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class DeviceFragment extends TabBaseFragment{

    /**
     * Root of the local entry. Paths under it show the local label in place of this prefix, and
     * only they can be deleted (see canDelete).
     */
    private static final String HOME_PATH = "/storage/emulated/0";
    /**
     * Not a filesystem path but a marker stored in path while the device grid is shown;
     * refreshFileList, loadDevicesList and goBack compare against it.
     */
    private static final String DEVICES_PATH = "devices/";


    private String path;
    private OpenMode openMode;
    /**
     * Latest listing task. It is only ever stopped by clearing its loading flag; a replaced task
     * keeps running but its result is dropped.
     */
    private LoadFiles loader;
    private FileListAdapter fileListAdapter;
    private Futils futils;

    /**
     * Rebuilt in place by initDevicesData, so the adapter keeps receiving the same list instance;
     * index 0 is the local entry and the USB entries follow.
     */
    private ArrayList<Layoutelements> DEVICE_ELEMENTS; //设备页面的列表数据源
    @BindView(R.id.device_recycler_view)
    RecyclerView deviceRecyclerView;
    @BindView(R.id.progress_container)
    View progressContainer;
    @BindView(R.id.list_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.no_file_view)
    View noFileView;

    @BindView(R.id.file_path_text_view)
    TextView filePathTextView;
    @BindView(R.id.image_view_file_type)
    ImageView fileTypeImageView;

    /**
     * USB device name mapped to its path; the values are used to tell whether path is the root of
     * a device.
     */
    private HashMap<String, String> usbDeviceList;
    /**
     * Grid position of the device last opened, refocused when the grid is rebuilt with back set to
     * true.
     */
    private int lastDevicePosition = 0;
    /**
     * Directory path mapped to the item position clicked inside it. It is written on click, then
     * read and removed when the directory is listed again with back set to true.
     */
    private HashMap<String, Integer> recordLastPosition = new HashMap<>();
    PopupWindow popupWindow;
    FileOperationView fileOperationView;

    PopupWindow popupCopyWindow;
    FileCopyOperationView fileCopyView;
    /**
     * Each flag turns true on the first MENU key-up its popup view dispatches. A later MENU key-up
     * while that popup shows dismisses it, and dismissing resets the flag.
     */
    private boolean showPop = false;
    private boolean showCopyPop = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = DEVICES_PATH;
        // Snapshot read by initDevicesData; refreshDeviceList replaces it when devices change.
        usbDeviceList = Futils.getUsbDevicesList();
        UsbReceiver.scanWhenNoData();
    }

    /**
     * Created lazily on first use; it serves openFile and canGoBack.
     */
    public Futils getFutils(){
        if (futils == null){
            futils = new Futils();
        }
        return futils;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        openMode = OpenMode.FILE;
        // Both recycler views need their layout managers and decorations before loadDevicesList
        // hands the grid its adapter and items.
        initDeviceRecyclerView();
        initRecyclerView();
        loadDevicesList(false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the foreground cancels any copy the copy popup has running.
        if (fileCopyView != null){
            fileCopyView.cancelCopy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A listing still running must not deliver to views that are gone; a new view lists anew.
        stopLoadFiles();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_devices;
    }

    private void initDeviceRecyclerView() {
        // Five columns; the decoration adds 20 pixels above and to the left of each cell.
        deviceRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        deviceRecyclerView.setItemAnimator(new DefaultItemAnimator());
        deviceRecyclerView.addItemDecoration(new SpaceItemDecoration(20));
    }

    private void initRecyclerView() {
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(9));
        mRecyclerView.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                // getFocusedChild returns the direct child that holds focus, so this matches only
                // when a list item view itself has just gained focus.
                if (mRecyclerView.getFocusedChild() == newFocus){
                    //焦点落在文件列表的条目上，根据当前条目决定是否显示菜单提示
                    toggleMenuTip(needResponseToMenu());
                }else{
                    //如果获得焦点的不是文件列表可能是设备列表，可能是设置菜单，无论是哪个菜单，都给menuTip隐藏掉
                    toggleMenuTip(false);
                }
            }
        });
    }

    //加载所有的设备列表
    private void loadDevicesList(boolean backFromFileList){
        // Stopping first keeps a late listing result from switching the screen back to a file list
        // after the grid is shown.
        stopLoadFiles();
        path = DEVICES_PATH;
        initDevicesData();
        createDeviceListView(DEVICE_ELEMENTS, backFromFileList);
    }

    /**
     * 初始化设备列表数据
     */
    private void initDevicesData(){
        // Reused rather than replaced so the grid adapter and this list stay the same object.
        if (DEVICE_ELEMENTS == null){
            DEVICE_ELEMENTS = new ArrayList<>();
        }else{
            DEVICE_ELEMENTS.clear();
        }
        //添加local本地文件的入口
        BitmapDrawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_grid_folder_new));
        // The local entry is always added first, so a lastDevicePosition of 0 refers to it.
        Layoutelements element = new Layoutelements(drawable, getString(R.string.local), HOME_PATH,
                "rwx", "", "", 0, false, "", true);
        DEVICE_ELEMENTS.add(element);

        //usb列表
        BitmapDrawable usbDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_device_usb));
        for (int i = 0; i < usbDeviceList.size(); i++){
            // keySet().toArray() is rebuilt on every pass; the order follows the HashMap's
            // iteration order, which is unspecified.
            String usbName = (String)(usbDeviceList.keySet().toArray()[i]);
            Layoutelements usbElement = new Layoutelements(usbDrawable, usbName, usbDeviceList.get(usbName),
                    "rwx", "", "", 0, false, "", true);
            DEVICE_ELEMENTS.add(usbElement);
        }
    }

    @Override
    public boolean responseDpadDown() {
        if ((path != null && path.equals(HOME_PATH)) || (usbDeviceList != null && usbDeviceList.values().contains(path))){
            return super.responseDpadDown();
        }
        if (fileListAdapter == null){
            return super.responseDpadDown();
        }
        return fileListAdapter.getItemCount() > 0;
    }

    public void refreshFileList(){
        // The grid has no directory to relist. A relist uses back=false, so focus goes to the list
        // and not to a remembered item.
        if(path.equals(DEVICES_PATH))
            return;
        loadList(path, false);
    }

    public void loadList(String path, boolean back){
        this.path = path;
        String displayPath = path;
        // Label example: "/storage/emulated/0/Music" becomes the local label followed by "/Music",
        // and "/storage/usb1/a" becomes "/usb1/a"; any other path is shown unchanged.
        if (path.startsWith(HOME_PATH)){
            displayPath = path.replaceFirst(HOME_PATH, getString(R.string.local));
        }else if (path.startsWith("/storage")){
            displayPath = path.replaceFirst("/storage", "");
        }
        filePathTextView.setText(displayPath);
        progressContainer.setVisibility(View.VISIBLE);
        // Focus sits on the progress container while loading; createViews moves it to the list or
        // to a remembered item.
        progressContainer.requestFocus();
        noFileView.setVisibility(View.GONE);
        if (fileListAdapter != null){
            // Old entries are cleared at once so they can't be clicked while the new directory
            // loads.
            fileListAdapter.setItems(new ArrayList<String>(), null);
        }

        stopLoadFiles();
        // The previous task was stopped just above, so only this loader's result can reach
        // createViews.
        loader = new LoadFiles(path, back);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(loader);
    }

    public void stopLoadFiles(){
        if (loader != null){
            loader.loading = false;
        }
    }

    /**
     * Lists one directory off the UI thread; loading is cleared by stopLoadFiles to abandon the
     * work and drop the result.
     */
    class LoadFiles implements Runnable{
        public boolean loading = true;
        private String path;
        private boolean back;

        public LoadFiles(String path, boolean back){
            this.path = path;
            this.back = back;
        }


        @Override
        public void run() {
            final File f = new File(path);
            final List<String> files = new ArrayList<>();
            // A missing path or a non-directory leaves files empty, so createViews shows the
            // no-file view.
            if (f.exists() && f.isDirectory()) {
                String[] displayListNames = f.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        // Once stopped, every remaining name is rejected so the listing finishes
                        // quickly with nothing kept.
                        if (!loading){
                            return false;
                        }
                        File temp = new File(dir, filename);
                        // Hidden entries are left out, as is anything that is neither a regular
                        // file nor a directory.
                        return temp.exists() && !temp.isHidden() && (temp.isFile() || temp.isDirectory());
                    }
                });
                // File.list returns null when the directory can't be read; the list then stays
                // empty.
                if (displayListNames != null){
                    for (int i = 0; i < displayListNames.length; i++) {
                        if (displayListNames[i] != null)
                            files.add(displayListNames[i]);
                    }
                }

                if (loading){
                    try{
                        // Orders by FileUtil.getFileTypeValue ascending, then by case-sensitive
                        // name. For example, type values 1 and 3 give -2, so the first sorts
                        // ahead. With equal types "A.txt" sorts before "b.txt", and "B" before
                        // "a", since capital letters compare lower.
                        Collections.sort(files, new Comparator<String>() {
                                    @Override
                                    public int compare(final String fileName1, final String fileName2) {
                                        // After a stop every comparison returns 0. Mixed with
                                        // earlier real results this breaks comparator consistency,
                                        // so the sort may throw IllegalArgumentException, which
                                        // the catch below absorbs, leaving the order partial.
                                        if (!loading){
                                            return 0;
                                        }
                                        File file1 = new File(f, fileName1);
                                        File file2 = new File(f, fileName2);
                                        int typeValue1 = FileUtil.getFileTypeValue(file1);
                                        int typeValue2 = FileUtil.getFileTypeValue(file2);
                                        if (typeValue1 != typeValue2)
                                            return typeValue1 - typeValue2;
                                        else
                                            return file1.getName().compareTo(file2.getName());
                                    }
                                }
                        );
                    }catch (IllegalArgumentException e){
                        e.printStackTrace();
                    }
                }
            }
            UsbReceiver.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the post runs, so a task stopped while its result waited
                    // in the queue changes nothing.
                    if (loading){
                        createViews(files, back, path);
                    }
                }
            });
        }
    }

    /**
     * Shows the grid and hides the file views. The focused view is captured before the items
     * change, so the focus decision below reflects the state before the refresh.
     */
    private void createDeviceListView(ArrayList<Layoutelements> deviceElements, boolean back){
        View focusView = deviceRecyclerView.findFocus();
        if (deviceElements != null){
            // Reached only through loadDevicesList, whose list always holds the local entry.
            if (deviceElements.size() == 0){
                noFileView.setVisibility(View.VISIBLE);
                deviceRecyclerView.setVisibility(View.GONE);
                fileTypeImageView.setVisibility(View.GONE);
                filePathTextView.setVisibility(View.GONE);
                hideFileListView();
            } else{
                noFileView.setVisibility(View.GONE);
                deviceRecyclerView.setVisibility(View.VISIBLE);
                fileTypeImageView.setVisibility(View.GONE);
                filePathTextView.setVisibility(View.GONE);
                hideFileListView();
            }
            // Created once and reused; later calls only replace its items.
            if (mAdapter == null){
                mAdapter = new DevicesAdapter(getContext());
                mAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
                    @Override
                    public void onClickItem(int position, Object o, View view) {
                        onDeviceItemClick(position, o, view);
                    }
                });
                deviceRecyclerView.setAdapter(mAdapter);
            }

            mAdapter.setItems(DEVICE_ELEMENTS);

            if (back){
                // Posted so the focus request runs after the new items are laid out. A position
                // that is not laid out yields a null holder and focus is left alone.
                deviceRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        RecyclerView.ViewHolder holder = deviceRecyclerView.findViewHolderForAdapterPosition(lastDevicePosition);
                        if (holder != null){
                            holder.itemView.requestFocus();
                        }
                    }
                });
            }else{
                // On a refresh, for example after a USB change, focus is pulled to the first entry
                // only when the grid held focus before.
                if (focusView != null){
                    deviceRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            RecyclerView.ViewHolder holder = deviceRecyclerView.findViewHolderForAdapterPosition(0);
                            if (holder != null){
                                holder.itemView.requestFocus();
                            }
                        }
                    });
                }
            }
        }
    }

    void hideFileListView(){
        mRecyclerView.setVisibility(View.GONE);
        progressContainer.setVisibility(View.GONE);
    }

    /**
     * Applies a finished listing. It shows the no-file view for an empty directory and the list
     * otherwise, with the path label visible in both cases.
     */
    public void createViews(List<String> files, boolean back, String path){
        this.path = path;
        String displayPath = path;
        if (path.startsWith(HOME_PATH)){
            displayPath = path.replaceFirst(HOME_PATH, getString(R.string.local));
        }else if (path.startsWith("/storage")){
            displayPath = path.replaceFirst("/storage", "");
        }
        filePathTextView.setText(displayPath);
        if (files != null){
            if (files.size() == 0){
                noFileView.setVisibility(View.VISIBLE);
                hideFileListView();
                fileTypeImageView.setVisibility(View.VISIBLE);
                filePathTextView.setVisibility(View.VISIBLE);
                deviceRecyclerView.setVisibility(View.GONE);
            } else{
                noFileView.setVisibility(View.GONE);
                deviceRecyclerView.setVisibility(View.GONE);
                fileTypeImageView.setVisibility(View.VISIBLE);
                filePathTextView.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
            // Created once and reused; every later listing only replaces its items.
            if (fileListAdapter == null){
                fileListAdapter = new FileListAdapter(getContext());
                fileListAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
                    @Override
                    public void onClickItem(int position, Object o, View view) {
                        onFileItemClick(position, o, view);
                    }
                });
                mRecyclerView.setAdapter(fileListAdapter);
            }
            fileListAdapter.setItems(files, new File(path));
            if (back){
                // Example: after clicking item 4 in "/storage/emulated/0" and opening that folder,
                // going back lists the parent with back=true. The entry 4 is found, removed,
                // scrolled to, and then focused. With no entry, position 0 is used.
                Integer last = recordLastPosition.get(path);
                int lastRecord = 0;
                if (last != null)
                    lastRecord = last.intValue();
                recordLastPosition.remove(path);
                // Scrolling first lets the posted lookup find a laid-out holder; progress is
                // hidden only after that focus attempt.
                mRecyclerView.scrollToPosition(lastRecord);
                final int lastPosition = lastRecord;
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(lastPosition);
                        if (holder != null){
                            holder.itemView.requestFocus();
                        }
                        progressContainer.setVisibility(View.GONE);
                    }
                });
            }else{
                // When moving forward the list itself takes focus and progress hides at once.
                mRecyclerView.requestFocus();
                progressContainer.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Opens a device entry. Its path is the symlink when there is one, else the description; its
     * position is kept for the return to the grid.
     */
    private void onDeviceItemClick(int position, Object o, View view){
        Layoutelements element = DEVICE_ELEMENTS.get(position);
        String itemPath;
        if (element.hasSymlink()) {
            itemPath = element.getSymlink();
        } else {
            itemPath = element.getDesc();
        }
        MLog.i(TAG, "onItemClick, path = " + itemPath);
        lastDevicePosition = position;
        loadList(itemPath, false);
        // The file views are shown right away, while the listing from loadList is still running.
        deviceRecyclerView.setVisibility(View.GONE);
        fileTypeImageView.setVisibility(View.VISIBLE);
        filePathTextView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }


    private void onFileItemClick(int position, Object o, View view){
        // Positions outside the adapter's range, such as RecyclerView.NO_POSITION, are ignored.
        if (position < 0 || position >= fileListAdapter.getItemCount()){
            return;
        }
        // Recorded under the current directory before loadList changes path, so going back can
        // find it.
        recordLastPosition.put(path, position);
        String itemPath = fileListAdapter.getItem(position);
        if (itemPath == null){
            return;
        }
        MLog.i(TAG, "onItemClick, path = " + itemPath);
        File file = new File(itemPath);
        if (file.isDirectory()) {
            loadList(itemPath, false);
        } else {
            // Anything that is not a directory is handed to Futils.openFile with the hosting
            // MainActivity.
            getFutils().openFile(file, (MainActivity)getActivity());
        }
    }


    /**
     * Returns false only when the fragment is detached, and true after handling otherwise.
     * fromTitle, or an empty list, means step back one level; otherwise the activity exits. On the
     * grid, fromTitle moves focus to the tab layout instead.
     */
    public boolean goBack(boolean fromTitle){

        if (getContext() == null){
            return false;
        }
        // Any listing still pending is dropped first so it can't overwrite whatever this method
        // shows.
        stopLoadFiles();
        if (DEVICES_PATH.equals(path)){
            if (fromTitle){
                getMainActivity().tabLayout.requestFocus();
            }else{
                getMainActivity().exit();
            }
        }else if ((path != null && path.equals(HOME_PATH)) || (usbDeviceList != null && usbDeviceList.values().contains(path))){
            //显示磁盘列表
            if ((fileListAdapter != null && fileListAdapter.getItemCount() == 0) || fromTitle){
                // back=true makes the grid refocus the device that was opened.
                loadDevicesList(true);
                deviceRecyclerView.setVisibility(View.VISIBLE);
                fileTypeImageView.setVisibility(View.GONE);
                filePathTextView.setVisibility(View.GONE);
                noFileView.setVisibility(View.GONE);
                hideFileListView();
            }else{
                getMainActivity().exit();
            }
        }else if (getFutils().canGoBack(path)){
            //返回上一级目录
            if (fromTitle || (fileListAdapter != null && fileListAdapter.getItemCount() == 0)){
                // Listed with back=true so createViews restores the item that was clicked to enter
                // this directory.
                loadList(new File(path).getParent(), true);
            }else{
                getMainActivity().exit();
            }
        }else{
            getMainActivity().exit();
        }
        return true;
    }

    private MainActivity getMainActivity(){
        return (MainActivity)getActivity();
    }

    /**
     * isAdd rereads the devices and counts it as a change only when the set of names differs, so a
     * changed path under the same name is not counted. A removal clears every device. The map is
     * always updated, but the grid is rebuilt only when path is not under HOME_PATH.
     */
    public void refreshDeviceList(boolean isAdd){
        boolean devicesChanged = false;
        if (isAdd){
            HashMap<String, String> temp = Futils.getUsbDevicesList();
            if (temp.keySet().equals(usbDeviceList.keySet())){
                devicesChanged = false;
            }else{
                devicesChanged = true;
            }
            usbDeviceList = temp;
        }else{
            usbDeviceList = new HashMap<>();
            devicesChanged = true;
        }
        if (path != null && path.startsWith(HOME_PATH)){
            return;
        }

        // Inside a USB directory, a change replaces the file list with the grid.
        if(devicesChanged)
            loadDevicesList(false);
    }


    @Override
    public void refreshMediaList(){

    }

    @Override
    public void onIn() {
        if (deviceRecyclerView == null){
            return;
        }
        if (deviceRecyclerView.getVisibility() == View.VISIBLE){
            if (mAdapter != null){
                mAdapter.onIn();
            }
        }else{
            if (fileListAdapter != null){
                fileListAdapter.onIn();
            }
        }
    }


    @Override
    public void onMenuClicked() {
        // A menu click is handled exactly like a MENU key-up.
        targetKeyCodeDidTouchUp(KeyEvent.KEYCODE_MENU);
    }

    @Override
    public void becomePrimary(int tabPosition) {
        super.becomePrimary(tabPosition);
        // Taking the primary tab updates the menu tip for whatever currently has focus.
        toggleMenuTip(needResponseToMenu());
    }


    public boolean needResponseToMenu(){
        return canDelete() || canCopy();
    }


    public boolean canDelete(){
        // True only when an item of the visible file list has focus and path is under HOME_PATH.
        return !TextUtils.isEmpty(path) && path.startsWith(HOME_PATH) && mRecyclerView!=null && mRecyclerView.getVisibility() == View.VISIBLE
                && mRecyclerView.getFocusedChild() != null;
    }

    public boolean canCopy(){
        // Mirrors canDelete for paths outside HOME_PATH, which include USB directories; the grid
        // never counts because hideFileListView hides the list there.
        boolean focusedOutsideHome = !TextUtils.isEmpty(path) && !path.startsWith(HOME_PATH) && mRecyclerView!=null && mRecyclerView.getVisibility() == View.VISIBLE
                && mRecyclerView.getFocusedChild() != null;
        if (focusedOutsideHome){
            int position = mRecyclerView.getChildAdapterPosition(mRecyclerView.getFocusedChild());
            String itemPath = fileListAdapter.getItem(position);
            //不处理文件夹相关
            return new File(itemPath).isFile();
        }
        return focusedOutsideHome;
    }


    /**
     *
     * @param filePath
     * @param pos 文件在列表中的位置
     */
    public void showPopwindow(String filePath, final int pos){

        if (fileOperationView == null){
            fileOperationView = new FileOperationView(getContext()){
                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {
                    // Keys are acted on at ACTION_UP, and the event is still passed on to the view
                    // afterwards.
                    if (event.getAction() == KeyEvent.ACTION_UP){
                        switch (event.getKeyCode()){
                            case KeyEvent.KEYCODE_BACK:
                                if (popupWindow != null && popupWindow.isShowing()){
                                    popupWindow.dismiss();
                                }
                                break;
                            case KeyEvent.KEYCODE_MENU:
                                if (popupWindow != null && popupWindow.isShowing() && showPop){
                                    popupWindow.dismiss();
                                }else{
                                    showPop = true;
                                }
                                break;
                        }
                    }
                    return super.dispatchKeyEvent(event);
                }
            };
        }

        if (popupWindow == null){
            // The last argument makes the popup focusable so its view receives the key events
            // handled above.
            popupWindow = new PopupWindow(fileOperationView, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, true);

            ColorDrawable dw = new ColorDrawable(0x88000000);
            popupWindow.setBackgroundDrawable(dw);
            popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    showPop = false;
                }
            });

            // The view keeps the window so it can dismiss itself.
            fileOperationView.popupWindow = popupWindow;
        }

        fileOperationView.cb = new FileOperationView.OperationCallBack() {
            @Override
            public void afterOperation(boolean success) {
                if (success){
                    fileListAdapter.remove(pos);
                }else{
                    Toast.makeText(getContext(), getString(R.string.file_delete_fail), Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Sets which file the popup acts on, before it is shown centered over the fragment's root
        // view.
        fileOperationView.setEle(filePath);

        popupWindow.showAtLocation(getView(), Gravity.CENTER, 0 ,0);

    }


    /**
     * Same build-once pattern as showPopwindow, but its completion callback is set once and does
     * nothing. Dismissing the window also calls cancelEvent on the view.
     */
    public void showCopyPopwindow(String filePath){
        if (fileCopyView == null){
            fileCopyView = new FileCopyOperationView(getContext()){
                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP){
                        switch (event.getKeyCode()){
                            case KeyEvent.KEYCODE_BACK:
                                if (popupCopyWindow != null && popupCopyWindow.isShowing()){
                                    popupCopyWindow.dismiss();
                                }
                                break;
                            case KeyEvent.KEYCODE_MENU:
                                if (popupCopyWindow != null && popupCopyWindow.isShowing() && showCopyPop){
                                    popupCopyWindow.dismiss();
                                }else{
                                    showCopyPop = true;
                                }
                                break;
                        }
                    }

                    return super.dispatchKeyEvent(event);
                }
            };
            fileCopyView.cb = new FileCopyOperationView.OperationCallBack() {
                @Override
                public void afterOperation(boolean needUpdatePaste) {

                }
            };
        }
        if (popupCopyWindow == null){
            popupCopyWindow = new PopupWindow(fileCopyView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            ColorDrawable dw = new ColorDrawable(0x88000000);
            popupCopyWindow.setBackgroundDrawable(dw);
            popupCopyWindow.setAnimationStyle(R.style.popwindow_anim_style);
            popupCopyWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    showCopyPop = false;
                    fileCopyView.cancelEvent();
                }
            });

            fileCopyView.popupWindow = popupCopyWindow;
        }
        fileCopyView.setEle(filePath);

        popupCopyWindow.showAtLocation(getView(), Gravity.CENTER, 0 ,0);
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        // mAdapter exists from onViewCreated onward, since loadDevicesList creates it.
        int itemCount = mAdapter.getItemCount();

        // Grid keys are intercepted only when the grid shows more than one entry; otherwise the
        // base class decides.
        boolean navigatingDeviceGrid = (deviceRecyclerView.getVisibility() == View.VISIBLE && itemCount > 1);

        // Example with three entries: LEFT on position 0 and RIGHT on position 2 return true and
        // are absorbed, while position 1 returns false so the focus moves normally. A position of
        // -1 is absorbed either way.
        if (navigatingDeviceGrid && keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
            //左方向键在第一个上不能再移动了，拦截
            return deviceRecyclerView.getChildAdapterPosition(deviceRecyclerView.getFocusedChild()) <= 0;
        }else if (navigatingDeviceGrid && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
            int currentPos = deviceRecyclerView.getChildAdapterPosition(deviceRecyclerView.getFocusedChild());
            return !(currentPos >= 0 && currentPos < itemCount-1);
        }
        return super.onKeyDown(keyCode);
    }

    @Override
    public void targetKeyCodeDidTouchUp(int targetKeyCode) {
        switch (targetKeyCode){
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                super.targetKeyCodeDidTouchUp(targetKeyCode);
                if (canDelete()){
                    int position = mRecyclerView.getChildAdapterPosition(mRecyclerView.getFocusedChild());
                    String itemPath = fileListAdapter.getItem(position);
                    if (itemPath == null){
                        return;
                    }
                    showPopwindow(itemPath, position);
                }else if (canCopy()){
                    int position = mRecyclerView.getChildAdapterPosition(mRecyclerView.getFocusedChild());
                    String itemPath = fileListAdapter.getItem(position);
                    if (itemPath == null){
                        return;
                    }
                    showCopyPopwindow(itemPath);
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                super.targetKeyCodeDidTouchUp(targetKeyCode);
                if (canDelete()){
                    int position = mRecyclerView.getChildAdapterPosition(mRecyclerView.getFocusedChild());
                    String itemPath = fileListAdapter.getItem(position);
                    if (itemPath == null){
                        return;
                    }
                    showPopwindow(itemPath, position);
                }else if (canCopy()){
                    int position = mRecyclerView.getChildAdapterPosition(mRecyclerView.getFocusedChild());
                    String itemPath = fileListAdapter.getItem(position);
                    if (itemPath == null){
                        return;
                    }
                    showCopyPopwindow(itemPath);
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                // BACK dismisses the copy popup only once its MENU flag has been set.
                if (popupCopyWindow != null && popupCopyWindow.isShowing() && showCopyPop){
                    popupCopyWindow.dismiss();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Sets only the top and left offsets, in pixels, so the space between items comes from each
     * item's own top and left edge.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;
        public SpaceItemDecoration(int space){
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = space;
            outRect.left = space;
        }
    }
}
