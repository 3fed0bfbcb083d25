/*
 * Renders a list of user profiles as rows with name, time label, living-with text, an age, gender
 * and region line, avatar, unseen badge, mutual-like marker, and chat and wink icons, hiding
 * details when the profile is hidden. Each row holder keeps the bean it was last bound to, so its
 * click handler acts on that bean. Winking marks the bean and icon at once, then opens a message
 * popup whose error, network-failure and cancel callbacks undo the mark. Unseen badges are cached
 * on each avatar view's tag and cleared through hidePoint, which marks the bean seen and refreshes
 * the whole list.
 */
package com.norrovel.dating.connection.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.am.utility.utils.ViewUtil;
import com.norrovel.dating.connection.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.callback.WinkCallback;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;
import com.norrovel.dating.lib.sharedpreference.LockSharedpreferences;
import com.norrovel.dating.lib.utils.CustomAlertDialogUtil;
import com.norrovel.dating.lib.utils.IntentUtils;
import com.norrovel.dating.lib.utils.StringUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.view.ThemeImageView;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.lib.widget.BadgeView;
import com.norrovel.dating.lib.widget.WinkPopWindow;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class ConnectionAdapter extends ConnectionBaseAdapter<UserProfileItemBean> {

    /**
     * Used for badges, dialogs, toasts, resources and the wink popup; the row holders read it too,
     * being inner classes.
     */
    private Context mContext;

    /**
     * Holds only the most recent wink popup; each wink attempt replaces it.
     */
    private WinkPopWindow mWinkPopWindow;
    public ArrayList newFriend = null;

    /**
     * The list goes to the base adapter; the context is kept for the dialogs, resources and popups
     * built later.
     */
    public ConnectionAdapter(Context context, List<UserProfileItemBean> datas) {
        super(datas);
        mContext = context;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes the parent with attachToRoot false, so the row gets the parent's layout params
        // while the list itself attaches it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_favd_me, parent, false);
        return new ConnectionItemViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder holder, final UserProfileItemBean bean, final int position) {

        ConnectionItemViewHolder connectionItemViewHolder = (ConnectionItemViewHolder) holder;

        // Stored on the holder so clicks act on the bean now shown in this row, even after the
        // view is recycled for another position.
        connectionItemViewHolder.mUserProfileItemBean = bean;

        connectionItemViewHolder.tvUsername.setText(bean.getUsername());

        String favStr = bean.getTimeStr();
        connectionItemViewHolder.tvTime.setText(favStr);
        // An empty or null time string hides both the label and its surrounding layout, so no
        // empty gap remains in the row.
        if (!TextUtils.isEmpty(favStr)) {
            connectionItemViewHolder.tvTime.setVisibility(View.VISIBLE);
            connectionItemViewHolder.lnlTime.setVisibility(View.VISIBLE);
        } else {
            connectionItemViewHolder.tvTime.setVisibility(View.GONE);
            connectionItemViewHolder.lnlTime.setVisibility(View.GONE);
        }
        // The living-with line shows only when the resource flag allows it and the profile is not
        // hidden; otherwise it is gone.
        if (ViewUtils.getBoolean(R.bool.profile_living_with) && !bean.getProfileHidden()) {
            connectionItemViewHolder.tvLiveWith.setVisibility(View.VISIBLE);

            // Joins the abbreviated disability values with commas, falling back to the default
            // living-with string when there is nothing to join.
            String living = MustacheManager.getInstance().getDisability().getMustacheDataAllAbbr(bean.getDisability(), ",",
                    mContext.getResources().getString(R.string.browse_default_living_with_value));

            // When can_hide_living is false, a result equal to the default string is blanked; e.g.
            // a profile with no value gets the default, which becomes "", and the line is hidden
            // below.
            if (!ViewUtils.getBoolean(R.bool.can_hide_living)) {
                if (living.equals(ViewUtils.getString(R.string.browse_default_living_with_value))) {
                    living = "";
                }
            }

            if (TextUtils.isEmpty(living)) {
                connectionItemViewHolder.tvLiveWith.setVisibility(View.GONE);
            }

            connectionItemViewHolder.tvLiveWith.setText(living);
        } else {
            connectionItemViewHolder.tvLiveWith.setVisibility(View.GONE);
        }

        // Hidden profiles lose the wink icon and the age-region line; visible ones rebuild the
        // line from scratch on each bind.
        if (!bean.getProfileHidden()) {
            connectionItemViewHolder.ivWink.setVisibility(View.VISIBLE);
            connectionItemViewHolder.lnlAgeAndRegion.setVisibility(View.VISIBLE);

            // Builds "age, gender · region"; e.g. age "28", gender "Female" and region "Oslo" give
            // "28, Female · Oslo", and an empty gender or region is skipped together with its
            // separator.
            String ageAndGender = "";

            String age = bean.getAge();
            if (!TextUtils.isEmpty(age)) {
                ageAndGender += age;
            }

            // The gender code is mapped to display text with "" as fallback, so an unknown code
            // adds nothing.
            String gender = MustacheManager.getInstance().getGender().getData(bean.getGender(), "");
            if (!TextUtils.isEmpty(gender)) {
                ageAndGender += ", " + gender;
            }

            String region = StringUtils.getAddressString(bean.getCountry(), bean.getState(), bean.getCity());

            if (!TextUtils.isEmpty(region)) {
                ageAndGender += " \u00b7 " + region;
            }

            connectionItemViewHolder.tvAgeAndRegion.setText(ageAndGender);
        } else {
            connectionItemViewHolder.tvAgeAndRegion.setText("");
            connectionItemViewHolder.ivWink.setVisibility(View.GONE);
            connectionItemViewHolder.lnlAgeAndRegion.setVisibility(View.GONE);
        }

        // Either hiding flag falls back to the default avatar; otherwise the picture is loaded
        // with the gender passed along.
        if (bean.isPhotoHidden() || bean.getProfileHidden()) {
            PhotoLoader.setDefaultAvatar(connectionItemViewHolder.sdvAvatar, null);
        } else {

            PhotoLoader.setUserAvatar(connectionItemViewHolder.sdvAvatar, bean.getGender(), bean.getPicture());
        }

        // The avatar takes no clicks of its own.
        connectionItemViewHolder.sdvAvatar.setClickable(false);

        // The icon's selected state is set on every bind from the bean, so a recycled row never
        // keeps a previous user's wink state.
        if (bean.isWinked()) {
            connectionItemViewHolder.ivWink.setSelected(true);
        } else {
            connectionItemViewHolder.ivWink.setSelected(false);
        }

        // Returning true consumes a long press on the time label, so it ends there with no further
        // long-click handling.
        connectionItemViewHolder.tvTime.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // Set red point
        if (!bean.isSeen()) {
            showRedPoint(connectionItemViewHolder.sdvAvatar, 1);
        } else {
            showRedPoint(connectionItemViewHolder.sdvAvatar, 0);
        }

        // Only a value of exactly 1 counts for the mutual-like marker and for the chatted icon
        // below; any other value shows the plain state.
        if (bean.getMutually_like() == 1) {
            connectionItemViewHolder.lnlLikeEachOther.setVisibility(View.VISIBLE);
        } else {
            connectionItemViewHolder.lnlLikeEachOther.setVisibility(View.GONE);
        }

        if (bean.getIs_chatted() == 1) {
            connectionItemViewHolder.ivMessage.setSelected(true);
            // The selected flag and the drawable switch together, to the click image for users
            // already chatted with.
            connectionItemViewHolder.ivMessage.setImageDrawable(ViewUtils.getDrawable(R.drawable.user_profile_item_message_click));
        } else {
            connectionItemViewHolder.ivMessage.setSelected(false);
            connectionItemViewHolder.ivMessage.setImageDrawable(ViewUtils.getDrawable(R.drawable.user_profile_item_message_normal));
        }
    }

    /**
     * Opens the shared open-profile dialog with the given message; the callback, when given, goes
     * to that dialog, and callers here pass null.
     */
    private void showOpenProfile(String msg, @Nullable Runnable callback) {
        CustomAlertDialogUtil.getOpenProfileDialog(mContext, callback)
                .setMsg(msg)
                .show();
    }

    /**
     * One badge is made per target view and stored in its tag, so later binds of the same recycled
     * avatar reuse it; num 0 hides it and any other value shows it.
     */
    private void showRedPoint(View targetView, int num) {
        BadgeView badgeView = (BadgeView) targetView.getTag();

        if (badgeView == null) {

            badgeView = new BadgeView(mContext, targetView);
            targetView.setTag(badgeView);
            badgeView.setBadgePosition(1);
            badgeView.setBadgeMargin(0);
            // A 10dp dot is converted to pixels for the badge's width and height.
            int diameter = (int) ViewUtil.dip2px(mContext, 10f);
            badgeView.setWidth(diameter);
            badgeView.setHeight(diameter);
        }

        if (num == 0) {
            badgeView.hide();
        } else {
            badgeView.show();
        }
    }

    /**
     * change data inside the adapter
     *
     * @param position
     */
    @Override
    public void hidePoint(int position) {

        ((UserProfileItemBean) getData().get(position)).setSeen(true);
        // Refreshes the whole list rather than one row, so the badge for that position hides on
        // the next bind; position must be inside the data list.
        notifyDataSetChanged();
    }

    /**
     * Binds its views and click handler at construction and reads the bean set by
     * onBindViewHolder, so a bind must happen before any click.
     */
    public class ConnectionItemViewHolder extends BaseViewHolder {
        @BindViewById
        public SimpleDraweeView sdvAvatar;
        @BindViewById
        public TextView tvUsername;
        @BindViewById
        public TextView tvLiveWith;
        @BindViewById
        public TextView tvAgeAndRegion;
        @BindViewById
        public LinearLayout lnlAgeAndRegion;
        @BindViewById
        public TextView tvTime;
        @BindViewById
        public LinearLayout lnlTime;
        @BindViewById
        public LinearLayout lnlLikeEachOther;
        @BindViewById
        public ThemeImageView ivMessage;

        @BindViewById
        public ImageView ivWink;

        public UserProfileItemBean mUserProfileItemBean;

        public ConnectionItemViewHolder(View itemView) {
            super(itemView);
            // Injection fills the annotated view fields and wires onClickEvent to the three named
            // views.
            MasonViewUtils.getInstance(mContext).inject(ConnectionItemViewHolder.this, itemView);
        }

        @OnClickEvent(ids = {"tvTime", "ivWink", "ivMessage"})
        public void onClickEvent(View view) {
            // Repeated taps inside the fast-click window are dropped before any action.
            if (ViewUtils.isFastClick()) {
                return;
            }
            // A tap on tvTime matches neither branch and so does nothing here.
            int id = view.getId();
            if (id == R.id.ivWink) {
                doWink();
            } else if (id == R.id.ivMessage) {
                IntentUtils.toChat(mContext, mUserProfileItemBean);
            }
        }

        /**
         * Checks run in order: an existing wink only shows a toast, hiding from everyone blocks
         * with the open-profile dialog, and showing to favorites only blocks unless this user is
         * favorited.
         */
        private void doWink() {
            if (mUserProfileItemBean.isWinked()) {
                ToastUtils.textToast(mContext, R.string.Wink_once_a_week);
            } else {
                if (LockSharedpreferences.getHideToAll(mContext)) {
                    showOpenProfile(mContext.getString(R.string.unhidden_profile_use_feature), null);
                    return;
                }
                if (LockSharedpreferences.getShowtofavoriteonly(mContext)) {
                    if (mUserProfileItemBean.isFavorited()) {
                        //do nothing
                    } else {
                        showOpenProfile(mContext.getString(R.string.unhidden_profile_use_feature), null);
                        return;
                    }
                }

                final App app = App.getInstance();

                //首先点亮再说
                mUserProfileItemBean.setIsWinked();
                ivWink.setSelected(true);

                // The heartbeat animation plays on the icon before the message check, whether or
                // not the popup then opens.
                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.heartbeat);
                ivWink.startAnimation(anim);

                // With no wink messages loaded, the heart turns off again and no request is sent.
                if (app.winkMessageList != null && app.winkMessageList.size() > 0) {
                    //弹出窗口，并且判断错误状态
                    mWinkPopWindow = new WinkPopWindow(mContext, app.winkMessageList, mUserProfileItemBean, new WinkCallback() {

                        // Error code "97" undoes the wink and offers the open-profile dialog,
                        // whose action clicks the wink icon again; code "99" undoes it and shows
                        // the error message in a long toast; any other code leaves the wink
                        // marked.
                        @Override
                        public void onError(BaseBean baseBean) {
                            if (baseBean.getErrcode().equals("97")) {
                                mUserProfileItemBean.setUnWinked();
                                ivWink.setSelected(false);
                                CustomAlertDialogUtil.getOpenProfileDialog(mContext, new Runnable() {

                                    @Override
                                    public void run() {
                                        // The click goes back through the holder's click handling,
                                        // so the fast-click guard and every doWink check run
                                        // again.
                                        ivWink.callOnClick();
                                    }
                                })
                                        .setMsg(R.string.open_profile_to_use_feature)
                                        .show();

                            } else if (baseBean.getErrcode().equals("99")) {
                                mUserProfileItemBean.setUnWinked();
                                ivWink.setSelected(false);
                                ToastUtils.textToast(App.getInstance(), baseBean.getErrmsg(), Toast.LENGTH_LONG);
                            }
                        }

                        // Success keeps the wink exactly as the early marking left it.
                        @Override
                        public void onSuccess() {

                        }

                        // A failed request clears the mark and the icon, like the cancel path.
                        @Override
                        public void onNetworkError() {
                            mUserProfileItemBean.setUnWinked();
                            ivWink.setSelected(false);

                        }
                    });

                    // Closing the popup without sending also clears the mark.
                    mWinkPopWindow.setCancelListener(new WinkPopWindow.CancelListener() {
                        @Override
                        public void cancel() {
                            //灭掉
                            mUserProfileItemBean.setUnWinked();
                            ivWink.setSelected(false);
                        }
                    });
                    // The popup gets the user's photo-verify value and is centered over
                    // mContentView, which the owner supplies through setContentView.
                    mWinkPopWindow.setPhotoVerified(mUserProfileItemBean.getPhoto_verify());
                    mWinkPopWindow.showAtLocation(mContentView, Gravity.CENTER, 0, 0);
                } else {
                    mUserProfileItemBean.setUnWinked();
                    ivWink.setSelected(false);
                }
            }
        }
    }
}
