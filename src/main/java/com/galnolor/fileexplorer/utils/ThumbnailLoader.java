/*
 * Loads and caches thumbnails for image, video and APK files and binds them to ImageViews off the
 * UI thread. Each request tags the view with its path; workers compare that tag before and after
 * decoding and drop results for a view that has since been given another path. Small image
 * thumbnails go through a 16 MB memory cache keyed by path plus size, then a 128 MB disk cache in
 * the app files directory, then a sampled decode. Video thumbnails take a frame, crop it, stamp
 * the duration on it and disk-cache it by path alone. One shared instance is created lazily
 * through a holder class.
 */
package com.galnolor.fileexplorer.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnolor.fileexplorer.FileExplorerApplication;
import com.galnolor.fileexplorer.R;
import com.galnolor.fileexplorer.UsbReceiver;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;

import java.io.File;
import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThumbnailLoader {
    /**
     * Stays null when the constructor's LruDiskCache creation throws; the disk-cache readers check
     * for null and the save calls sit inside catch blocks.
     */
    LruDiskCache diskCache = null;
    FileNameGenerator nameGen = new Md5FileNameGenerator();
    LRULimitedMemoryCache cache = new LRULimitedMemoryCache(16 * 1024 * 1024);
    /**
     * Two worker threads serve all image loads, so a long decode or the pause wait in loadImgThumb
     * holds one of them.
     */
    ExecutorService THREAD_POOL = Executors.newFixedThreadPool(2);

    private ThumbnailLoader(){
        try {
            diskCache = new LruDiskCache(FileExplorerApplication.context.getFilesDir(), nameGen, 128L * 1024 * 1024);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The instance is built the first time getInstance touches this holder, and class
     * initialization makes that creation happen once across threads.
     */
    private static class VideoThumbnailLoaderHolder {
        static final ThumbnailLoader instance = new ThumbnailLoader();
    }

    public static ThumbnailLoader getInstance(){
        return VideoThumbnailLoaderHolder.instance;
    }

    public interface ThumbnailListener{
        void onThumbnailLoadCompleted(String url, ImageView imageView, Bitmap bitmap);
    }

    public void addToCache(String url, Bitmap bitmap){
        cache.put(url, bitmap);
    }

    public Bitmap getFromCache(String url){
        return cache.get(url);
    }

    public void loadApkThumbFrompath(final String url, final ImageView imageView){
        // The tag is set before the extension check, so even a non-APK path replaces any earlier
        // request on this view.
        imageView.setTag(url);
        if(!url.toLowerCase().endsWith(".apk"))
            return;
        Bitmap bitmap = cache.get(url);
        if(bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        // The placeholder icon shows until the background load finishes; a null icon leaves it in
        // place.
        imageView.setImageResource(R.mipmap.ic_doc_apk_grid);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = Futils.getApkIconBm(imageView.getContext(), url);
                        if (bitmap != null)
                            cache.put(url, bitmap);
                        // The tag is read after the slow icon load, and the posted check uses it
                        // so a view reused for another path keeps its newer image.
                        final String tag = (String)imageView.getTag();
                        UsbReceiver.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(bitmap != null && tag != null && tag.equals(url))
                                    imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                }
        );
    }
    /**
     * Same flow as loadImgBigThumb, but a stale result is recycled at once and a failed decode
     * shows a message in tip, choosing the large-image message when the file is over 10 MB
     * (10*1024*1024 bytes).
     */
    public void loadImgBigThumb2(final String url, final ImageView imageView, final TextView tip, final int width, final int height){
        imageView.setTag(url);

        THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                String tag = (String)imageView.getTag();
                // The first tag check skips decoding when the view was retagged while the task
                // waited in the pool.
                if(tag == null || url == null || !tag.equals(url))
                    return;
                final Bitmap bitmap = getImgBigThumb(url, width, height);
                String currentTag = (String)imageView.getTag();
                if(currentTag == null || !currentTag.equals(url)) {
                    if(bitmap != null && !bitmap.isRecycled()){
                        bitmap.recycle();
                        System.gc();
                    }
                    return;
                }
                UsbReceiver.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(bitmap != null) {
                            imageView.setBackgroundResource(0);
                            imageView.setImageBitmap(bitmap);
                        } else {
                            tip.setVisibility(View.VISIBLE);
                            File f = new File(url);
                            if(f.exists() && f.isFile() && f.length() > 10*1024*1024)
                                tip.setText(FileExplorerApplication.context.getString(R.string.fail_to_load_big_img));
                            else
                                tip.setText(FileExplorerApplication.context.getString(R.string.fail_to_load_img));
                        }
                    }
                });
            }
        });
    }

    public void loadImgBigThumb(final String url, final ImageView imageView, final int width, final int height){
        imageView.setTag(url);
        THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                String tag = (String)imageView.getTag();
                if(tag == null || url == null || !tag.equals(url))
                    return;
                final Bitmap bitmap = getImgBigThumb(url, width, height);
                String currentTag = (String)imageView.getTag();
                // A null decode or a view now tagged with another path ends the task without
                // touching the view.
                if(bitmap == null || currentTag == null || !currentTag.equals(url))
                    return;
                UsbReceiver.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setBackgroundResource(0);
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    public void loadImgThumb(final String url, final ImageView imageView, final int width, final int height){
        // Sizes above 800 in either dimension skip both caches and go straight to the large
        // decode.
        if(width > 800 || height > 800){
            loadImgBigThumb(url, imageView, width, height);
            return;
        }
        // The memory and disk key is path, width and height concatenated, e.g. "/a.jpg" at 200 by
        // 150 gives "/a.jpg200150".
        final String strKey = url + width + height;
        imageView.setTag(url);

        final Bitmap bitmap = getFromCache(strKey);
        if(bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                // Polls once a second while Fresco's pipeline is paused, so the worker thread
                // stays busy until it resumes.
                while(Fresco.getImagePipeline().isPaused()){  //fresco正在工作 延时加载
                    SystemClock.sleep(1000);
                }
                String tag = (String)imageView.getTag();
                if(tag == null || url == null || !tag.equals(url))
                    return;
                // The result is cached under strKey even if the view was retagged meanwhile, so a
                // later request for the same path and size hits memory.
                final Bitmap bitmap = getImgThumb(url, width, height);
                if(bitmap != null)
                    cache.put(strKey, bitmap);
                String currentTag = (String)imageView.getTag();
                if(bitmap == null || currentTag == null || !currentTag.equals(url))
                    return;
                // Posting through the view runs the update on the UI thread.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    public Bitmap getImgBigThumb(String url, int width, int height){
        return decodeImgBigThumb(url, width, height);
    }

    /**
     * Reads only the bounds first, then decodes with the larger of the two integer ratios so the
     * result fits inside width by height; width and height must be nonzero or the division throws.
     */
    public Bitmap decodeImgBigThumb(String url, int width, int height){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        Bitmap bitmap = null;
        BitmapFactory.decodeFile(url, opt);
        int picHeight = opt.outHeight;
        int picWidht = opt.outWidth;
        // 选择比较大的压缩比来进行压缩
        int heightRatio = picHeight / height;
        int widthRatio = picWidht / width;
        // E.g. a 4000 by 3000 image with a 1000 by 500 target gives ratios 4 and 6, so
        // inSampleSize is 6; a ratio of 0, from an image smaller than the target, decodes at full
        // size.
        opt.inSampleSize = Math.max(heightRatio, widthRatio);
        opt.inJustDecodeBounds = false;
        // RGB_565 uses two bytes per pixel and drops alpha, halving memory against ARGB_8888.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inDither = true;
        try {
            bitmap = BitmapFactory.decodeFile(url, opt);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Tries the disk cache under the path-plus-size key, otherwise decodes, crops to width by
     * height-5 and saves the crop under that key.
     */
    public Bitmap getImgThumb(String url, int width, int height){
        String strKey = url + width + height;
        Bitmap bitmap = getImgThumbFromDiskCache(strKey);
        if(bitmap != null)
            return bitmap;
        bitmap = decodeImgThumb(url, width, height);
        if(bitmap != null)
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height-5, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        if(bitmap != null)
            Log.e("itag", width + "===" + height +"===" + bitmap.getWidth() + "===" + bitmap.getHeight());
        if(bitmap == null)
            return null;
        try {
            // A failed save, including a null disk cache, is printed and the crop is still
            // returned.
            diskCache.save(strKey, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public Bitmap decodeImgThumb(String url, int width, int height){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        Bitmap bitmap = null;
        BitmapFactory.decodeFile(url, opt);
        int picHeight = opt.outHeight;
        int picWidht = opt.outWidth;
        // 选择比较小的压缩比来进行压缩
        int heightRatio = picHeight / height;
        int widthRatio = picWidht / width;
        // Uses the smaller ratio, so the decode stays at least as large as the target in one
        // dimension and the crop afterwards fills it; with the 4000 by 3000 image and 1000 by 500
        // target, inSampleSize is 4.
        opt.inSampleSize = Math.min(heightRatio, widthRatio);
        opt.inJustDecodeBounds = false;
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inDither = true;
        try {
            bitmap = BitmapFactory.decodeFile(url, opt);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns null when there is no disk cache, no entry for the key, or the decode runs out of
     * memory.
     */
    public Bitmap getImgThumbFromDiskCache(String strKey){
        if(diskCache == null)
            return null;
        File dfile = diskCache.get(strKey);
        if(dfile == null)
            return null;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(dfile.getAbsolutePath());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * A 1 by 1 bitmap cached for videos whose thumbnail fails, so their path still has an entry in
     * the memory cache.
     */
    public static Bitmap defBm = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    public void display(String url, ImageView imageView, int width, int height, ThumbnailListener listener){
        new ThumbnailLoadTask(url, imageView, width, height, listener)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class ThumbnailLoadTask extends AsyncTask<Void, Void, Bitmap>{

        private ImageView imageView;
        private String url;
        private int width;
        private int height;
        private ThumbnailListener listener;

        public ThumbnailLoadTask(String url, ImageView view, int width, int height, ThumbnailListener listener){
            this.url = url;
            this.imageView = view;
            this.width = width;
            this.height = height;
            this.listener = listener;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // An empty or null path yields null, which onPostExecute caches as defBm.
            if(!TextUtils.isEmpty(url))
                return getVideoThumbnail(url, width, height, MediaStore.Images.Thumbnails.MICRO_KIND);
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // onPostExecute runs on the UI thread; the listener gets the real result, null
            // included, while the cache gets defBm in place of null.
            if(bitmap != null)
                addToCache(url, bitmap);
            else
                addToCache(url, defBm);
            if(listener != null)
                listener.onThumbnailLoadCompleted(url, imageView, bitmap);
        }
    }

    /**
     * The disk entry is keyed by path alone and already carries the duration text, so a hit
     * returns it without the size arguments being applied again.
     */
    private Bitmap getVideoThumbnail(String url, int width, int height, int kind) {
        Bitmap bitmap = null;

        bitmap = getThumbFromDiskCache(url);
        if (bitmap != null) {
            return bitmap;
        }

        // A one-element array lets getVideoThumbnailAtTime hand back the duration string; it stays
        // empty when the metadata read fails.
        String[] duration = new String[1];
        duration[0] = "";
        bitmap = getVideoThumbnailAtTime(url, duration);

        if(bitmap != null)
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        if(bitmap == null)
            return null;

        try {
            // The duration text is drawn on the cropped frame before saving, so the cached file
            // includes it.
            bitmap = drawTextToBitmap(bitmap, duration[0]);
            diskCache.save(url, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    private Bitmap getThumbFromDiskCache(final String key){
        if(diskCache == null)
            return null;
        File dfile = diskCache.get(key);
        if(dfile == null)
            return null;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(dfile.getAbsolutePath());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Synchronized on the loader, so only one retriever works at a time across all video tasks;
     * any failure leaves the bitmap null and the retriever is still released.
     */
    synchronized private Bitmap getVideoThumbnailAtTime(String url, String[] duration) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url);
            // The time argument is in microseconds, so this asks for the frame closest to 10
            // seconds.
            bitmap = retriever.getFrameAtTime(10000000, MediaMetadataRetriever.OPTION_CLOSEST);
            try {
                duration[0] = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } catch (RuntimeException e) {
                // Assume this is a corrupt video file.
            }
        } catch (IllegalArgumentException ex) {

        } catch (RuntimeException ex) {

        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {

            }
        }
        return bitmap;
    }

    private String getMemoryKey(String url) {
        return url.substring(url.lastIndexOf("/") + 1, url.length()) + "_";
    }

    /**
     * Stamps a duration, given as a millisecond string, near the bottom-right corner of a copy of
     * the bitmap; unparsable text counts as 0 and draws "00:00".
     */
    public static Bitmap drawTextToBitmap(Bitmap mBitmap, String text) {
        Bitmap.Config bitmapConfig = mBitmap.getConfig();
        if(bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // Canvas needs a mutable bitmap, so drawing goes onto a mutable copy; a null config means
        // the copy uses ARGB_8888.
        mBitmap = mBitmap.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(mBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
        paint.setTextSize(20);
        paint.setShadowLayer(1f, 1f, 1f, Color.BLACK);
        int duration = 0;

        try {
            duration = Integer.valueOf(text);
        } catch (NumberFormatException e) {
            duration = 0;
            e.printStackTrace();
        }
        text = stringForTime(duration);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // The text's right edge sits 12 pixels from the right side, and its baseline sits its
        // bounds height minus 8 pixels above the bottom edge.
        canvas.drawText(text, mBitmap.getWidth() - bounds.width() - 12, mBitmap.getHeight() - bounds.height() + 8, paint);
        return mBitmap;
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, dropping leftover milliseconds: 65000
     * gives "01:05" and 3725000 gives "1:02:05".
     */
    public static String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;
        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        mFormatBuilder.setLength(0);
        try {
            // Hours appear only when nonzero; minutes then take two digits because they wrap at
            // 60.
            if (hours > 0) {
                return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
            } else {
                return mFormatter.format("%02d:%02d", minutes, seconds).toString();
            }
        } finally {
            mFormatter.close();
        }
    }

}
