/*
 * Binds a moment's comments to RecyclerView rows in one of two layouts, chosen for the whole
 * adapter by isDetail. The row count is capped by mLimitCount, so only the first comments of the
 * list are shown. Detail rows fill the name, an optional age and the text, and can open the
 * writer's profile. Preview rows join name and text into one coloured string and open the moment's
 * detail screen with its comments shown.
 */
package com.norrovel.dating.moments.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrovel.dating.lib.bean.ActivityItemBean;
import com.norrovel.dating.lib.bean.MomentCommentBean;
import com.norrovel.dating.lib.bean.OtherUserBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.IntentUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewholder.RecycleBaseViewHolder;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.moments.R;
import com.norrovel.dating.moments.activity.DetailActivity;

import java.util.List;

/**
 * Comments of one moment. In the feed each comment is a "name text" line and a tap opens the
 * moment's detail screen; on the detail screen each comment shows name, age and text, and with
 * canClickUser a tap on the name opens the writer's profile.
 */
public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType returns the same type for every position, so one adapter only ever creates
     * one kind of holder.
     */
    private static final int TYPE_PREVIEW = 0;
    private static final int TYPE_DETAIL = 1;

    private Context mContext;
    private ActivityItemBean mActivityItemBean;
    private List<MomentCommentBean> mCommentsList;
    /**
     * How many comments are shown at most; 0 shows them all.
     */
    private int mLimitCount;
    private boolean isDetail;
    private boolean canClickUser;
    private LayoutInflater mLayoutInflater;

    public CommentsAdapter(Context context, ActivityItemBean activityItemBean, List<MomentCommentBean> commentsList,
                           int limitCount, boolean isDetail, boolean canClickUser) {
        this.mContext = context;
        this.mActivityItemBean = activityItemBean;
        this.mCommentsList = commentsList;
        this.mLimitCount = limitCount;
        this.isDetail = isDetail;
        this.canClickUser = canClickUser;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        int size = mCommentsList == null ? 0 : mCommentsList.size();
        // With 7 comments and a limit of 3 this returns 3, and with 2 comments it returns 2. A
        // limit of 0 or less returns the full size.
        if (mLimitCount > 0 && size > mLimitCount) {
            return mLimitCount;
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        return isDetail ? TYPE_DETAIL : TYPE_PREVIEW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_DETAIL) {
            return new DetailViewHolder(mLayoutInflater.inflate(R.layout.item_moments_comment_detail, parent, false));
        }
        return new PreviewViewHolder(mLayoutInflater.inflate(R.layout.item_moments_comment_preview, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions stay below the cap, so only the first comments of the list are ever bound.
        final MomentCommentBean commentBean = mCommentsList.get(position);
        final OtherUserBean userBean = commentBean.getUser_item();
        // A missing user, name or text becomes an empty string, so the views and the span below
        // never get null.
        String name = userBean != null && userBean.getUsername() != null ? userBean.getUsername() : "";
        String text = commentBean.getText() != null ? commentBean.getText() : "";

        if (holder instanceof DetailViewHolder) {
            DetailViewHolder detailHolder = (DetailViewHolder) holder;
            detailHolder.tvCommentName.setText(name);
            // Age is hidden when it is missing or empty and shown again otherwise, since the
            // holder may be recycled from a row that had one.
            if (userBean != null && !TextUtils.isEmpty(userBean.getAge())) {
                detailHolder.tvCommentAge.setVisibility(View.VISIBLE);
                detailHolder.tvCommentAge.setText(userBean.getAge());
            } else {
                detailHolder.tvCommentAge.setVisibility(View.GONE);
            }
            detailHolder.tvCommentText.setText(text);
            // The listener is set on every row. canClickUser is checked at click time, so when it
            // is false a tap on the name does nothing.
            detailHolder.tvCommentName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canClickUser && userBean != null && !ViewUtils.isFastClick()) {
                        openProfile(userBean);
                    }
                }
            });
        } else {
            PreviewViewHolder previewHolder = (PreviewViewHolder) holder;
            // The name is coloured so it reads apart from the text that follows it.
            String prefix = name + " ";
            SpannableString content = new SpannableString(prefix + text);
            // The span covers the name and its following space: for name "Ann" and text "hi",
            // characters 0 to 4 of "Ann hi" are coloured.
            content.setSpan(new ForegroundColorSpan(ViewUtils.getColor(R.color.moments_comment_name_color)), 0,
                    prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            previewHolder.tvCommentContent.setText(content);
            previewHolder.tvCommentContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a moment bean, a tap on the preview does nothing.
                    if (mActivityItemBean != null && !ViewUtils.isFastClick()) {
                        openDetail();
                    }
                }
            });
        }
    }

    private void openProfile(OtherUserBean userBean) {
        // Only the id, name and gender are passed on to the profile screen here.
        UserProfileItemBean itemBean = new UserProfileItemBean();
        itemBean.setUsr_id(userBean.getUsr_id());
        itemBean.setUsername(userBean.getUsername());
        itemBean.setGender(userBean.getGender());
        IntentUtils.toUserProfile(mContext, itemBean);
    }

    private void openDetail() {
        // The moment is sent as a Serializable extra with show_comments set to true.
        // FLAG_ACTIVITY_CLEAR_TOP is handed over, which on Android brings back an open
        // DetailActivity in the task by clearing the activities above it.
        Bundle bd = new Bundle();
        bd.putBoolean("show_comments", true);
        bd.putSerializable("activity_item_bean", mActivityItemBean);
        ActivityUtils.getInstance().switchActivity(mContext, DetailActivity.class, bd, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    class PreviewViewHolder extends RecycleBaseViewHolder {
        @BindViewById
        TextView tvCommentContent;

        PreviewViewHolder(View itemView) {
            super(itemView);
        }
    }

    class DetailViewHolder extends RecycleBaseViewHolder {
        @BindViewById
        TextView tvCommentName;
        @BindViewById
        TextView tvCommentAge;
        @BindViewById
        TextView tvCommentText;

        DetailViewHolder(View itemView) {
            super(itemView);
        }
    }
}
