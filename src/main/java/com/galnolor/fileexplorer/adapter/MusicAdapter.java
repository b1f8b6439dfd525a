/*
 * Shows music file paths as focusable rows, each with a fixed music icon and the text after the
 * last slash as its name. It reuses the APK row layout and its view ids. A row's name turns dark
 * while it has focus, and focus gains feed the base adapter's focus history.
 */
package com.galnolor.fileexplorer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnolor.fileexplorer.R;

public class MusicAdapter extends BaseListAdapter<String> {

    /**
     * Used only to resolve the two text colours when focus changes.
     */
    private Context mContext;

    public MusicAdapter(Context context) {
        mContext = context;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
        final RecyclerView.ViewHolder viewHolder = new ViewHolder(itemView);
        viewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TextView nameTextView = (TextView)v.findViewById(R.id.name_text_view);
                if (hasFocus){
                    nameTextView.setTextColor(mContext.getResources().getColor(R.color.black_323232));
                } else {
                    nameTextView.setTextColor(mContext.getResources().getColor(R.color.main_white));
                }

                if (hasFocus) {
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
        // The same layout as the APK list, so the holder looks up apk_icon and name_text_view.
        return R.layout.apk_item_view;
    }


    private class ViewHolder extends ListItemViewHolder<String> {
        private TextView nameTextView;

        private ImageView imageView;

        public ViewHolder(View view) {
            super(view);
            view.setFocusable(true);
            // The icon view is found once per holder. Only the fixed music image is ever set on
            // it, with no thumbnail loading.
            imageView = (ImageView) view.findViewById(R.id.apk_icon);
            nameTextView = (TextView) view.findViewById(R.id.name_text_view);
        }


        @Override
        public void bind(String item, int position) {
            imageView.setImageResource(R.mipmap.icon_music_02);
            // For example, "/storage/usb/song.mp3" gives "song.mp3". A path without '/' gives
            // lastIndexOf -1, so substring(0) keeps the whole string.
            nameTextView.setText(item.substring(item.lastIndexOf('/') + 1));
        }
    }
}
