package com.galnolor.fileexplorer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnolor.fileexplorer.R;
import com.galnolor.fileexplorer.model.Layoutelements;

/**
 * Shows device entries as focusable rows with a title and an icon, both taken from each
 * Layoutelements item. When a row gains focus, its background switches to the selected drawable
 * and the view is recorded in the base adapter's focus history. Losing focus restores the normal
 * drawable and leaves that history untouched.
 */
public class DevicesAdapter extends BaseListAdapter<Layoutelements> {

    private Context mContext;

    public DevicesAdapter(Context context) {
        mContext = context;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
        final RecyclerView.ViewHolder viewHolder = new ViewHolder(itemView);
        // Focusability is set on the holder's view here rather than in the ViewHolder constructor
        // as in the other adapters. The effect is the same, since createViewHolder runs right
        // after construction.
        viewHolder.itemView.setFocusable(true);
        viewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    // The background is changed on the holder's itemView captured in the closure.
                    // This is the same view the listener is registered on, so it matches v.
                    viewHolder.itemView.setBackgroundResource(R.drawable.device_grid_item_bg_selected);
                    // Only focus gains update the history. A plain loss leaves focused pointing at
                    // this row until another row gains focus.
                    lastFocused = focused;
                    focused = v;
                    focusedTimemilli = System.currentTimeMillis();
                }else {

                    viewHolder.itemView.setBackgroundResource(R.drawable.device_grid_item_bg_normal);
                }
            }
        });

        return viewHolder;
    }

    @Override
    protected int getLayout(int viewType) {
        return R.layout.device_item_view;
    }


    private class ViewHolder extends ListItemViewHolder<Layoutelements> {
        private TextView nameTextView;

        private ImageView imageView;

        public ViewHolder(View view) {
            super(view);

            imageView = (ImageView) view.findViewById(R.id.image_view_file_type);
            nameTextView = (TextView) view.findViewById(R.id.item_title);
        }


        @Override
        public void bind(Layoutelements item, int position) {
            // The item's title and icon are used as given, without any fallback for missing
            // values.
            nameTextView.setText(item.getTitle());
            imageView.setImageDrawable(item.getIcon());
        }
    }
}
