/*
 * Supplies an AdapterView with one cell per liker from a list of MomentLikeBean, held as given.
 * getCount caps the number of cells, getItem and getView map each position either to a liker or to
 * the extra "more" cell, and a ViewHolder kept in each view's tag avoids looking its child views
 * up again when the view is recycled.
 */
package com.norrovel.dating.moments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrovel.dating.lib.bean.MomentLikeBean;
import com.norrovel.dating.lib.bean.UserItemBean;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norrovel.dating.moments.R;

import java.util.List;

/**
 * Avatars of the users who liked a moment, in a grid row. At most seven avatars are shown; with
 * more likers the eighth cell is a "more" cell, which the feed opens as the full like list.
 */
public class LikeAdapter extends BaseAdapter {
    /**
     * Worked cases: 10 likers give getCount 8 (seven avatars plus "more"), 7 likers give 7 with no
     * "more" cell, and 3 give 3.
     */
    private static final int MAX_AVATARS = 7;

    private Context mContext;
    private List<MomentLikeBean> mLikeList;

    public LikeAdapter(Context context, List<MomentLikeBean> likeList) {
        this.mContext = context;
        this.mLikeList = likeList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero cells, so an empty grid shows nothing.
        int size = mLikeList == null ? 0 : mLikeList.size();
        return size > MAX_AVATARS ? MAX_AVATARS + 1 : size;
    }

    @Override
    public MomentLikeBean getItem(int position) {
        // The "more" cell at position 7 has no liker and returns null, so callers must check for
        // null; lower positions index the list directly.
        return position < MAX_AVATARS ? mLikeList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a freshly inflated view gets its holder fields injected; a recycled view reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_moments_like_avatar, parent, false);
            holder = new ViewHolder();
            MasonViewUtils.getInstance(mContext).inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both views are set on every bind because a recycled view may last have shown the other
        // kind of cell.
        if (position >= MAX_AVATARS) {
            holder.ivLikeAvatar.setVisibility(View.GONE);
            holder.tvLikeMore.setVisibility(View.VISIBLE);
        } else {
            holder.tvLikeMore.setVisibility(View.GONE);
            holder.ivLikeAvatar.setVisibility(View.VISIBLE);
            UserItemBean user = mLikeList.get(position).getUser_item();
            // A liker without user_item gets the default avatar instead.
            if (user != null) {
                PhotoLoader.setUserAvatar(holder.ivLikeAvatar, user.getGender(), user.getPicture(), true);
            } else {
                PhotoLoader.setDefaultAvatar(holder.ivLikeAvatar, null);
            }
        }
        return convertView;
    }

    static class ViewHolder {
        @BindViewById
        SimpleDraweeView ivLikeAvatar;
        @BindViewById
        TextView tvLikeMore;
    }
}
