/*
 * Binds a list of likes to RecyclerView rows inflated from one layout. Each row is filled from the
 * like's user, and its holder keeps that user. A click on the row then builds a profile item from
 * the kept user and opens the profile screen. The adapter keeps the list it is given rather than a
 * copy.
 */
package com.norrovel.dating.moments.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrovel.dating.lib.bean.MomentLikeBean;
import com.norrovel.dating.lib.bean.UserItemBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.utils.IntentUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewholder.RecycleBaseViewHolder;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norrovel.dating.moments.R;

import java.util.List;

/**
 * The users who liked a moment, one row each with avatar and name; a tap opens the profile.
 */
public class ActivityLikeListAdapter extends RecyclerView.Adapter<ActivityLikeListAdapter.LikeViewHolder> {
    private Context mContext;
    private List<MomentLikeBean> mLikeList;

    public ActivityLikeListAdapter(Context context, List<MomentLikeBean> likeList) {
        this.mContext = context;
        this.mLikeList = likeList;
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows, so the bind below never reads from a null list.
        return mLikeList == null ? 0 : mLikeList.size();
    }

    @Override
    public LikeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_moments_like_user, parent, false);
        return new LikeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LikeViewHolder holder, int position) {
        // Each like in the list must be non-null. A like without a user is allowed and takes the
        // else branch.
        UserItemBean user = mLikeList.get(position).getUser_item();
        // The user is stored on every bind, so a recycled holder opens the profile of the row it
        // shows now, not of an earlier one.
        holder.user = user;
        if (user != null) {
            holder.tvUserName.setText(user.getUsername());
            PhotoLoader.setUserAvatar(holder.ivAvatar, user.getGender(), user.getPicture(), true);
        } else {
            // The name is cleared because a recycled row would otherwise still show the previous
            // user's name.
            holder.tvUserName.setText("");
            PhotoLoader.setDefaultAvatar(holder.ivAvatar, null);
        }
    }

    class LikeViewHolder extends RecycleBaseViewHolder {
        @BindViewById
        SimpleDraweeView ivAvatar;
        @BindViewById
        TextView tvUserName;
        UserItemBean user;

        LikeViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Tied to clicks on the rlLikeUser view. It does nothing when no user is bound or when
         * ViewUtils reports a fast repeated click.
         */
        @OnClickEvent(ids = {"rlLikeUser"})
        public void onClickEvent(View view) {
            if (user == null || ViewUtils.isFastClick()) {
                return;
            }
            // Only the id, name, picture, gender and guest flag of the user are copied for the
            // profile screen.
            UserProfileItemBean itemBean = new UserProfileItemBean();
            itemBean.setUsr_id(user.getUsr_id());
            itemBean.setUsername(user.getUsername());
            itemBean.setPicture(user.getPicture());
            itemBean.setGender(user.getGender());
            itemBean.setIsGuest(user.getIsGuest());
            IntentUtils.toUserProfile(mContext, itemBean);
        }
    }
}
