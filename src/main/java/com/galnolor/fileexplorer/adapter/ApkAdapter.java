/*
 * Shows a list of APK file paths as focusable rows, each with the file's last path segment as its
 * name and an icon loaded by ThumbnailLoader from the path. When a row gains focus, its name turns
 * dark, and the view is recorded in the base adapter's focus history that onIn uses.
 */
package com.galnolor.fileexplorer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnolor.fileexplorer.R;
import com.galnolor.fileexplorer.utils.ThumbnailLoader;

import java.io.File;

public class ApkAdapter extends BaseListAdapter<String> {

    private Context mContext;

    public ApkAdapter(Context context) {
        // The context is kept only to resolve the two text colours on each focus change.
        mContext = context;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
        final RecyclerView.ViewHolder viewHolder = new ViewHolder(itemView);
        viewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The name view is looked up on each focus change from the view that changed, not
                // cached from the holder.
                TextView apkName = (TextView)v.findViewById(R.id.name_text_view);
                apkName.setTextColor(hasFocus?mContext.getResources().getColor(R.color.black_323232):
                        mContext.getResources().getColor(R.color.main_white));
                if (hasFocus) {
                    // Shifting focused into lastFocused before overwriting it keeps the previous
                    // row. Together with the timestamp, this lets onIn return to it.
                    lastFocused = focused;
                    focused = v;
                    focusedTimemilli = System.currentTimeMillis();
                }

            }
        });
        return viewHolder;
    }

    @Override
    protected int getLayout(int viewType) {
        return R.layout.apk_item_view;
    }


    private class ViewHolder extends ListItemViewHolder<String> {
        private TextView nameTextView;

        private ImageView imageView;

        public ViewHolder(View view) {
            super(view);
            // Rows must be focusable so key navigation can land on them and trigger the focus
            // listener.
            view.setFocusable(true);
            imageView = (ImageView) view.findViewById(R.id.apk_icon);
            nameTextView = (TextView) view.findViewById(R.id.name_text_view);
        }


        @Override
        public void bind(String item, int position) {

            File file4name = new File(item);
            nameTextView.setText(file4name.getName());
            // The text is set right away. The icon comes from ThumbnailLoader, which is given the
            // full path, not the name.
            ThumbnailLoader.getInstance().loadApkThumbFrompath(item, imageView);
        }
    }
}
