/*
 * Lists the entries of one directory. Items hold bare file names and dir holds the directory they
 * belong to. getItem is overridden to return the absolute path, so clicks, listeners and bind all
 * receive full paths. The raw name stays available through the base getItem for display. Focus
 * changes swap the name colour and record the focus history used by onIn.
 */
package com.galnolor.fileexplorer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnolor.fileexplorer.R;
import com.galnolor.fileexplorer.model.Icons;
import com.galnolor.fileexplorer.utils.ThumbnailLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends BaseListAdapter<String> {

    private Context mContext;

    public FileListAdapter(Context context) {
        mContext = context;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
        final RecyclerView.ViewHolder viewHolder = new ViewHolder(itemView);
        viewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TextView nameTextView = (TextView) v.findViewById(R.id.name_text_view);
                if (hasFocus) {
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

    /**
     * Directory the names in items are resolved against. It is set together with the items, and a
     * later setItems(List) from the base class leaves it unchanged.
     */
    private File dir;

    /**
     * Unlike the base setItems, this stores a null list too. getItemCount then reports 0.
     */
    public void setItems(List<String> items,File dir) {
        this.items = items;
        this.dir = dir;
        notifyDataSetChanged();
    }

    public void remove(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        // Later rows shift down by one. Rebinding them refreshes bind's position-based name
        // lookup. For example, removing index 2 of 5 rebinds positions 2 onward.
        notifyItemRangeChanged(position, getItemCount());
    }
    // Items hold file names; this returns the absolute path within dir
    @Override
    public String getItem(int position){
        String item = super.getItem(position);
        // An empty or null name gives null instead of the directory path itself.
        if (TextUtils.isEmpty(item)){
            return null;
        }
        // For example, dir "/storage/usb" and item "a.txt" give "/storage/usb/a.txt".
        return new File(dir,item).getAbsolutePath();
    }
    public List<String> getFilePaths(){
        List<String> paths = new ArrayList<>(getItemCount());
        // A null list, which setItems stores as is, gives no paths.
        if (items == null) return paths;
        for (String _item:items){
            paths.add(new File(dir,_item).getAbsolutePath());
        }
        return paths;
    }
    @Override
    protected int getLayout(int viewType) {
        return R.layout.file_item_view;
    }


    private class ViewHolder extends ListItemViewHolder<String> {
        private TextView nameTextView;

        private ImageView imageView;

        public ViewHolder(View view) {
            super(view);
            view.setFocusable(true);
            imageView = (ImageView) view.findViewById(R.id.file_icon);
            nameTextView = (TextView) view.findViewById(R.id.name_text_view);
        }


        @Override
        public void bind(String item, int position) {
            // item is already the absolute path from the overridden getItem. The type icon is set
            // first as a default that ThumbnailLoader may replace.
            File _file = new File(item);
            int iconId = Icons.loadIconIdByFile(_file);
            imageView.setImageResource(iconId);
            // The base class getItem is used on purpose, so the row shows the bare file name
            // rather than the full path.
            nameTextView.setText(FileListAdapter.super.getItem(position));
            ThumbnailLoader.getInstance().loadApkThumbFrompath(item, imageView);
        }
    }
}
