/*
 * Binds a list of LetsMeetGameBean cards to rows showing an avatar, a name and an info line that
 * joins age and place. Taps and long presses are passed, with the bound position, to an optional
 * OnItemListener that the owner sets after construction. With no listener set, a tap does nothing
 * and a long press reports unhandled. The list is kept as the same object the caller passed, so
 * the owner changes it in place and then notifies the adapter.
 */
package com.norrovel.dating.spark.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrovel.dating.lib.bean.spark.LetsMeetGameBean;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.utils.StringUtils;
import com.norrovel.dating.lib.viewholder.RecycleBaseViewHolder;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.spark.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Rows of a spark list: avatar, user name, age and place.
 */
public class MeetListAdapter extends RecyclerView.Adapter<MeetListAdapter.MeetViewHolder> {

    /**
     * The caller's own list object; a null list counts as empty in getItemCount, so no row is ever
     * bound from it.
     */
    private List<LetsMeetGameBean> mList;
    private LayoutInflater mInflater;
    private OnItemListener mListener;

    public MeetListAdapter(Context context, List<LetsMeetGameBean> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    public void setOnItemListener(OnItemListener listener) {
        mListener = listener;
    }

    @Override
    public MeetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MeetViewHolder(mInflater.inflate(R.layout.item_meet_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final MeetViewHolder holder, final int position) {
        LetsMeetGameBean bean = mList.get(position);
        PhotoLoader.setUserAvatar(holder.sdvAvatar, bean.getGender(), bean.getPicture());
        holder.tvName.setText(bean.getUsername());
        // A null or empty age becomes an empty string, so the concatenation below never prints
        // null.
        String info = TextUtils.isEmpty(bean.getAge()) ? "" : bean.getAge();
        String region = StringUtils.getAddressString(bean.getCountry(), bean.getState(), bean.getCity());
        if (!TextUtils.isEmpty(region)) {
            // The separator dot is added only when both parts exist: age 25 and region R give "25
            // · R", no age gives just R, and with no region the age stands alone.
            info += (info.isEmpty() ? "" : " \u00b7 ") + region;
        }
        holder.tvInfo.setText(info);
        // New listeners are set on every bind and capture this bind's position; a row rebound at
        // another position replaces them.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list's own position: the list view counts its refresh header too.
                if (mListener != null) {
                    mListener.onItemClick(position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The press counts as handled only when a listener exists and returns true;
                // otherwise the system treats it as unhandled.
                return mListener != null && mListener.onItemLongClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Holds the three views of a row that onBindViewHolder fills.
     */
    public static class MeetViewHolder extends RecycleBaseViewHolder {
        @BindViewById
        public SimpleDraweeView sdvAvatar;
        @BindViewById
        public TextView tvName;
        @BindViewById
        public TextView tvInfo;

        public MeetViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemListener {
        void onItemClick(int position);

        /**
         * True when the long press was handled.
         */
        boolean onItemLongClick(int position);
    }
}
