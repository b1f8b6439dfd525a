/*
 * Supplies image paths to a grid and shows each as a resized, static thumbnail through Fresco's
 * small cache, or through ThumbnailLoader for files over 3 MB or ending in .gif. Each bind records
 * its position as curIdx and schedules the adapter's own run 500 ms later on a Handler. run then
 * prefetches the following paths on the pool. Binding many cells during a scroll keeps delaying
 * that run, so prefetching starts once the grid settles. The items field is only ever replaced
 * whole by setItems and is not changed in place here.
 */
package com.galnolor.fileexplorer.photobrowser;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galnolor.fileexplorer.FileExplorerApplication;
import com.galnolor.fileexplorer.R;
import com.galnolor.fileexplorer.utils.AppUtil;
import com.galnolor.fileexplorer.utils.ThumbnailLoader;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The adapter itself is the prefetch task posted on handler. Reposting replaces any pending run.
 */
public class PhotoBroserGridAdapter extends BaseAdapter implements Runnable {

    private ResizeOptions resizeOptions;
    /**
     * Read from the application's resources. They size both Fresco's resize and ThumbnailLoader's
     * thumbnails.
     */
    private int width = FileExplorerApplication.context.getResources().getDimensionPixelSize(R.dimen.item_width);
    private int height = FileExplorerApplication.context.getResources().getDimensionPixelSize(R.dimen.item_height);
    ImageDecodeOptions dopt;
    int curIdx = 0;
    int preFetchCount = 10;
    /**
     * Built without a looper argument, so it posts to the constructing thread's looper, which is
     * the UI thread when created from updateUI.
     */
    Handler handler = new Handler();

    public List<String> items;
    LayoutInflater inflater = null;

    public PhotoBroserGridAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // Starts empty so getCount works before setItems is first called.
        this.items = new ArrayList();
        init();
    }

    public void setItems(List<String> items) {
        // A null list is ignored and the current one is kept. Otherwise the caller's list is
        // stored by reference.
        if (items == null) return;

        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay stable across setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.picture_item_view2, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            // The ViewHolder constructor stores itself as the view's tag, which is why recycled
            // views can fetch it back here.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.bind(getItem(position), position);
        return convertView;
    }

    private boolean outFresco(String imgPath) {
        // The limit is 3 × 1024 × 1024 = 3,145,728 bytes. A 4 MB JPEG or any .GIF, regardless of
        // case, bypasses Fresco, while a missing file has length 0 and stays with Fresco unless it
        // is a GIF.
        return (new File(imgPath).length() > 3 * 1024 * 1024) || imgPath.toLowerCase().endsWith(".gif");
    }

    private void init() {
        resizeOptions = new ResizeOptions(width, height);
        ImageDecodeOptionsBuilder b = new ImageDecodeOptionsBuilder();
        // Forces a static decode even for animated formats.
        b.setForceStaticImage(true);
        dopt = new ImageDecodeOptions(b);
    }

    void setCurIdx(int idx) {
        curIdx = idx;
        preFetchImg();
    }

    void preFetchImg() {
        handler.removeCallbacks(this);
        handler.postDelayed(this, 500);
    }

    @Override
    public void run() {
        final List<String> list = items;
        final int idx = curIdx;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Prefetches up to 10 items after curIdx into the small bitmap cache and stops at
                // the end of the list. items and curIdx are taken on the main thread, as setItems
                // may replace the list meanwhile.
                for (int i = idx + 1; i <= idx + preFetchCount; ++i) {
                    if (i >= list.size()) break;
                    String path = list.get(i);
                    // These paths are shown through ThumbnailLoader, so Fresco is not asked for
                    // them.
                    if (outFresco(path)) continue;
                    // Built the same way as in bind, so that a later bind of the same path can hit
                    // the bitmap cache this fills.
                    ImageRequest imageRequest = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(AppUtil.getFileUriString(path)))
                            .setResizeOptions(resizeOptions)
                            .setLocalThumbnailPreviewsEnabled(true)
                            .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                            .setImageDecodeOptions(dopt)
                            .build();
                    Fresco.getImagePipeline().prefetchToBitmapCache(imageRequest, null);
                }
            }
        });
    }

    private class ViewHolder {
        public View view;
        public SimpleDraweeView imageView;

        public ViewHolder(View view) {
            this.view = view;
            this.view.setTag(this);
            this.imageView = (SimpleDraweeView) view.findViewById(R.id.picture_image_view);
            this.view.setFocusable(false);
            this.view.setFocusableInTouchMode(false);
        }

        public void bind(String path, int idx) {
            imageView.setTag(path);
            if (outFresco(path)) {
                loadBitImg(path);
            } else {
                ImageRequest imageRequest = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(AppUtil.getFileUriString(path)))
                        .setResizeOptions(resizeOptions)
                        .setLocalThumbnailPreviewsEnabled(true)
                        .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                        .setImageDecodeOptions(dopt)
                        .build();
                // Passing the old controller lets Fresco reuse the recycled view's controller.
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setOldController(imageView.getController())
                        .setImageRequest(imageRequest)
                        .build();
                imageView.setController(controller);
            }
            // The prefetch follows the most recently bound cell, so binding 20 prefetches 21 to 30
            // unless another bind comes within 500 ms.
            setCurIdx(idx);
        }

        void loadBitImg(String path) {
            // A placeholder is set first so that a recycled cell does not keep its previous
            // picture while ThumbnailLoader works.
            imageView.setImageResource(R.mipmap.icon_picture_load_03);
            ThumbnailLoader.getInstance().loadImgThumb(path, imageView, width, height);
        }
    }
}
