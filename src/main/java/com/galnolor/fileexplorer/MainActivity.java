/*
 * Runs the main screen of a file browser driven mostly by remote-control keys: five pages
 * (DeviceFragment, ApkFragment, MusicFragment, PictureFragment, VideosFragment) sit in a ViewPager
 * with a TabLayout above it. The pages are created only once write access to external storage is
 * granted. Keys pass through dispatchKeyEvent and onKeyDown: they either move between tabs while a
 * tab has focus or go on to the page on screen. A broadcast receiver turns USB scan and detach
 * events into a progress display and page refreshes, and an EventBus subscriber reloads media
 * pages.
 */
package com.galnolor.fileexplorer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.galnolor.base.log.MLog;
import com.galnolor.base.ui.BaseActivity;
import com.galnolor.fileexplorer.adapter.MyViewPagerAdapter;
import com.galnolor.fileexplorer.ui.ApkFragment;
import com.galnolor.fileexplorer.ui.DeviceFragment;
import com.galnolor.fileexplorer.ui.MusicFragment;
import com.galnolor.fileexplorer.ui.PictureFragment;
import com.galnolor.fileexplorer.ui.TabBaseFragment;
import com.galnolor.fileexplorer.ui.VideosFragment;
import com.galnolor.fileexplorer.utils.FileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";
    public static final String KEY_PREF_OTG = "uri_usb_otg";
    @BindView(R.id.tabLayout)
    public TabLayout tabLayout;
    /**
     * tabSelected is true while a tab view holds focus; it gates page moves by left/right keys and
     * the highlight colors. hasLoaded makes onResume paint the highlight only once.
     */
    boolean tabSelected = true, hasLoaded;
    private String[] tabTitles;
    /**
     * Page fragments in pager order: 0 device, 1 APK, 2 music, 3 picture, 4 video. The list is
     * empty until initViewPager runs, which is why most methods test size() > 4 before using it.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Custom tab views indexed by tab position, filled by initTab and read by scare and
     * setTabTitleTextViewColor.
     */
    private ArrayList<View> tabTitleViews = new ArrayList<>();
    /**
     * Page this activity treats as current; keyLeft and keyRight change it before moving the
     * pager, and onPageSelected updates it after swipes.
     */
    private int currentPosition = 0;
    /**
     * Start page from the launching intent's "showIndex" extra, default 0.
     */
    private int showIndex = 0;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.attached_usb_tips)
    TextView attachedUsbTips;
    @BindView(R.id.menu_tip)
    View menuTip;
    /**
     * Maps USB broadcasts to UI changes: scan begin and progress show the progress bar and tip,
     * and scan completion hides it and reloads media lists. Read or clear completion passes the
     * action to every page.
     */
    BroadcastReceiver mOtgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(UsbReceiver.ON_SCAN_BEGIN_MESSAGE)) {
                // true tells the device page that a new device appeared.
                refreshDeviceList(true);
                showProgressBar(true);
                attachedUsbTips.setText(getString(R.string.attached_usb_tip));
            } else if (intent.getAction().equals(UsbReceiver.ON_SCAN_COMPLETE_MESSAGE)) {
                showProgressBar(false);
                refreshMediaList();
            } else if (intent.getAction().equals(UsbReceiver.ON_SCAN_PROGRESS_MESSAGE)) {
                intent.getIntExtra("count", 0);
                showProgressBar(true);
                attachedUsbTips.setText(getString(R.string.attached_usb_tip));
            } else if (intent.getAction().equals(UsbReceiver.ON_DETTACH_COMPLETE_MESSAGE)) {
                Log.e("itag", "UsbReceiver.ON_DETTACH_COMPLETE_MESSAGE----------");
                showProgressBar(false);
                refreshDeviceList(false);
                refreshMediaList();
            } else if (intent.getAction().equals(UsbReceiver.ON_READUSB_COMPLETE_MESSAGE)) {
                refreshAfterUsbScanComplete(intent.getAction());
            } else if (intent.getAction().equals(UsbReceiver.ON_CLEARUSB_COMPLETE_MESSAGE)) {
                refreshAfterUsbScanComplete(intent.getAction());
            } else if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                refreshDeviceList(false);
            }
        }
    };
    /**
     * Sends onIn to a page when it becomes selected, and onLeave to the page at currentPosition
     * when the pager starts settling.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // keyLeft and keyRight set currentPosition before calling setCurrentItem, so for key
            // moves this returns early and onIn is not sent from here.
            if (currentPosition == position)
                return;
            currentPosition = position;
            // isAdded keeps calls away from a fragment the adapter has not attached yet.
            TabBaseFragment f = (TabBaseFragment) fragmentList.get(position);
            if (f.isAdded())
                f.onIn();//页面被选中
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_SETTLING) {
                TabBaseFragment f = (TabBaseFragment) fragmentList.get(currentPosition);
                if (f.isAdded())
                    f.onLeave();//页面被离开
            }
        }
    };


    @Override
    protected int getLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showIndex = getIntent().getIntExtra("showIndex", 0);
        // Without permission the pages are built later in onRequestPermissionsResult; until then
        // fragmentList stays empty and the page-forwarding methods do nothing.
        if (checkStoragePermission()) {
            initViewPager();
        } else
            requestStoragePermission();
        mProgressBar.setInterpolator(new AccelerateDecelerateInterpolator());
        // Registered whether or not permission is granted, so USB broadcasts can arrive before
        // pages exist; the receiver's page helpers check the list size.
        registerUSBBroadcast();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same version check as registerUSBBroadcast, so the receiver is only unregistered when it
        // was registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            unregisterReceiver(mOtgReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first resume only, painting the selected tab as focused.
        if (!hasLoaded) {
            setTabSelected(true);
            hasLoaded = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Focus is outside the tab bar. On the device page, goBack(true) lets the page step back
        // itself, and the activity closes only when it cannot. On any other page, focus returns to
        // the tab bar instead of closing.
        if (tabLayout.findFocus() == null && fragmentList.size() > 0 && currentPosition < fragmentList.size()) {
            if (currentPosition == 0) {
                if (!((DeviceFragment) fragmentList.get(currentPosition)).goBack(true)) {
                    exit();
                }
            } else {
                tabLayout.requestFocus();
            }
        } else {
            // The tab bar has focus or no pages exist: the device page still gets a goBack(false)
            // chance; otherwise the activity closes.
            if (currentPosition == 0 && fragmentList.size() > 0) {
                if (!((DeviceFragment) fragmentList.get(currentPosition)).goBack(false)) {
                    exit();
                }
            } else {
                exit();
            }
        }
    }

    /**
     * True only when the default locale's country code is "EG"; onKeyDown then swaps the meaning
     * of left and right.
     */
    private boolean isAraboCountry() {
        Locale defaultLocale = Locale.getDefault();
        Log.i(TAG, "defaultLocale country:" + defaultLocale.getCountry());
        Log.i(TAG, "defaultLocale:" + defaultLocale);
        return defaultLocale.getCountry().equals("EG");
    }

    /**
     * Moves one page left while a tab has focus, clamped at page 0. It returns false when the tabs
     * lack focus, so the key goes to default handling.
     */
    private boolean keyLeft() {
        if (tabSelected) {
            currentPosition--;
            if (currentPosition <= 0) {
                currentPosition = 0;
            }
            mViewPager.setCurrentItem(currentPosition);
            return true;
        }
        return false;
    }

    /**
     * Mirror of keyLeft, clamped at page 4, the last of five. For example, from page 4 a press
     * sets 5, which clamps back to 4, and the pager stays put.
     */
    private boolean keyRight() {
        if (tabSelected) {
            currentPosition++;
            if (currentPosition >= 4) {
                currentPosition = 4;
            }
            mViewPager.setCurrentItem(currentPosition);
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyMenu() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("itag", "kecode=" + keyCode + "}}}}}}}}}}}}}");
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                Log.e("itag", "kecode=" + keyCode + "====");
                // With the direction swapped, left moves to the next page; when the tabs lack
                // focus the key goes to default handling without telling the page.
                if (isAraboCountry()) {
                    if (keyRight()) {
                        return true;
                    } else {
                        return super.onKeyDown(keyCode, event);
                    }
                } else {
                    if (keyLeft()) {
                        return true;
                    } else {
                        return super.onKeyDown(keyCode, event);
                    }
                }
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // The page decides: false from responseDpadDown consumes the key here, while true
                // passes it on to default handling.
                if (!responseDpadDown()) {
                    return true;
                }
                break;
            // Key code 264 only logs, then falls through to default handling at the end.
            case 264:
                MLog.i(TAG, "Menu key is clicked!");
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                Log.e("itag", "kecode=" + keyCode + "=====");
                if (isAraboCountry()) {
                    if (keyLeft()) {
                        return true;
                    } else {
                        return super.onKeyDown(keyCode, event);
                    }
                } else {
                    if (keyRight()) {
                        return true;
                    } else {
                        // Reached when focus is outside the tab bar. The page is told of the key
                        // first; the right-to-left branch above does not tell it.
                        TabBaseFragment f = (TabBaseFragment) fragmentList.get(mViewPager.getCurrentItem());
                        if (f.isAdded())
                            f.targetKeyCodeDidTouchUp(KeyEvent.KEYCODE_DPAD_RIGHT);
                        return super.onKeyDown(keyCode, event);
                    }
                }
            case KeyEvent.KEYCODE_MENU:
                // Consumed always, even before the pages exist.
                onMenuClicked();
                return true;
            case KeyEvent.KEYCODE_BACK:
                // The current page hears of the back key before default handling runs.
                if (fragmentList.size() > 4) {
                    TabBaseFragment f = (TabBaseFragment) fragmentList.get(mViewPager.getCurrentItem());
                    if (f.isAdded())
                        f.targetKeyCodeDidTouchUp(KeyEvent.KEYCODE_BACK);
                }
                return super.onKeyDown(keyCode, event);

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Overload for callers outside key dispatch: returns the current page's answer, or true when
     * the pages are not built or the page is not attached.
     */
    public boolean onKeyDown(int keyCode) {
        if (fragmentList.size() > 4) {
            TabBaseFragment f = (TabBaseFragment) fragmentList.get(mViewPager.getCurrentItem());
            if (f.isAdded())
                return f.onKeyDown(keyCode);
        }
        return true;
    }

    /**
     * Asks the current page whether a down or center press should go on to it; returns true when
     * there are no pages.
     */
    private boolean responseDpadDown() {
        if (fragmentList.size() > 4) {
            TabBaseFragment f = (TabBaseFragment) fragmentList.get(mViewPager.getCurrentItem());
            if (f.isAdded())
                return f.responseDpadDown();
        }
        return true;
    }

    /**
     * Returns takeFocus's result, but requests focus on the page's root view whatever that result
     * is.
     */
    private boolean focuseFragment() {
        if (fragmentList.size() > 4) {
            TabBaseFragment f = (TabBaseFragment) fragmentList.get(mViewPager.getCurrentItem());
            if (f.isAdded()) {
                boolean result = f.takeFocus();
                f.getView().requestFocus();
                return result;
            }
        }
        return true;
    }

    /**
     * Listens for UsbReceiver's scan, read, clear and detach actions plus the system USB detach
     * action, on KitKat and later only.
     */
    private void registerUSBBroadcast() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            IntentFilter filter = new IntentFilter();
            //add incomming msg
            filter.addAction(UsbReceiver.ON_SCAN_BEGIN_MESSAGE);
            filter.addAction(UsbReceiver.ON_SCAN_COMPLETE_MESSAGE);
            filter.addAction(UsbReceiver.ON_SCAN_PROGRESS_MESSAGE);
            filter.addAction(UsbReceiver.ON_DETTACH_COMPLETE_MESSAGE);
            filter.addAction(UsbReceiver.ON_READUSB_COMPLETE_MESSAGE);
            filter.addAction(UsbReceiver.ON_CLEARUSB_COMPLETE_MESSAGE);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            filter.addAction("ShowProperty");
            registerReceiver(mOtgReceiver, filter);
        }
    }

    /**
     * Only the device page at index 0 is told; true marks a newly attached device.
     */
    private void refreshDeviceList(boolean newDeviceAttached) {
        if (fragmentList.size() > 4) {
            DeviceFragment f = (DeviceFragment) fragmentList.get(0);
            if (f.isAdded())
                f.refreshDeviceList(newDeviceAttached);
        }
    }

    /**
     * Every attached page reloads its media list.
     */
    private void refreshMediaList() {
        if (fragmentList.size() > 4) {
            for (Fragment fragment : fragmentList) {
                TabBaseFragment f = (TabBaseFragment) fragment;
                if (f.isAdded())
                    f.refreshMediaList();
            }
        }
    }

    private void refreshAfterUsbScanComplete(String action) {
        if (fragmentList.size() > 4) {
            for (Fragment fragment : fragmentList) {
                TabBaseFragment f = (TabBaseFragment) fragment;
                if (f.isAdded())
                    f.refreshAfterUsbScanComplete(action);
            }
        }
    }

    private void onMenuClicked() {
        if (fragmentList.size() > 4) {
            TabBaseFragment f = (TabBaseFragment) fragmentList.get(mViewPager.getCurrentItem());
            if (f.isAdded()) {
                f.onMenuClicked();
            }
        }
    }

    /**
     * Checks only write access to external storage, the one permission this activity requests.
     */
    private boolean checkStoragePermission() {
        int storagePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return storagePermission == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStoragePermission() {
        // When a rationale should be shown, a dialog explains first: cancel closes the activity
        // and grant issues the request. Request code 77 must match the check in
        // onRequestPermissionsResult.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.granter));
            builder.setMessage(getString(R.string.granttext));
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.this.finish();
                }
            });
            builder.setPositiveButton(getString(R.string.grant), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 77);
                }
            });
            builder.create().show();
            return;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 77);
    }

    /**
     * Delivered on the main thread. A null type reloads all four media pages, a known type reloads
     * only its own page, and any other type does nothing. The indexes follow initViewPager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaUpdate(FileUtils.MEDIAUpdateEvent event) {
        Log.e("itag4", "---------------event type = --" + event.type);
        if (event.type == null) {
            Log.e("itag4", "-------------null--event type = --");
            ((ApkFragment) fragmentList.get(1)).loadApks();
            ((MusicFragment) fragmentList.get(2)).loadMusics();
            ((VideosFragment) fragmentList.get(4)).loadVideos();
            ((PictureFragment) fragmentList.get(3)).loadPhotos();
            return;
        } else {
            switch (event.type) {
                case APK:
                    ((ApkFragment) fragmentList.get(1)).loadApks();
                    break;
                case MUSIC:
                    ((MusicFragment) fragmentList.get(2)).loadMusics();
                    break;
                case VIDEO:
                    ((VideosFragment) fragmentList.get(4)).loadVideos();
                    break;
                case PICTURE:
                    ((PictureFragment) fragmentList.get(3)).loadPhotos();
                    break;
            }
        }


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a single granted result builds the pages; a denial leaves the activity open with no
        // pages and just shows a toast.
        if (requestCode == 77) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initViewPager();
            } else {
                MLog.e(TAG, "Permission not granted");
                Toast.makeText(MainActivity.this, getString(R.string.permission_not_granted), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The progress bar and the USB tip are always shown or hidden together.
     */
    public void showProgressBar(boolean visiable) {
        mProgressBar.setVisibility(visiable ? View.VISIBLE : View.GONE);
        attachedUsbTips.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }

    public void exit() {
        finish();
    }

    /**
     * Each call appends five more fragments, so it runs once per activity: from onCreate when
     * permission is already granted, otherwise from onRequestPermissionsResult. The add order
     * fixes the indexes the rest of the class uses.
     */
    private void initViewPager() {
        fragmentList.add(new DeviceFragment());
        fragmentList.add(new ApkFragment());
        fragmentList.add(new MusicFragment());
        fragmentList.add(new PictureFragment());
        fragmentList.add(new VideosFragment());
        for (int i = 0; i < fragmentList.size(); i++) {
            ((TabBaseFragment) fragmentList.get(i)).menuTip = null;
        }
        // tabTitles must be set before setupWithViewPager, because initTab reads it through
        // getTabView.
        tabTitles = getResources().getStringArray(R.array.tab_titles);
        ArrayList<String> list = new ArrayList<>(Arrays.asList(tabTitles));
        mViewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(), fragmentList, list));

        // A limit of 5 keeps all five page fragments alive off screen, so pages are not torn down
        // as the user moves between them.
        mViewPager.setOffscreenPageLimit(5);

        mViewPager.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        mViewPager.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            }
        });
        mViewPager.addOnPageChangeListener(onPageChangeListener);

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // setupWithViewPager creates one tab per adapter page, which initTab then customizes.
        tabLayout.setupWithViewPager(mViewPager);
        initTab();

    }

    /**
     * Gives each tab a custom title view and styles tabs as they are selected or unselected. It
     * also tracks whether focus is on a tab, then selects and focuses the start tab.
     */
    private void initTab() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View tabView = getTabView(i);
                tabTitleViews.add(tabView);
                tab.setCustomView(tabView);
            }
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The blue highlight applies only while a tab has focus; the 1.3x scale applies
                // either way.
                if (tabSelected) {
                    setTabTitleTextViewColor(tab, R.color.blue_18FFFFFF);
                    tabLayout.setSelectedTabIndicatorColor(0xff18ffff);
                    tabLayout.setSelectedTabIndicatorHeight(4);
                }
                scare(tab, 1.3f);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabTitleTextViewColor(tab, R.color.white_CECECE);
                scare(tab, 1.0f);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        tabLayout.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                // the tabs count as focused when the focused view's class name ends with "TabView"
                if (newFocus != null) {
                    // View.toString starts with the class name followed by "{", so the split keeps
                    // just the class name.
                    String strFocus = newFocus.toString();
                    setTabSelected(strFocus.split("\\{")[0].endsWith("TabView"));
                } else {
                    // No focused view at all counts as leaving the tabs.
                    setTabSelected(false);
                }
            }
        });
        tabLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        // An index with no tab leaves the start tab unstyled and unfocused.
        mViewPager.setCurrentItem(showIndex);
        TabLayout.Tab tab = tabLayout.getTabAt(showIndex);
        if (tab != null) {
            setTabTitleTextViewColor(tab, R.color.blue_18FFFFFF);
            scare(tab, 1.3f);
            tabLayout.setSelectedTabIndicatorColor(0xff18ffff);
            tabLayout.setSelectedTabIndicatorHeight(4);
            // Focus starts on the start tab itself, once laid out: before the first layout the tab
            // bar takes it, and its class name does not end with "TabView".
            final View tabView = (View) tab.getCustomView().getParent();
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    tabView.requestFocus();
                }
            });
        }


    }

    /**
     * Animates the tab title's scale over 250 ms; 1.3 marks the selected tab, and 1.0 restores the
     * others.
     */
    private void scare(TabLayout.Tab tab, float scale) {
        int position = tab.getPosition();
        View tabTitleView = tabTitleViews.get(position);
        if (tabTitleView != null) {
            TextView tabTitleTextView = (TextView) tabTitleView.findViewById(android.R.id.text1);
            if (tabTitleTextView == null) {
                return;
            }
            tabTitleTextView.animate().setDuration(250).setInterpolator(new LinearInterpolator()).scaleX(scale).scaleY(scale).start();
        }
    }

    /**
     * Needs tabTitles to hold at least position + 1 entries.
     */
    public View getTabView(int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.launcher_tab_view, null);
        TextView tv = (TextView) view.findViewById(android.R.id.text1);
        tv.setText(tabTitles[position]);
        return view;
    }

    /**
     * color is a color resource id, resolved here before it is set.
     */
    private void setTabTitleTextViewColor(TabLayout.Tab tab, int color) {
        int position = tab.getPosition();
        View tabTitleView = tabTitleViews.get(position);
        if (tabTitleView != null) {
            TextView tabTitleTextView = (TextView) tabTitleView.findViewById(android.R.id.text1);
            if (tabTitleTextView == null) {
                return;
            }
            tabTitleTextView.setTextColor(getResources().getColor(color));

        }
    }

    /**
     * Restyles the selected tab: blue text with a 4 px bright indicator while the tabs have focus,
     * grey text with a 2 px grey indicator otherwise.
     */
    void setTabSelected(boolean tabSelected) {
        this.tabSelected = tabSelected;
        TabLayout.Tab tab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
        if (tab == null) {
            return;
        }
        if (tabSelected) {
            setTabTitleTextViewColor(tab, R.color.blue_18FFFFFF);
            tabLayout.setSelectedTabIndicatorColor(0xff18ffff);
            tabLayout.setSelectedTabIndicatorHeight(4);
        } else {
            setTabTitleTextViewColor(tab, R.color.white_CECECE);
            tabLayout.setSelectedTabIndicatorColor(0xffcecece);
            tabLayout.setSelectedTabIndicatorHeight(2);
        }
    }

    /**
     * Key throttle state for dispatchKeyEvent: time of the last accepted up or down press, the
     * minimum gap in ms before the next one, and whether throttling is active.
     */
    long lastEventMilli = 0;
    long delta = 180;
    boolean needControl = false;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        // Center or enter while the tab bar has focus: on key down, focus moves into the current
        // page if the page accepts it. Both down and up are consumed and never reach the default
        // dispatch.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && tabLayout.findFocus() != null) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && responseDpadDown())
                handled = focuseFragment();
            handled = true;
        } else {
            // Throttling starts on a down event when the current page asks for it, and stays on
            // until any non-down event resets the gap to 180 ms.
            if (needControl || (fragmentList.size() > 4 && ((TabBaseFragment) fragmentList.get(mViewPager.getCurrentItem())).needKeyEventControl())) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    needControl = true;
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                        case KeyEvent.KEYCODE_DPAD_DOWN: {
                            // throttle held up/down keys, allowing them a little faster each time
                            long now = System.currentTimeMillis();
                            long diff = now - lastEventMilli;
                            // Worked example: the gaps must reach 180, then 170, 160 ms and so on,
                            // and presses inside a gap are swallowed. After 18 accepted presses
                            // delta is 0, and every press passes.
                            if (diff < delta) {
                                return true;
                            }
                            delta = delta - 10;
                            lastEventMilli = now;
                            break;
                        }
                    }
                } else {
                    needControl = false;
                    delta = 180;
                }
            }
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return super.dispatchKeyShortcutEvent(event);
    }
}
