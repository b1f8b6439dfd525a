/*
 * Fills a grid with one cell per video path, titled by its file name, and loads thumbnails lazily
 * through a single queue of image views. Binding a cell shows a cached thumbnail at once;
 * otherwise it shows a placeholder and queues the view. The first entry into an empty queue starts
 * a drain one second later, which loads thumbnails one at a time through ThumbnailLoader, and each
 * completion drops the queue head and loads the next. Separately, setCurIdx triggers a debounced
 * Fresco prefetch of the items just after that index.
 */
package com.galnolor.fileexplorer.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnolor.fileexplorer.FileExplorerApplication;
import com.galnolor.fileexplorer.R;
import com.galnolor.fileexplorer.utils.AppUtil;
import com.galnolor.fileexplorer.utils.ThumbnailLoader;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VideoGridAdapter2 extends BaseAdapter implements Runnable {
    /**
     * Cell size in pixels, read from dimension resources through the application context when the
     * adapter is built. It sizes both the ThumbnailLoader requests and the Fresco prefetch.
     */
    private int width = FileExplorerApplication.context.getResources().getDimensionPixelSize(R.dimen.item_width);
    private int height = FileExplorerApplication.context.getResources().getDimensionPixelSize(R.dimen.item_height);
    private ResizeOptions resizeOptions;

    int curIdx = 0;
    //PP图片数量，预加载
    int preFetchCount = 4;
    /**
     * Bound to the looper of the thread that creates the adapter, so the delayed drain start and
     * the prefetch both run there. removeCallbacks(this) in preFetchImg cancels only the prefetch,
     * because the drain start is posted as a separate Runnable.
     */
    Handler handler = new Handler();

    LayoutInflater inflater = null;
    public List<String> items;
    /**
     * Views waiting for a thumbnail. While a drain runs, the head is the view being loaded.
     */
    LinkedList<SimpleDraweeView> viewlist = new LinkedList<>();

    public boolean activated = true;

    public VideoGridAdapter2(Context context) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        init();
    }

    /**
     * Null is ignored and the current list is kept; otherwise the given list is used as passed and
     * the grid redraws.
     */
    public void setItems(List<String> items) {
        if (items == null)
            return;

        this.items = items;
        notifyDataSetChanged();
    }

    public int getCount() {
        return items.size();
    }

    public String getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses a recycled cell's ViewHolder from its tag, and inflates a new cell only when
     * convertView is null.
     */
    public View getView(int position, View convertView, ViewGroup container) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.video_item_view3, container, false);

            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.bind(getItem(position), position);

        return convertView;
    }


    private class ViewHolder {
        public View view;
        public SimpleDraweeView imageView;
        public TextView title;

        public ViewHolder(View convertView) {
            view = convertView;
            convertView.setTag(this);

            imageView = (SimpleDraweeView) convertView.findViewById(R.id.video_image_view);
            title = (TextView) convertView.findViewById(R.id.video_name_text_view);
            view.setFocusable(false);
            view.setFocusableInTouchMode(false);
        }

        public void bind(String item, int position) {
            view.setActivated(activated);

            File file = new File(item);

            if (null != file) {
                title.setText(file.getName());
            } else {
                title.setText(title.getContext().getString(R.string.unknown_video_title));
            }

            // The tag is the path this view now shows. The queued load reads it to know what to
            // fetch, and the completion compares it to detect a rebound view.
            imageView.setTag(item);


            // A cache hit identical to ThumbnailLoader.defBm gets the abnormal icon but is still
            // queued for another load; a null gets the loading icon.
            Bitmap bitmap = ThumbnailLoader.getInstance().getFromCache(item);
            if (null != bitmap && bitmap != ThumbnailLoader.defBm) {
                imageView.setImageBitmap(bitmap);
            } else {
                if (bitmap == ThumbnailLoader.defBm) {
                    imageView.setImageResource(R.mipmap.vedio_abnomal);
                } else {
                    imageView.setImageResource(R.mipmap.icon_videos_load);
                }
                boolean wasEmpty = viewlist.isEmpty();
                // A view is queued once, or once more when it is the head: the head's load may be in
                // flight for the path it showed before, and its completion drops the head.
                if (viewlist.lastIndexOf(imageView) < 1) {
                    viewlist.add(imageView);
                }
                //判空。
                if (wasEmpty) {
                    // Only an empty queue schedules a drain; a non-empty one already has a drain
                    // pending or running that will reach the new entry.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadThumbInQueue();
                        }
                    }, 1000);
                }
            }

        }

    }

    private void removeNload() {
        if (viewlist.size() > 0) {
            viewlist.removeFirst();
        }
        loadThumbInQueue();
    }

    /**
     * Drops detached views until an attached one is found, then starts its load and returns true.
     * Returns false once the queue is empty, which ends the drain until bind schedules a new one.
     */
    public boolean loadThumbInQueue() {
        while (!viewlist.isEmpty()) {
            SimpleDraweeView view = viewlist.getFirst();
            if (view.isAttachedToWindow()) {
                bindView(view);
                return true;
            } else {
                viewlist.removeFirst();
            }
        }
        return false;
    }

    private void bindView(ImageView imageView) {
        String item = (String) imageView.getTag();
        Bitmap bitmap = ThumbnailLoader.getInstance().getFromCache(item);
        // A thumbnail cached since the view was queued is applied at once, and the drain moves
        // straight on to the next view.
        if (null != bitmap && bitmap != ThumbnailLoader.defBm) {
            imageView.setImageBitmap(bitmap);
            removeNload();
        } else {
            // Otherwise the load is handed to ThumbnailLoader at cell size, and the queue advances
            // only when its listener fires.
            ThumbnailLoader.getInstance().display(item, imageView, width, height, new ThumbnailLoader.ThumbnailListener() {
                @Override
                public void onThumbnailLoadCompleted(String key, ImageView imageView, Bitmap bitmap) {
                    String tag = (String) imageView.getTag();
                    // A mismatching tag means the view was rebound to another path meanwhile, so
                    // the result is dropped; a null bitmap shows the abnormal icon.
                    if (null != tag && tag.equals(key)) {
                        if (null != bitmap) {
                            imageView.setImageBitmap(bitmap);
                        } else {
                            imageView.setImageResource(R.mipmap.vedio_abnomal);
                        }

                    }
                    // Advances whether or not the result was applied, so a stale or failed load
                    // does not hold up later views.
                    removeNload();
                }
            });
        }
    }




    private void init() {
        // Used only by the prefetch, so prefetched bitmaps are decoded at cell size.
        resizeOptions = new ResizeOptions(width, height);
    }

    //触发PP
    void setCurIdx(int idx) {
        curIdx = idx;
        preFetchImg();
    }

    void preFetchImg() {
        // Each call cancels a pending prefetch and reschedules it 500 ms later. For example, calls
        // with indexes 3, 4 and 5 inside that window prefetch only after 5.
        handler.removeCallbacks(this);
        handler.postDelayed(this, 500);
    }


    @Override
    public void run() {
        // Requests are built off the main thread for the preFetchCount items after curIdx, clipped
        // to the list end. For example, curIdx 10 with a count of 4 prefetches 11 to 14. The list
        // and index are taken here, on the main thread, as setItems may replace the list meanwhile.
        final List<String> list = items;
        final int idx = curIdx;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                //Fresco预加载， 预加载处于当前。@preFetchCount 后的图片

                for (int i = idx + 1; i <= idx + preFetchCount && i < list.size(); i++) {
                    // One request per path, turned into a URI string by AppUtil, resized to the
                    // cell, with local thumbnail previews allowed and Fresco's small-image disk
                    // cache chosen. prefetchToBitmapCache puts the decoded result in the memory
                    // cache, with no caller context.
                    ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(AppUtil.getFileUriString(list.get(i))))
                            .setResizeOptions(resizeOptions)
                            .setLocalThumbnailPreviewsEnabled(true)
                            .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                            .build();
                    Fresco.getImagePipeline().prefetchToBitmapCache(imageRequest, null);
                }
            }
        });
    }
}
