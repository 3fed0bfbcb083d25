/*
 * Binds a list of profile beans into RecyclerView rows and passes taps on to one listener.
 * onCreateViewHolder inflates a row, and the holder attaches its three click handlers once.
 * onBindViewHolder fills the views and stores the row position as a tag on the row and on the
 * button. The handlers read that tag back when they call the listener. Because the handlers read
 * mListener on each click, the listener can be set or replaced at any time.
 */
package com.norrovel.dating.basic.settings.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.utils.StringUtils;

import java.util.List;

/**
 * Rows of the blocked members: avatar, name, age and place, and an Unblock button. The list is
 * kept without copying; the listener gets the row position.
 */
public class BlockListAdapter extends RecyclerView.Adapter<BlockListAdapter.BlockViewHolder> {

    /**
     * Each callback receives the position stored at the last bind, which is an index into the list
     * given to the constructor.
     */
    public interface OnRecyclerViewListener {
        void onItemClick(int position);

        /**
         * The returned value becomes the result of onLongClick, and true consumes the long press.
         */
        boolean onItemLongClick(int position);

        void onButtonClick(int position);
    }

    private final LayoutInflater mInflater;
    private final List<UserProfileItemBean> mListBean;
    /**
     * Stays null until setListener is called; clicks made before then are dropped.
     */
    private OnRecyclerViewListener mListener;

    public BlockListAdapter(Context context, List<UserProfileItemBean> listBean) {
        mInflater = LayoutInflater.from(context);
        mListBean = listBean;
    }

    public void setListener(OnRecyclerViewListener listener) {
        mListener = listener;
    }

    @Override
    public BlockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BlockViewHolder(mInflater.inflate(R.layout.item_block_list, parent, false));
    }

    @Override
    public void onBindViewHolder(BlockViewHolder holder, int position) {
        UserProfileItemBean bean = mListBean.get(position);
        PhotoLoader.setUserAvatar(holder.sdvAvatar, bean.getGender(), bean.getPicture());
        holder.tvUsername.setText(bean.getUsername());
        String address = StringUtils.getAddressString(bean.getCountry(), bean.getState(), bean.getCity());
        // Age "25" with address "Paris" gives "25 · Paris". An empty age shows the address as it
        // is, and an empty address shows only the age.
        String info = TextUtils.isEmpty(bean.getAge()) ? address
                : TextUtils.isEmpty(address) ? bean.getAge() : bean.getAge() + " · " + address;
        holder.tvInfo.setText(info);
        // The position is read back from the tag, so a rebind after a removal reports the new one.
        holder.itemView.setTag(position);
        holder.btnUnblock.setTag(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        return mListBean == null ? 0 : mListBean.size();
    }

    /**
     * Declared as an inner class so that its handlers can reach the adapter's mListener.
     */
    class BlockViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView sdvAvatar;
        TextView tvUsername;
        TextView tvInfo;
        TextView btnUnblock;

        BlockViewHolder(View itemView) {
            super(itemView);
            sdvAvatar = (SimpleDraweeView) itemView.findViewById(R.id.sdvAvatar);
            tvUsername = (TextView) itemView.findViewById(R.id.tvUsername);
            tvInfo = (TextView) itemView.findViewById(R.id.tvInfo);
            btnUnblock = (TextView) itemView.findViewById(R.id.btnUnblock);
            // The handlers are attached once per holder and not on every bind; the position comes
            // from the tag instead.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick((Integer) v.getTag());
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // With no listener this returns false, so the long press is not consumed.
                    return mListener != null && mListener.onItemLongClick((Integer) v.getTag());
                }
            });
            btnUnblock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onButtonClick((Integer) v.getTag());
                    }
                }
            });
        }
    }
}
