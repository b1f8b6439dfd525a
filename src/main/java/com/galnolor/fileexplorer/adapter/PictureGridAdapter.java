/*
 * Supplies a list of file paths to an adapter view as non-focusable picture cells. Each cell shows
 * its image either through Fresco or, for large files and GIFs, through ThumbnailLoader after a
 * placeholder icon. Binding a cell records its position and re-arms a 500 ms delayed Handler
 * callback. When that callback fires, up to ten following paths that Fresco would handle are
 * prefetched into its bitmap cache on the AsyncTask pool. setItems replaces the whole list and
 * notifies the view.
 */
package com.galnolor.fileexplorer.adapter;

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
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureGridAdapter extends BaseAdapter implements  Runnable{

    private ResizeOptions resizeOptions;
    private int width = FileExplorerApplication.context.getResources().getDimensionPixelSize(R.dimen.item_width);
    private int height = FileExplorerApplication.context.getResources().getDimensionPixelSize(R.dimen.item_height);
    private Context context;

    LayoutInflater inflater = null;
    /**
     * Starts as an empty list and setItems ignores null, so getCount and getItem can rely on it
     * unless it is assigned directly.
     */
    public List<String> items = null;


    public PictureGridAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        init();
    }


    /**
     * Keeps the caller's list reference itself, so later changes to that list show up without a
     * notify call.
     */
    public void setItems(final List<String> items) {
        if(items == null){
            return;
        }
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The ID is the position, so IDs change whenever setItems reorders or replaces the list.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A null convertView means a new cell: the ViewHolder constructor stores itself as the
        // view's tag, and the else branch reads that tag back when a cell is recycled.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.picture_item_view, viewGroup, false);
            holder = new ViewHolder(convertView);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        String data = getItem(i);
        holder.bind(data, i);

        return convertView;
    }

    private class ViewHolder {
        public SimpleDraweeView imageView;
        public View view;


        public ViewHolder(View v){
            view = v;
            view.setTag(this);
            imageView = (SimpleDraweeView)view.findViewById(R.id.picture_image_view);
            // Cells never take focus here, unlike the tiles of PictureAdapter.
            view.setFocusable(false);
            view.setFocusableInTouchMode(false);
        }

        public void bind(String data, int pos){
            // Every bind sets the cell activated; nothing in this adapter clears it.
            view.setActivated(true);
            imageView.setTag(data);

            // Decided on every bind by reading the file length again; a missing file reports
            // length 0, so only a .gif suffix would route it away from Fresco.
            if(outFresco(data)){
                loadBitImg(data);
            }else{
                // This request has the same settings as the one in the prefetch loop, so
                // prefetched bitmaps are cache hits here.
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(AppUtil.getFileUriString(data)))
                        .setResizeOptions(resizeOptions)
                        .setLocalThumbnailPreviewsEnabled(true)
                        .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                        .build();

                AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                        .setOldController(imageView.getController())
                        .setImageRequest(imageRequest)
                        .build();

                imageView.setController(draweeController);
            }

            setCurIdx(pos);
        }
        void loadBitImg(String path){
            // The placeholder shows until ThumbnailLoader fills the view at the item width and
            // height.
            imageView.setImageResource(R.mipmap.icon_picture_load);
            ThumbnailLoader.getInstance().loadImgThumb(path, imageView, width, height);
        }
    }

    // Files larger than 3 MB and GIFs are loaded by ThumbnailLoader instead of Fresco
    private boolean outFresco(String path){
        // The limit is 3,145,728 bytes: a file of exactly that size stays with Fresco, one byte
        // more goes to ThumbnailLoader; toLowerCase makes .GIF match too.
        return new File(path).length() > 1024 * 1024 * 3 || path.toLowerCase().endsWith(".gif");
    }

    /**
     * 10 MB expressed in bytes, 10,485,760.
     */
    public static final int maxSize = 1024 * 1024 * 10;


    private void init(){
        resizeOptions = new ResizeOptions(width, height);
    }

    int curIdx = 0;
    int preFetchCount = 10;

    void setCurIdx(int idx){
        curIdx = idx;
        preFetchImg();
    }
    void preFetchImg(){
        handler.removeCallbacks(this);
        handler.postDelayed(this, 500);
    }

    Handler handler = new Handler();

    @Override
    public void run(){
        // The list and index are taken here, as setItems may replace the list meanwhile.
        final List<String> list = items;
        final int idx = curIdx;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Starts one past curIdx, unlike PictureAdapter: with curIdx 40 and 45 paths it
                // visits 41 to 44; skipped paths still use up slots in the window of ten.
                for(int i=idx+1;i<=idx+preFetchCount && i < list.size();i++){
                    String data = list.get(i);
                    if(outFresco(data))
                        continue;
                    ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(AppUtil.getFileUriString(data)))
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
