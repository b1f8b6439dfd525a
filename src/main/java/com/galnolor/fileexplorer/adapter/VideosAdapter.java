/*
 * Binds a list of video file paths to focusable tiles in a RecyclerView, each showing the file
 * name and a thumbnail that Fresco loads from the file URI. Gaining focus scales the tile up over
 * 250 ms, switches the frame background, lightens the name text and records the base class's focus
 * fields. Losing focus reverses the scale, background and colour over 100 ms. No prefetch is
 * scheduled here.
 */
package com.galnolor.fileexplorer.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.galnolor.fileexplorer.FileExplorerApplication;
import com.galnolor.fileexplorer.R;
import com.galnolor.fileexplorer.utils.AppUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

public class VideosAdapter extends BaseListAdapter<String> {

    private Context mContext;
    private ResizeOptions resizeOptions;
    /**
     * Item size in pixels, used only to build resizeOptions so that thumbnails decode near tile
     * size.
     */
    private int width = FileExplorerApplication.context.getResources().getDimensionPixelSize(R.dimen.item_width);
    private int height = FileExplorerApplication.context.getResources().getDimensionPixelSize(R.dimen.item_height);
    /**
     * One interpolator shared by every holder's focus animations.
     */
    private DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(2.f);

    public VideosAdapter(Context context){
        this.mContext = context;
        init();
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
        return new ViewHolder(view);
    }

    private void init(){
        resizeOptions = new ResizeOptions(width, height);
    }

    private class ViewHolder extends ListItemViewHolder<String> {
        private SimpleDraweeView videoImageView;
        private TextView nameTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            videoImageView = (SimpleDraweeView)itemView.findViewById(R.id.video_image_view);
            nameTextView = (TextView)itemView.findViewById(R.id.video_name_text_view);

            // Focusable only outside touch mode, so the listener reacts to focus moved by keys or
            // a D-pad.
            itemView.setFocusable(true);
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(final View view, boolean hasFocused) {
                    int color;
                    if(hasFocused){
                        // The tile grows to 114 percent on focus and returns to full size on loss.
                        view.animate().setDuration(250).setInterpolator(decelerateInterpolator)
                                .scaleX(1.14f).scaleY(1.14f).start();
                        videoImageView.setBackgroundResource(R.drawable.grid_item_background_selected);

                        // Same order as in the picture adapter: the old focus is moved to
                        // lastFocused first, then the new view and time are stored.
                        lastFocused = focused;
                        focused = view;
                        focusedTimemilli = System.currentTimeMillis();

                        // Opaque ARGB colours: a light tone for focused text and a grey for normal
                        // text.
                        color = 0xfff1f1f1;
                        nameTextView.setTextColor(color);
                    }else{
                        view.animate().setDuration(100).setInterpolator(decelerateInterpolator)
                                .scaleX(1.0f).scaleY(1.0f).start();
                        videoImageView.setBackgroundResource(R.drawable.grid_item_background_normal);
                        color = 0xff6f777c;
                        nameTextView.setTextColor(color);
                    }
                }
            });
        }

        @Override
        public void bind(String data, int pos) {
            // getName returns the last path segment, so "/sdcard/Movies/a.mp4" shows as "a.mp4".
            File file = new File(data);

            if(file != null){
                nameTextView.setText(file.getName());
            }else {
                nameTextView.setText(nameTextView.getContext().getString(R.string.unknown_video_title));
            }

            // For local video files, Fresco's pipeline produces a frame thumbnail, decoded at the
            // size given by resizeOptions.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(AppUtil.getFileUriString(data)))
                    .setResizeOptions(resizeOptions)
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                    .build();

            // Reusing the recycled view's old controller avoids building a new one on every bind.
            AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setOldController(videoImageView.getController())
                    .setImageRequest(imageRequest)
                    .build();

            videoImageView.setController(draweeController);
        }
    }

    @Override
    protected int getLayout(int type) {
        return R.layout.video_item_view;
    }
}
