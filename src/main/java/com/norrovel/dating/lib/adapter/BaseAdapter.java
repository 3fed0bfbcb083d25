package com.norrovel.dating.lib.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items; a tap or long press on a row reports the row's item
 * and position to the listeners. Subclasses bind one item through
 * onBindViewHolder(BaseViewHolder, T, int).
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseAdapter.BaseViewHolder> {

    protected List<T> mData;

    private OnItemClickListener<T> mOnItemClickListener;
    private OnItemLongClickListener<T> mOnItemLongClickListener;

    public BaseAdapter(List<T> datas) {
        // A null list is kept as an empty one, so getItemCount never has to check.
        mData = datas != null ? datas : new ArrayList<T>();
    }

    /**
     * This returns the live list, so changes made through it show up once the caller notifies the
     * adapter.
     */
    public List<T> getData() {
        return mData;
    }

    /**
     * Swaps the list; callers notify the adapter themselves.
     */
    public void setData(List<T> datas) {
        mData = datas != null ? datas : new ArrayList<T>();
    }

    /**
     * Positions outside 0 to getItemCount() - 1 throw IndexOutOfBoundsException.
     */
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        // The item and position are captured at bind time. If the list changes without a rebind, a
        // tap reports the old item and position.
        final T item = mData.get(position);

        // The listeners are read at tap time, so they may be set after the rows are bound. They
        // are set before the row is bound, so a row's own listener on its root view wins.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, item, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemLongClickListener != null) {
                    mOnItemLongClickListener.onItemLongClick(v, item, position);
                    // Without a long-press listener this returns false, so the press is not
                    // consumed and the tap listener still fires on release.
                    return true;
                }
                return false;
            }
        });
        onBindViewHolder(holder, item, position);
    }

    /**
     * This runs after the row's tap listeners are set; item is the list entry at position.
     */
    protected abstract void onBindViewHolder(BaseViewHolder holder, T item, int position);

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<T> listener) {
        mOnItemLongClickListener = listener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, T item, int position);
    }

    public interface OnItemLongClickListener<T> {
        void onItemLongClick(View view, T item, int position);
    }

    /**
     * Row holder of every BaseAdapter; subclasses bind their own views.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }
}
