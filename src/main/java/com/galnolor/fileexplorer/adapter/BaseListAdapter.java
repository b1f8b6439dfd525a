/*
 * Generic RecyclerView adapter that keeps a list of items, lets subclasses supply the layout and
 * view holder, and sends row clicks to one listener. Holders subclass ListItemViewHolder, whose
 * bind gets getItem(position), so subclasses that override getItem change what rows receive.
 * Subclasses also write the focused, lastFocused and focusedTimemilli fields from focus listeners,
 * and onIn reads them to restore focus.
 */
package com.galnolor.fileexplorer.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders that are not ListItemViewHolder are created but never bound here.
        if (holder instanceof ListItemViewHolder){
            ((ListItemViewHolder<T>) holder).bind(getItem(position),position);
        }
    }

    protected abstract class ListItemViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected View view;

        public ListItemViewHolder(View itemView) {
            super(itemView);

            view = itemView;
            // ButterKnife binds annotated fields of the subclass holder. Every holder also becomes
            // its own click listener.
            ButterKnife.bind(this, view);
            view.setOnClickListener(this);
        }

        public abstract void bind(T item, int position);

        @Override
        public void onClick(@NonNull View view) {
            // getAdapterPosition returns -1 while the holder has no current position, for example
            // after its row was removed. The range check drops such clicks instead of passing a
            // stale item.
            int pos = getAdapterPosition();
            if (pos >= 0 && pos < getItemCount()) {
                onItemClick(pos, getItem(pos), view);
            }
        }
    }

    /**
     * Reset to 0 by resetItems and not read in this class.
     */
    protected int focusedItem = 0;
    public View focused = null;
    public View lastFocused = null;
    /**
     * Time of the last focus gain in ms. Package-private, so only adapters in this package can
     * update it.
     */
    long focusedTimemilli = 0;
    protected String TAG = getClass().getSimpleName();
    protected List<T> items = new ArrayList<>();
    protected BaseListAdapter.OnItemClickListener onItemClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
        return createViewHolder(itemView, viewType);
    }

    protected abstract RecyclerView.ViewHolder createViewHolder(View itemView, int viewType);

    protected abstract int getLayout(int viewType);

    // Restores focus to the previously focused item if focus just moved within the last 200 ms
    public void onIn(){
        // For example, if focus was gained 150 ms ago and a previous row exists, that previous row
        // gets focus back. After 200 ms or more, the current row is refocused instead. Nothing
        // happens when neither view is set.
        if (!(System.currentTimeMillis() - focusedTimemilli < 200)||lastFocused==null){
            if (focused!=null)focused.requestFocus();
        }else
            lastFocused.requestFocus();

    }
    public void onLeave(){

    }
    public List<T> getItems() {
        return items;
    }

    /**
     * Stores the caller's list itself, so later addItems or insertItems calls change that same
     * list. A null argument keeps the current items.
     */
    public void setItems(List<T> items) {
        if (items == null) {
            return;
        }
        this.items = items;
        notifyDataSetChanged();
    }

    public void resetItems(List<T> items){
        if (items == null){
            return;
        }
        // Resets focusedItem to 0, reports the old items as removed and the new ones as inserted
        // from position 0.
        int oldCount = getItemCount();
        focusedItem = 0;
        this.items = items;
        notifyItemRangeRemoved(0,oldCount);
        notifyItemRangeInserted(0,items.size());
    }

    public void addItems(List<T> items) {
        if (items == null){
            return;
        }
        // The stored list must support addAll. A fixed-size or unmodifiable list passed to
        // setItems would make this throw.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void insertItems(List<T> items){
        if (items == null){
            return;
        }
        this.items.addAll(0,items);
        notifyItemRangeInserted(0,items.size());
    }

    public T getItem(int pos) {
        // For example, with 3 items, pos 3 gives 2 < 3 and returns null instead of throwing.
        if (items == null || items.size() - 1 < pos) {
            return null;
        }
        return items.get(pos);
    }

    protected void onItemClick(int pos, T item, View view) {
        if (onItemClickListener == null) {
            return;
        }
        // The listener is stored raw, so the item reaches it without a generic type check.
        onItemClickListener.onClickItem(pos, item, view);
    }

    public void setOnItemClickListener(BaseListAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return items == null?0:items.size();
    }

    public interface OnItemClickListener<T> {
        void onClickItem(final int pos, final T item, final View view);
    }
}
