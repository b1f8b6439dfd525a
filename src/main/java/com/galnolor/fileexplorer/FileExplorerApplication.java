/*
 * Application subclass that sets up process-wide services in onCreate: a default EventBus built
 * from two generated subscriber indexes, file logging, crash reporting, Storage, and the Fresco
 * image pipeline with fixed memory cache limits. Once Fresco is set up, it starts a USB scan and
 * registers a receiver that sets UsbReceiver.firstBoot when the screen turns off. The static
 * context field exposes the instance to other code. The class also implements Fresco's cache
 * statistics callbacks; each only logs, and the bitmap cache callback also keeps a weak reference
 * to the cache.
 */
package com.galnolor.fileexplorer;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import com.dortevex.base.BaseEventBusIndex;
import com.dortevex.fileexplorer.AppEventBusIndex;
import com.galnolor.base.log.MLog;
import com.galnolor.base.statistics.Statistics;
import com.galnolor.base.storege.Storage;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.internal.Supplier;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.CountingMemoryCache;
import com.facebook.imagepipeline.cache.ImageCacheStatsTracker;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class FileExplorerApplication extends Application implements ImageCacheStatsTracker {
    /**
     * Assigned in onCreate and null before that, including while content providers are created,
     * because Android creates them before Application.onCreate runs.
     */
    public static FileExplorerApplication context;
    private final static String TAG = "FileExplorerApplication";
    @Override
    public void onCreate() {
        super.onCreate();
        // installDefaultEventBus sets the instance returned by EventBus.getDefault() and throws if
        // a default bus already exists, so it must run once, before any getDefault call.
        EventBus.builder().addIndex(new BaseEventBusIndex()).addIndex(new AppEventBusIndex()).installDefaultEventBus();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Replaces the VM policy with an empty one, which turns off VM checks such as the file
            // URI exposure check that Android N enables.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
        context = this;
        // Logs go under logfile/ in the app's private files directory, at verbose level.
        String log_path = getFilesDir().getPath() + "/logfile/";
        MLog.init(TAG, log_path, Log.VERBOSE);
        MLog.d(TAG, "log path:" + log_path);
        // Runs before Storage and Fresco are set up, so crash reporting is already active during
        // those steps.
        initBugly();
        Storage.init(getApplicationContext());
        initFresco();
    }

    /**
     * 初始化统计相关
     */
    private void initAnalytics() {
        AppEventsLogger.activateApp(this);
        Statistics.init(getApplicationContext());
    }

    /**
     * 初始化Fresco
     */
    private void initFresco() {
        // Both caches share one parameter object: 30 MiB and 1000 entries as the cache and
        // eviction-queue limits, and 31,457,280 / 12 = 2,621,440 bytes as the largest single
        // entry.
        MemoryCacheParams cacheParams =new MemoryCacheParams(MAX_MEM, 1000,
                MAX_MEM, 1000,
                MAX_MEM / 12);
        // Returns the same instance on every call, so the limits stay fixed after startup even if
        // MAX_MEM later changes.
        Supplier<MemoryCacheParams> bitmapCacheParamsSupplier = new Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                return cacheParams;
            }
        };

        Supplier<MemoryCacheParams> encodedCacheParamsSupplier = new Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                return cacheParams;
            }
        };

        // Set up pipeline
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setDownsampleEnabled(true)
                .setBitmapMemoryCacheParamsSupplier(bitmapCacheParamsSupplier)
                .setEncodedMemoryCacheParamsSupplier(encodedCacheParamsSupplier)
                .build();
        // Initialize Fresco
        Fresco.initialize(this, config);

        // Called from initFresco, so the USB scan and the screen receiver are the last steps of
        // onCreate.
        UsbReceiver.scanIfUsbExist();
        registerScreenBroadcast();
    }

    /**
     * Only screen-off has an effect: it sets UsbReceiver.firstBoot to true. Screen-on is logged
     * and ignored.
     */
    BroadcastReceiver screenOnOffReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("itag4", "======" + intent.getAction());
            if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                UsbReceiver.firstBoot = true;
            } else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            }
        }
    };


    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, so on devices the
        // receiver stays registered for the life of the process.
        unregisterReceiver(screenOnOffReceiver);
        super.onTerminate();
    }

    private void registerScreenBroadcast(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            // Screen on and off broadcasts are delivered only to receivers registered in code, not
            // to ones declared in the manifest.
            registerReceiver(screenOnOffReceiver, intentFilter);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Each statistics callback only logs its event name and stores nothing.
     */
    @Override
    public void onBitmapCachePut() {
        Log.e("itag2", "onBitmapCachePut");
    }

    @Override
    public void onBitmapCacheHit(CacheKey cacheKey) {
        Log.e("itag2", "onBitmapCacheHit");
    }

    @Override
    public void onBitmapCacheMiss() {
        Log.e("itag2", "onBitmapCacheMiss");
    }

    @Override
    public void onMemoryCachePut() {
        Log.e("itag2", "onMemoryCachePut");
    }

    @Override
    public void onMemoryCacheHit(CacheKey cacheKey) {
        Log.e("itag2", "onMemoryCacheHit");
    }

    @Override
    public void onMemoryCacheMiss() {
        Log.e("itag2", "onMemoryCacheMiss");
    }

    @Override
    public void onStagingAreaHit(CacheKey cacheKey) {
        Log.e("itag", "onStagingAreaHit");
    }

    @Override
    public void onStagingAreaMiss() {
        Log.e("itag", "onStagingAreaMiss");
    }

    @Override
    public void onDiskCacheHit() {
        Log.e("itag", "onDiskCacheHit");
    }

    @Override
    public void onDiskCacheMiss() {
        Log.e("itag", "onDiskCacheMiss");
    }

    @Override
    public void onDiskCacheGetFail() {
        Log.e("itag", "onDiskCacheGetFail");
    }

    /**
     * Set by registerBitmapMemoryCache. It is weak so that holding it does not keep the cache
     * alive.
     */
    public WeakReference<CountingMemoryCache> memCache;

    @Override
    public void registerBitmapMemoryCache(CountingMemoryCache<?, ?> countingMemoryCache) {
        memCache =new WeakReference(countingMemoryCache);
        Log.e("itag", "registerBitmapMemoryCache");
    }

    /**
     * 30 × 1024 × 1024 = 31,457,280 bytes, read once by initFresco as the size limit for both
     * memory caches.
     */
    public static int MAX_MEM =30 * 1024 * 1024;

    @Override
    public void registerEncodedMemoryCache(CountingMemoryCache<?, ?> countingMemoryCache) {
        Log.e("itag", "registerEncodedMemoryCache");
    }
    public static PoolFactory pf;
    private void initBugly() {
        Context context = getApplicationContext();
        // 获取当前包名
        String packageName = context.getPackageName();
        // 获取当前进程名
        String processName = getProcessName(android.os.Process.myPid());
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Uploads come only from the main process, whose name equals the package name, or from any
        // process whose name cannot be read.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        // 初始化Bugly
        CrashReport.initCrashReport(context, strategy);
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline as the process name and returns null if the file
     * cannot be read.
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            // TextUtils.isEmpty also covers a null line from an empty file. trim strips the
            // trailing NUL bytes that cmdline uses as separators, so the name can equal the
            // package name.
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            // A failure while closing is only printed, and any name already read is still
            // returned.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }
}
