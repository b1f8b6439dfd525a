/*
 * Binds a list of Layoutelements to focusable picture tiles in a RecyclerView. Each tile's image
 * is loaded through Fresco from a URI that AppUtil builds from the item's description. Every bind
 * records its position and re-arms a 500 ms delayed callback on a Handler, so cache warming starts
 * only once binding pauses. That callback then hands a loop over up to ten items, starting at that
 * position, to the AsyncTask thread pool, which prefetches them into Fresco's bitmap cache. Focus
 * changes scale the tile, swap its background, update the enclosing ScaleRecyclerView and fill the
 * focus-tracking fields of the base class.
 */
package com.galnolor.fileexplorer.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.galnolor.fileexplorer.FileExplorerApplication;
import com.galnolor.fileexplorer.R;
import com.galnolor.fileexplorer.model.Layoutelements;
import com.galnolor.fileexplorer.utils.AppUtil;
import com.galnolor.fileexplorer.view.ScaleRecyclerView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.List;

public class PictureAdapter extends BaseListAdapter<Layoutelements> implements Runnable {


    /**
     * Built once in init and shared by bind and the prefetch loop, so both build identical
     * requests and prefetched bitmaps match what bind later asks for.
     */
    private ResizeOptions resizeOptions;
    private ImageDecodeOptions dopt;

    /**
     * Pixel sizes read from the application-wide context when the adapter is created; they become
     * the decode target in resizeOptions.
     */
    private int width = FileExplorerApplication.context.getResources().getDimensionPixelSize(R.dimen.item_width);
    private int height = FileExplorerApplication.context.getResources().getDimensionPixelSize(R.dimen.item_height);

    private DecelerateInterpolator decelerateInterpolator;

    private int indexOfFrontChild = -1;

    private Context context;

    private RecyclerView recyclerView = null;

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Length in milliseconds of both the grow animation on focus gain and the shrink animation on
     * focus loss.
     */
    private int duration = 250;

    public PictureAdapter(Context context){
        this.context = context;
        init();
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
        return new ViewHolder(view);
    }

    /**
     * Called from the constructor before any bind, so resizeOptions and dopt are never null when
     * requests are built; factor 2 makes the scale animation slow down more sharply than the
     * default of 1.
     */
    private void init(){
        decelerateInterpolator = new DecelerateInterpolator(2.f);
        resizeOptions = new ResizeOptions(width, height);
        ImageDecodeOptionsBuilder imageDecodeOptionsBuilder = new ImageDecodeOptionsBuilder();
        // Animated files are decoded as a single still frame, so tiles stay static.
        imageDecodeOptionsBuilder.setForceStaticImage(true);
        dopt = new ImageDecodeOptions(imageDecodeOptionsBuilder);
    }

    private class ViewHolder extends ListItemViewHolder<Layoutelements> {
        public SimpleDraweeView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView)itemView.findViewById(R.id.picture_image_view);
            view.setFocusable(true);
            // Focusable in touch mode too, so the focus listener below also runs under touch
            // input.
            view.setFocusableInTouchMode(true);
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(final View v, boolean hasFocus) {
                    view.clearAnimation();
                    if(hasFocus){
                        // The cast requires the tile's parent to be a ScaleRecyclerView; any other
                        // parent throws ClassCastException.
                        ScaleRecyclerView scaleRecyclerView = (ScaleRecyclerView)view.getParent();
                        indexOfFrontChild = scaleRecyclerView.indexOfChild(view);
                        // Child indices above 24 are lowered by 5: index 30 becomes 25, while
                        // index 24 stays 24.
                        indexOfFrontChild = indexOfFrontChild > 24 ? indexOfFrontChild - 5 : indexOfFrontChild;
                        scaleRecyclerView.invalidate();

                        // The previous focus is moved to lastFocused before the new view and the
                        // time of the change are stored.
                        lastFocused = focused;
                        focused = view;
                        focusedTimemilli = System.currentTimeMillis();

                        // indexOfChild gives the position among attached child views, not the
                        // adapter position.
                        scaleRecyclerView.setSelectedPosition(scaleRecyclerView.indexOfChild(view));
                        scaleRecyclerView.setFocusView(v);

                        view.setBackgroundResource(R.drawable.bg_common_focused);
                        // Grows the tile to 120 percent over duration; the else branch returns it
                        // to full size.
                        v.animate().setDuration(duration).setInterpolator(decelerateInterpolator).scaleX(1.2f).scaleY(1.2f).start();
                    } else {
                        view.setBackgroundResource(R.drawable.common_item_bkg_normal);
                        v.animate().setDuration(duration).setInterpolator(decelerateInterpolator).scaleX(1f).scaleY(1f).start();
                    }
                }
            });
        }


        @Override
        public void bind(Layoutelements data,final int pos) {

            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(AppUtil.getFileUriString(data.getDesc())))
                    .setResizeOptions(resizeOptions)
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                    .setImageDecodeOptions(dopt)
                    .build();


            // Passing the old controller lets Fresco reuse the controller already on a recycled
            // view instead of building a new one.
            AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setOldController(imageView.getController())
                    .setImageRequest(imageRequest)
                    .build();

            imageView.setController(draweeController);

            // Each bind moves the prefetch window to this position, so the most recently bound
            // position wins.
            setCurIdx(pos);

        }


    }

    /**
     * Start and size of the prefetch window: with curIdx 40 and a list of 45 items, positions 40
     * to 44 are fetched.
     */
    int curIdx = 0;
    int preFetchCount = 10;
    void setCurIdx(int idx){
        curIdx = idx;
        preFetchImg();
    }
    void preFetchImg(){
        // Removing the pending callback before posting debounces: binds less than 500 ms apart
        // keep pushing the run later, so only the last one triggers a prefetch.
        handler.removeCallbacks(this);
        handler.postDelayed(this, 500);
    }

    /**
     * Created in a field initializer, so it uses the Looper of the thread that constructs the
     * adapter; that thread must have one, such as the main thread.
     */
    Handler handler = new Handler();

    @Override
    public void run(){

        // Work moves off the handler's thread to the AsyncTask pool. The list and index are taken
        // here, as setItems may replace the list meanwhile.
        final List<Layoutelements> list = items;
        final int idx = curIdx;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Stops at whichever comes first, ten items or the end of the snapshot list; an
                // index past the end runs no iterations.
                for(int i=idx;i<idx+preFetchCount && i < list.size();i++){
                    Layoutelements data = list.get(i);
                    ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(AppUtil.getFileUriString(data.getDesc())))
                            .setResizeOptions(resizeOptions)
                            .setLocalThumbnailPreviewsEnabled(true)
                            .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                            .setImageDecodeOptions(dopt)
                            .build();
                    // Passes no caller context and keeps no reference to the returned data source.
                    Fresco.getImagePipeline().prefetchToBitmapCache(imageRequest, null);
                }
            }
        });

    }

    @Override
    protected int getLayout(int type) {
        return R.layout.picture_item_view;
    }
}
