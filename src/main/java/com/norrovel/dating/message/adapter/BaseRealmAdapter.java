/*
 * Binds rows of a generic list for a RecyclerView and leaves each row's content to a subclass's
 * three-argument onBindViewHolder, while the base class wires click and long-press handlers on
 * every row. Both listeners are optional fields that can be set at any time, and each handler
 * reads them at the moment of the tap, so a listener set after the rows are bound still takes
 * effect.
 */
package com.norrovel.dating.message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * RecyclerView adapter over a list of stored objects (usually live Realm results, so it sees
 * later writes); a tap or long press on a row reports the row's item and position.
 */
public abstract class BaseRealmAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    protected List<T> mData;

    private OnItemClickListener<T> mOnItemClickListener;
    private OnItemLongClickListener<T> mOnItemLongClickListener;

    public BaseRealmAdapter(Context context, List<T> datas) {
        mContext = context;
        mData = datas;
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty; getItem has no such guard, so it is only reached for
        // positions below this count.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The item and position are captured when the row is bound, so a tap reports the values
        // the row was last bound with.
        final T item = getItem(position);
        onBindViewHolder(holder, item, position);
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
                    // True consumes the long press; with no listener, false lets the view's normal
                    // handling go on.
                    return true;
                }
                return false;
            }
        });
    }

    protected abstract void onBindViewHolder(RecyclerView.ViewHolder holder, T item, int position);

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
}
