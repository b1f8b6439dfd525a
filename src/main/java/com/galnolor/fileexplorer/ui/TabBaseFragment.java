/*
 * Base for tab pages, giving default or empty hooks that subclasses override: media refresh, USB
 * scan refresh, key handling and focus queries. It holds load state shared by subclasses: loaded
 * marks that the first load was scheduled, loadComplete that it has run, and loadDelay how long to
 * wait. becomePrimary hides menuTip, and onLeave and onIn forward to mAdapter when it is set.
 */
package com.galnolor.fileexplorer.ui;

import android.view.View;

import com.galnolor.base.ui.BaseFragment;
import com.galnolor.fileexplorer.adapter.BaseListAdapter;
import com.galnolor.fileexplorer.model.Layoutelements;
import com.galnolor.fileexplorer.utils.OpenMode;

import java.util.ArrayList;

public class TabBaseFragment extends BaseFragment{

    public int file_count, folder_count;// number of files and folders

    protected BaseListAdapter mAdapter;
    protected boolean loadComplete = false;
    protected boolean loaded = false;
    /**
     * Milliseconds; subclasses pass it to postDelayed before their first load.
     */
    protected int loadDelay = 180;
    public View menuTip;

    /**
     * Milliseconds passed by subclasses to smoothScrollToPositionFromTop.
     */
    public static final int scrollDuration = 100;

    public void refreshMediaList(){

    }
    public void refreshAfterUsbScanComplete(String path){

    }

    public void createViews(ArrayList<Layoutelements> layoutelements, boolean dirGrid, String CURRENT_PATH,
                            OpenMode openMode, boolean PATH_EDITABLE){}




    public void onLeave() {
        if (mAdapter!=null)
            mAdapter.onLeave();
    }

    public void onIn() {
        if (mAdapter !=null)
            mAdapter.onIn();
    }

    public void becomePrimary(int lastIndex){
        toggleMenuTip(false);
    }
    protected void toggleMenuTip(boolean show){
        if (menuTip != null)
            menuTip.setVisibility(show?View.VISIBLE:View.GONE);
    }

    @Override
    protected int getLayout() {
        return 0;
    }

    public boolean takeFocus(){
        return true;
    }

    public void onMenuClicked(){}

    /**
     * Default true, which subclasses return until their own load has finished.
     */
    public boolean responseDpadDown(){
        return true;
    }
    public void targetKeyCodeDidTouchUp(int keyCode){}

    public boolean needKeyEventControl(){
        return false;
    }

    /**
     * Default true; subclasses fall back here for keys they do not handle.
     */
    public boolean onKeyDown(int keyCode){
        return true;
    }
}
