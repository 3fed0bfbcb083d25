/*
 * Shows one user as a browse card and lets the viewer favorite or unfavorite that user. bindView
 * fills the photo, badges, name, address, age and living-with text from a UserProfileItemBean. It
 * can also be given the neighbouring card, so that both cards keep their favorite icons in step. A
 * single tap opens the profile. A double tap sends an add or remove favorite request; on success
 * it updates the bean, redraws the icon pair and posts a FavoriteEvent.
 */
package com.norrovel.dating.browse.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.browse.R;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.event.FavoriteEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;
import com.norrovel.dating.lib.sharedpreference.LockSharedpreferences;
import com.norrovel.dating.lib.utils.CustomAlertDialogUtil;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.IntentUtils;
import com.norrovel.dating.lib.utils.StringUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.view.ThemeImageView;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import retrofit2.Call;

public class BrowseItemView extends FrameLayout {
    @BindViewById
    private SimpleDraweeView sdvPhoto;
    @BindViewById
    private TextView tvAddress;
    @BindViewById
    private TextView tvUserName;
    @BindViewById
    private TextView tvAge;
    @BindViewById
    private TextView tvLivingWith;

    @BindViewById
    private View vOnline;
    @BindViewById
    private View vDot;

    @BindViewById
    private ImageView ivVerify;
    @BindViewById
    private ImageView ivGold;
    @BindViewById
    private ThemeImageView ivLove;

    /**
     * The paired card reads this icon's visibility to decide whether it should reserve space for
     * its own icon.
     */
    @BindViewById
    public ThemeImageView ivFavorite;

    @BindViewById
    private LinearLayout lnlRootView;
    @BindViewById
    private LinearLayout ll_like_each_other;

    @BindViewById
    private LinearLayout lnlAgeAndRegion;

    private Context mContext;
    /**
     * The neighbouring card passed to bindView, or null when this card is unpaired. When one card
     * of the pair is favorited, the other shows an INVISIBLE icon so both reserve the same space.
     */
    private BrowseItemView otherView;

    public BrowseItemView(@NonNull Context context) {
        this(context, null, 0);
    }

    public BrowseItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrowseItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.layout_user_profile, this, true);
        MasonViewUtils.getInstance(context).inject(this, this);
    }

    /**
     * A null bean leaves the card unchanged. otherView is stored before dealBottomFav runs,
     * because that method reads and updates it.
     */
    public void bindView(final UserProfileItemBean userProfileItemBean, BrowseItemView otherView) {

        if (userProfileItemBean != null) {

            this.otherView = otherView;
            PhotoLoader.setUserAvatar(sdvPhoto, userProfileItemBean.getGender(), userProfileItemBean.getPicture(), 300, false, ViewUtils.getBoolean(R.bool.app_need_black_white_main_photo));

            // The verified badge needs both income_verify "1" and the app_is_mm flag; if either is
            // missing, the badge is hidden.
            if (userProfileItemBean.getIncome_verify().equals("1") && ViewUtils.getBoolean(R.bool.app_is_mm))
                ivVerify.setVisibility(View.VISIBLE);
            else
                ivVerify.setVisibility(View.GONE);

            if (userProfileItemBean.isGolden())
                ivGold.setVisibility(View.VISIBLE);
            else
                ivGold.setVisibility(View.GONE);

            if (userProfileItemBean.getOnline().equals("1"))
                vOnline.setVisibility(View.VISIBLE);
            else
                vOnline.setVisibility(View.GONE);

            tvUserName.setText(userProfileItemBean.getUsername());
            String address = StringUtils.getAddressString(userProfileItemBean.getCountry(), userProfileItemBean.getState(), userProfileItemBean.getCity());
            // The address text is replaced only when the formatted address is non-empty, and it is
            // prefixed with " · ".
            if (!TextUtils.isEmpty(address))
                tvAddress.setText(" · " + address);

            String age = userProfileItemBean.getAge();
            String gender = MustacheManager.getInstance().getGender().getData(userProfileItemBean.getGender(), "");
            // For example, age "28" with the gender label "Man" becomes "28, Man". The gender is
            // appended only when its label is non-empty and the can_click_seek flag is on.
            if (!TextUtils.isEmpty(gender) && ViewUtils.getBoolean(R.bool.can_click_seek)) {
                age = age + ", " + gender;
            }
            tvAge.setText(age);

            if (mContext.getResources().getBoolean(R.bool.profile_living_with)) {
                //enable living with
                String living_with = MustacheManager.getInstance().getDisability().getMustacheDataAllAbbr(userProfileItemBean.getDisability(),",",ViewUtils.getString(R.string.label_disability));
                // The text is shown when can_hide_living is on or the joined abbreviations differ
                // from the label_disability text. Otherwise the text is blanked while the view
                // stays visible.
                if(ViewUtils.getBoolean(R.bool.can_hide_living)||!living_with.equals(ViewUtils.getString(R.string.label_disability))){
                    tvLivingWith.setText(living_with);
                }else{
                    tvLivingWith.setText("");
                }
                tvLivingWith.setVisibility(View.VISIBLE);
            } else {
                //not enable living with
                tvLivingWith.setVisibility(View.GONE);
            }

                // Runs after otherView has been assigned, so both cards' favorite icons are
                // redrawn together.
                dealBottomFav(userProfileItemBean);


            // The heart overlay is hidden on every bind; showFavAnim shows it only while its
            // animation runs.
            ivLove.setVisibility(View.GONE);

            if (userProfileItemBean.getMutually_like() == 1) {
                //like each other
                ll_like_each_other.setVisibility(View.VISIBLE);
            } else {
                ll_like_each_other.setVisibility(View.GONE);
            }

            // Taps go through a double-click detector. Double taps do nothing when the is_friend
            // flag is set.
            ViewUtils.registerDoubleClickListener(lnlRootView, new ViewUtils.OnDoubleClickListener() {
                @Override
                public void OnSingleClick(View v) {
                    onSingleClick(userProfileItemBean);
                }

                @Override
                public void OnDoubleClick(View v) {
                    if(!ViewUtils.getBoolean(R.bool.is_friend)) {
                        onDoubleClick(userProfileItemBean);
                    }
                }
            });
        }
    }

    /**
     * A favorited user gets a selected icon, made VISIBLE unless is_friend is set. Otherwise the
     * icon is unselected, and it is INVISIBLE when the partner's icon is VISIBLE, else GONE.
     * Example: left card favorited, right card not, gives left VISIBLE and right INVISIBLE, so
     * both reserve the icon space.
     */
    private void dealBottomFav(UserProfileItemBean userProfileItemBean) {
        if (userProfileItemBean.isFavorited()) {
            if(!ViewUtils.getBoolean(R.bool.is_friend)) {
                ivFavorite.setVisibility(View.VISIBLE);
            }
            ivFavorite.setSelected(true);
        } else {
            ivFavorite.setSelected(false);

            if (otherView != null) {
                if (otherView.ivFavorite.getVisibility() == VISIBLE) {
                    if(!ViewUtils.getBoolean(R.bool.is_friend)) {
                        ivFavorite.setVisibility(INVISIBLE);
                    }
                } else {
                    ivFavorite.setVisibility(View.GONE);
                }
            } else
                ivFavorite.setVisibility(View.GONE);

        }

        // Runs last so the partner reacts to this card's final favorite state.
        if (otherView != null)
            otherView.dealBottomFavWithOtherView(userProfileItemBean.isFavorited());
    }

    /**
     * Adjusts this card to match its partner. A favorited partner turns a GONE icon INVISIBLE
     * unless is_friend is set, and an unfavorited partner turns an INVISIBLE icon GONE. A VISIBLE
     * icon, meaning this card is itself favorited, is left alone.
     */
    private void dealBottomFavWithOtherView(boolean isOtherViewLike) {
        if (isOtherViewLike) {
            if (ivFavorite.getVisibility() == GONE){
                if(!ViewUtils.getBoolean(R.bool.is_friend)) {
                    ivFavorite.setVisibility(INVISIBLE);
                }
            }
        } else {
            if (ivFavorite.getVisibility() == INVISIBLE)
                ivFavorite.setVisibility(GONE);
        }
    }

    private void onSingleClick(UserProfileItemBean userProfileItemBean) {
        //jump to profile page
        IntentUtils.toUserProfile(mContext, userProfileItemBean);
    }

    /**
     * Chooses add or remove from the bean's current flag. A failed removal is silent, while a
     * failed add shows the server's errmsg as a toast.
     */
    private void onDoubleClick(final UserProfileItemBean userProfileItemBean) {
        if (userProfileItemBean.isFavorited()) {
            RestClient.removeFavor(userProfileItemBean.getUsr_id()).enqueue(new CustomCallBack<BaseBean>() {
                @Override
                public void onSuccess(Call<BaseBean> call, BaseBean response) {
                    // The bean is updated before dealBottomFav so the redraw sees the new state.
                    userProfileItemBean.setIsUnFavorited();
                    dealBottomFav(userProfileItemBean);
                    //update Browse page
                    EventUtils.post(new FavoriteEvent(userProfileItemBean));
                }

                @Override
                public void onError(BaseBean errorBean) {
                }
            });
        } else {
            //favor
            if (LockSharedpreferences.getHideToAll(mContext)) {
                // When the profile is hidden from everyone, no request is sent; a dialog asks the
                // user to open the profile, with no follow-up action.
                showOpenProfile(mContext.getString(R.string.open_profile_to_use_feature), null);
            } else {
                RestClient.addFavor(userProfileItemBean.getUsr_id()).enqueue(new CustomCallBack<BaseBean>() {
                    @Override
                    public void onSuccess(Call<BaseBean> call, BaseBean response) {
                        userProfileItemBean.setIsFavorited();
                        showFavAnim();
                        dealBottomFav(userProfileItemBean);
                        //update Browse page
                        EventUtils.post(new FavoriteEvent(userProfileItemBean));
                    }

                    @Override
                    public void onError(BaseBean errorBean) {
                        ToastUtils.textToast(errorBean.getErrmsg());
                    }
                });
            }
        }
    }

    private void showOpenProfile(String content, @Nullable final Runnable onPrivate) {
        CustomAlertDialogUtil.getOpenProfileDialog(mContext, onPrivate).setMsg(content).show();
    }

    /**
     * setDuration replaces the resource's duration with 600 ms. The heart is shown for the
     * animation and hidden again in onAnimationEnd.
     */
    private void showFavAnim() {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.heartbeat);
        animation.setDuration(600);
        animation.setAnimationListener(new com.androidadvance.topsnackbar.AnimationUtils.AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ivLove.setVisibility(GONE);
            }
        });
        ivLove.setVisibility(VISIBLE);
        ivLove.startAnimation(animation);
    }
}
