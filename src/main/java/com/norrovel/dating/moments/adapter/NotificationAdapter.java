package com.norrovel.dating.moments.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.am.utility.utils.ViewUtil;
import com.norrovel.dating.lib.app.BaseActivity;
import com.norrovel.dating.lib.bean.ActivityBlogNotificationBean;
import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.config.ActivityIntentConfig;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.IntentUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewholder.RecycleBaseViewHolder;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.viewinject.annotation.OnLongClickEvent;
import com.norrovel.dating.lib.widget.BadgeView;
import com.norrovel.dating.moments.R;
import com.norrovel.dating.moments.activity.DetailActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Lists like, comment, vote and mention notifications for activities and blogs, marking unread
 * rows with a dot on the avatar.
 */
public class NotificationAdapter extends RecyclerView.Adapter implements
        ActivityIntentConfig {

    private Context mContext;
    private List<ActivityBlogNotificationBean> notificationList;
    private LayoutInflater mLayoutInflater;
    private OnRecyclerViewListener onRecyclerViewListener;

    /**
     * Server notification type codes, compared with equals against getNotification_type(), which
     * must be non-null.
     */
    private static String NOTIFICATION_COMMENT_BLOG = "9";
    private static String NOTIFICATION_LIKE_ACTIVITY = "21";
    private static String NOTIFICATION_COMMENT_ACTIVITY = "22";
    private static String NOTIFICATION_VOTE_BLOG = "23";
    private static String NOTIFICATION_MENTION_BLOG_TOPIC = "24";
    private static String NOTIFICATION_MENTION_BLOG_MESSAGE = "25";

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    public NotificationAdapter(Context context, List<ActivityBlogNotificationBean> notificationLikeBeenList) {
        mContext = context;
        notificationList = notificationLikeBeenList;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow an item if the list is reordered.
        return position;
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.activity_item_notification, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Shows or hides the unread dot on targetView, creating it on first use.
     */
    private void showRedPoint(View targetView, int count) {
        // The badge is cached in the view's tag, so each avatar view gets at most one BadgeView
        // across rebinds; the tag of ivHeader must not be used for anything else.
        BadgeView badgeView = (BadgeView) targetView.getTag();
        if (badgeView == null) {
            badgeView = new BadgeView(mContext, targetView);
            targetView.setTag(badgeView);
            badgeView.setText("");
            badgeView.setBadgePosition(2);
            badgeView.setBadgeMargin(0);

            // The badge is an 8dp square with empty text, drawn as a dot rather than a number.
            int width = (int) ViewUtil.dip2px(mContext, 8);
            badgeView.setWidth(width);
            badgeView.setHeight(width);
        }

        // Only zero hides the badge; any other count shows it.
        if (count == 0) {
            badgeView.hide();
        } else {
            badgeView.show();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final ActivityBlogNotificationBean activityBlogNotificationBean = notificationList.get(position);
        ViewHolder holder = (ViewHolder) viewHolder;
        // The holder keeps the bound bean and position so its click handlers act on the row
        // currently shown.
        holder.activityBlogNotificationBean = activityBlogNotificationBean;
        holder.position = position;

        // Any seen value other than "1" counts as unread and gives the badge a count of 1.
        int redCount = activityBlogNotificationBean.getSeen().equals("1") ? 0 : 1;
        // Hidden profiles get the default avatar instead of the user's picture.
        if (activityBlogNotificationBean.getUser_item().getIs_profile_hidden() == 0) {
            PhotoLoader.setUserAvatar(holder.ivHeader, activityBlogNotificationBean.getUser_item().getGender(), activityBlogNotificationBean.getUser_item().getPicture());
        } else {
            PhotoLoader.setDefaultAvatar(holder.ivHeader, null);
        }
        showRedPoint(holder.ivHeader, redCount);

        String content = "";
        String contentActivity = "";
        String contentBlog = "";
        // This branch reads getBlog_data() without a null check, and the blog branch below reads
        // getActivity_data() the same way, so both objects must be present on every bean; the
        // empty id of the other one is what selects which preview applies.
        if (activityBlogNotificationBean.getActivity_data() != null &&
                TextUtils.isEmpty(activityBlogNotificationBean.getBlog_data().getTopic_id())) {
            // With at least one activity image the preview shows the first image and
            // contentActivity stays empty, so the text below falls back to the "photo" wording.
            if (activityBlogNotificationBean.getActivity_data().getNew_images().size() > 0) {
                String imageUrl = ((PictureBean) activityBlogNotificationBean.getActivity_data().getNew_images().get(0)).getPicture();
                PhotoLoader.setCropPictureSmall(holder.ivPreview, imageUrl, null);
                holder.ivPreview.setVisibility(View.VISIBLE);
            } else {
                holder.ivPreview.setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(activityBlogNotificationBean.getActivity_data().getActivity_desc())) {
                    contentActivity = activityBlogNotificationBean.getActivity_data().getActivity_desc();
                } else {
                    contentActivity = activityBlogNotificationBean.getActivity_data().getActivity_title();
                }
            }
        }
        // Runs after the activity branch, so when both ids are empty the blog preview and
        // visibility overwrite the activity ones.
        if (activityBlogNotificationBean.getBlog_data() != null &&
                TextUtils.isEmpty(activityBlogNotificationBean.getActivity_data().getActivity_id())) {
            if (!TextUtils.isEmpty(activityBlogNotificationBean.getBlog_data().getPicture())) {
                String imageUrl = activityBlogNotificationBean.getBlog_data().getPicture();
                PhotoLoader.setCropPictureSmall(holder.ivPreview, imageUrl, null);
                holder.ivPreview.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(activityBlogNotificationBean.getBlog_data().getTopic())) {
                    contentBlog = activityBlogNotificationBean.getBlog_data().getTopic();
                }
            } else {
                holder.ivPreview.setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(activityBlogNotificationBean.getBlog_data().getTopic())) {
                    contentBlog = activityBlogNotificationBean.getBlog_data().getTopic();
                }
            }
        }

        String username = activityBlogNotificationBean.getUser_item().getUsername();
        String str = "";

        // A type matching none of these constants leaves str empty, so the row shows only the
        // username and a trailing space.
        if (activityBlogNotificationBean.getNotification_type().equals(NOTIFICATION_LIKE_ACTIVITY)) {
            if (TextUtils.isEmpty(contentActivity)) {
                str = ViewUtils.getString(R.string.liked_your_photo);
            } else {
                str = ViewUtils.getString(R.string.liked_your_activity) + ": " + contentActivity + ".";
            }
        } else if (activityBlogNotificationBean.getNotification_type().equals(NOTIFICATION_COMMENT_ACTIVITY)) {
            if (TextUtils.isEmpty(contentActivity)) {
                str = ViewUtils.getString(R.string.commented_on_your_photo);
            } else {
                str = ViewUtils.getString(R.string.commented_on_your_activity) + ": " + contentActivity + ".";
            }
        } else if (activityBlogNotificationBean.getNotification_type().equals(NOTIFICATION_VOTE_BLOG)) {
            if (TextUtils.isEmpty(contentBlog)) {
                str = ViewUtils.getString(R.string.liked_your_blog);
            } else {
                str = ViewUtils.getString(R.string.liked_your_blog) + ": " + contentBlog + ".";
            }
        } else if (activityBlogNotificationBean.getNotification_type().equals(NOTIFICATION_COMMENT_BLOG)) {
            if (TextUtils.isEmpty(contentBlog)) {
                str = ViewUtils.getString(R.string.commented_on_your_blog);
            } else {
                str = ViewUtils.getString(R.string.commented_on_your_blog) + ": " + contentBlog + ".";
            }
        } else if (activityBlogNotificationBean.getNotification_type().equals(NOTIFICATION_MENTION_BLOG_TOPIC)) {
            if (TextUtils.isEmpty(contentBlog)) {
                // The mention types put the mentioned username after "@" ahead of the localized
                // text.
                str = "@" + activityBlogNotificationBean.getBlog_data().getBlog_mentioned_username() + " " + ViewUtils.getString(R.string.on_your_blog);
            } else {
                str = "@" + activityBlogNotificationBean.getBlog_data().getBlog_mentioned_username() + " " + ViewUtils.getString(R.string.on_your_blog) + ": " + contentBlog + ".";
            }
        } else if (activityBlogNotificationBean.getNotification_type().equals(NOTIFICATION_MENTION_BLOG_MESSAGE)) {
            if (TextUtils.isEmpty(contentBlog)) {
                str = ViewUtils.getString(R.string.at_you_on_blog);
            } else {
                str = ViewUtils.getString(R.string.at_you_on_blog) + ": " + contentBlog + ".";
            }
        }

        content = username + " " + str;
        SpannableString spannableString = new SpannableString(content);
        // The title span covers [0, username.length()) and the body span starts one past it,
        // skipping the single space joined in above; changing that separator breaks the offsets.
        // Example: username "ann" and str "liked" give content "ann liked", title 0..3, body 4..9.
        spannableString.setSpan(new TextAppearanceSpan(mContext, R.style.Moments_TitleText), 0, username.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(mContext, R.style.Theme_TextView), username.length() + 1, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tvContent.setText(spannableString);

        // The last row uses the full-width divider, all others the inset one; both views are set
        // on every bind because holders are recycled.
        if (position == notificationList.size() - 1) {
            holder.vDivideLineNoMargin.setVisibility(View.VISIBLE);
            holder.vDivideLine.setVisibility(View.GONE);
        } else {
            holder.vDivideLineNoMargin.setVisibility(View.GONE);
            holder.vDivideLine.setVisibility(View.VISIBLE);
        }
    }

    public interface OnRecyclerViewListener {
        boolean onItemLongClick(int position);
    }

    class ViewHolder extends RecycleBaseViewHolder {

        public ActivityBlogNotificationBean activityBlogNotificationBean;
        public int position;
        @BindViewById
        public View rlRootView;
        @BindViewById
        public SimpleDraweeView ivHeader;
        @BindViewById
        public TextView tvContent;
        @BindViewById
        public SimpleDraweeView ivPreview;
        @BindViewById
        public View vDivideLineNoMargin;
        @BindViewById
        public View vDivideLine;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @OnClickEvent(ids = {"rlRootView",})
        public void onClick(View v) {
            int view_id = v.getId();
            if (activityBlogNotificationBean != null) {
                if (view_id == R.id.rlRootView) {
                    String type = activityBlogNotificationBean.getNotification_type();
                    // Like and comment on an activity open DetailActivity; every other type is
                    // treated as a blog notification and opened by topic id.
                    if (type.equals(NOTIFICATION_LIKE_ACTIVITY) ||
                            type.equals(NOTIFICATION_COMMENT_ACTIVITY)) {
                        Bundle bd = new Bundle();
                        bd.putString("activity_id", activityBlogNotificationBean.getActivity_data().getActivity_id());
                        bd.putString("moments_comment_id", activityBlogNotificationBean.getActivity_data().getActivity_comment_id());
                        bd.putBoolean("enter_from_notification", true);
                        bd.putString("notification_id", activityBlogNotificationBean.getNotification_id());
                        // REORDER_TO_FRONT brings an existing DetailActivity forward instead of
                        // stacking a new one.
                        ActivityUtils.getInstance().switchActivity(mContext, DetailActivity.class, bd, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        // Marking seen on the bean keeps the dot hidden when this row is rebound
                        // later.
                        activityBlogNotificationBean.setSeen("1");
                        showRedPoint(ivHeader, 0);
                    } else {
                        Bundle bd = new Bundle();
                        bd.putString("extra_blog_id", activityBlogNotificationBean.getBlog_data().getTopic_id());
                        bd.putString("notification_id", activityBlogNotificationBean.getNotification_id());
                        ((BaseActivity) mContext).openPage("BlogDetailsActivity", bd);
                        activityBlogNotificationBean.setSeen("1");
                        showRedPoint(ivHeader, 0);
                    }
                } else if (view_id == R.id.ivHeader) {
                    UserProfileItemBean itemBean = new UserProfileItemBean();
                    itemBean.setUsername(activityBlogNotificationBean.getUser_item().getUsername());
                    itemBean.setUsr_id(activityBlogNotificationBean.getUsr_id());
                    itemBean.setGender(activityBlogNotificationBean.getUser_item().getGender());
                    IntentUtils.toUserProfile(mContext, itemBean);
                }
            }
        }

        @OnLongClickEvent(ids = {"rlRootView",})
        public boolean onLongClick(View v) {
            // With no listener the long click is still reported as handled.
            return onRecyclerViewListener != null ? onRecyclerViewListener.onItemLongClick(position) : true;
        }
    }
}
