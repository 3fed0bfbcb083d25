/*
 * Shows the signed-in user's own profile page. It fetches the profile through RestClient, copies
 * it onto the cached user, and hands it to the photo, basic, detail, bottom and comments
 * sublayouts. EventBus subscriptions are registered in viewCreated and dropped in releaseResource;
 * through them other screens push edits, question changes, avatar updates and notice counts into
 * the page, and some of these trigger a silent refetch. One header slot is shared by a rate-us row
 * and a pay banner, and loadRatePop picks between them once a price has come back from a payment
 * service reached by reflection.
 */
package com.norrovel.dating.basic.profile.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.profile.activity.AddPhotoActivity;
import com.norrovel.dating.basic.profile.activity.MyProfileEditActivity;
import com.norrovel.dating.basic.profile.manager.QuestionManager;
import com.norrovel.dating.basic.profile.widget.BasicLayout;
import com.norrovel.dating.basic.profile.widget.BottomLayout;
import com.norrovel.dating.basic.profile.widget.CommentsLayout;
import com.norrovel.dating.basic.profile.widget.DetailLayout;
import com.norrovel.dating.basic.profile.widget.PhotoEditLayout;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.baseenum.MainMenuItemEnum;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.config.ActivityIntentConfig;
import com.norrovel.dating.lib.corepage.CorePageManager;
import com.norrovel.dating.lib.event.AvatarUpdatedEvent;
import com.norrovel.dating.lib.event.LetsMeetOpenProfileEvent;
import com.norrovel.dating.lib.event.MainMenuItemClickEvent;
import com.norrovel.dating.lib.event.NetworkChangeEvent;
import com.norrovel.dating.lib.event.NoticeEvent;
import com.norrovel.dating.lib.event.OnQuestionAnswerChangeEvent;
import com.norrovel.dating.lib.event.OnQuestionGotEvent;
import com.norrovel.dating.lib.event.OpenProfileEvent;
import com.norrovel.dating.lib.event.ProfileBasicEvent;
import com.norrovel.dating.lib.event.RequestMyProfileEvent;
import com.norrovel.dating.lib.event.RequestMyProfileSucessEvent;
import com.norrovel.dating.lib.event.UpdateMyProfileDetailEvent;
import com.norrovel.dating.lib.event.UpdateMyProfileEvent;
import com.norrovel.dating.lib.event.UserGoldServiceEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.payment.PaymentServiceListener;
import com.norrovel.dating.lib.service.RequestMyProfileService;
import com.norrovel.dating.lib.sharedpreference.LockSharedpreferences;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.RateUsUtil;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.StringUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.UploadPhotoUtil;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.IconTextView;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.norrovel.dating.lib.widget.StickyScrollView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * Implements PaymentServiceListener so that the payment service created in requestPaymentInfo can
 * report its result to onObtainInfoFinished.
 */
public class MyProfileFragment extends BaseFragment implements ActivityIntentConfig,PaymentServiceListener {
    /** 加载动画 */
    @BindViewById
    private ProgressCombineView mProgressCombineView;
    @BindViewById
    private DetailLayout mDetailLayout;
    @BindViewById
    private BasicLayout mBasicLayout;
    @BindViewById
    private BottomLayout mBottomLayout;
    @BindViewById
    private CommentsLayout mCommentsLayout;
    @BindViewById
    private StickyScrollView mStickyScrollView;

    @BindViewById
    private PhotoEditLayout pelPublic;
    @BindViewById
    private PhotoEditLayout pelPrivate;
    @BindViewById
    private PhotoEditLayout pelLuxury;
    @BindViewById
    private IconTextView itvAgeAndRegion;
    /**
     * Null until the first successful fetch, so the click handlers and loadRatePop check it before
     * using it.
     */
    private UserProfileBean userProfileBean;

    @BindViewById
    private SimpleDraweeView sdvPhoto;

    @BindViewById
    private TextView tvDisplayProfile;

    @BindViewById
    private ImageView ivVerify, ivPhotoVerify, ivUpgrade;
    @BindViewById
    private LinearLayout lnlUpgrade, lnlRateUs;
    @BindViewById
    private TextView tvUpgrade, tvUsername,tvRateUs;

    @BindViewById
    private View vHeaderMargin;

    @BindViewById
    private View mmPay;

    @BindViewById
    private TextView mmPayText;

    private MenuItem settingMenuItem;

    private View settingView;

    /**
     * 是否显示菜单 默认为显示
     */
    private boolean showSettingMenu = true;

    /**
     * The first successful fetch starts RequestMyProfileService; every later success posts
     * RequestMyProfileSucessEvent instead.
     */
    private boolean isRequestMyProfileSuccess = false;

    /**
     * Each request overwrites this, so releaseResource can cancel only the most recent call.
     */
    private Call profileCall;

    /**
     * Read from the "EXTRA_MY_PROFILE_NEED_SCROLL" argument and used only after a fetch that
     * showed the loading view.
     */
    private boolean needScroll;

    /**
     * Stays -1 until the image selector is first opened; after that it holds the time in
     * milliseconds at which it was opened.
     */
    private long requestCode = -1;
    /**
     * Instance created by reflection; onObtainInfoFinished releases it and sets this back to null.
     */
    private Object mPaymentService;
    /**
     * Stays null until onObtainInfoFinished reads a price. A non-empty value makes loadRatePop
     * show the pay banner and makes requestPaymentInfo skip the payment setup.
     */
    private String mPrice = null;

    public MyProfileFragment(){}
    /**
     * Lets the host hide the settings menu item; onPrepareOptionsMenu applies the flag each time
     * the menu is prepared.
     */
    @SuppressLint("ValidFragment")
    public MyProfileFragment(boolean isShowSetting) {
        showSettingMenu = isShowSetting;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_profile, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        // Arguments are optional; without them needScroll stays false.
        if (getArguments()!=null){
            needScroll = getArguments().getBoolean("EXTRA_MY_PROFILE_NEED_SCROLL",false);
        }
        setToolBar(false);

        // Subtracting 0x4C000000 lowers only the top byte, so for example 0xFF336699 becomes
        // 0xB3336699, an alpha of 179 instead of 255.
        if (ViewUtils.getBoolean(R.bool.profile_center) == false) {
            // lower the alpha of the toolbar colour
            tvDisplayProfile.setBackgroundColor(ViewUtils.getColor(R.color.theme_tool_bar_bg) - 0x4C000000);
        }

        PhotoLoader.setMyAvatar(sdvPhoto);

        // The same flag decides whether the profile request asks for album type "9" and whether
        // loadMyProfileData refreshes pelLuxury.
        if (!ViewUtils.getBoolean(R.bool.app_support_luxury_show)){
            pelLuxury.setVisibility(View.GONE);
        }else {
            pelLuxury.setVisibility(View.VISIBLE);
        }
        mBasicLayout.mFragmentManager = getFragmentManager();
        // The cast requires the host activity to be a ToolbarActivity; setToolBar makes the same
        // cast.
        mCommentsLayout.setActivity((ToolbarActivity) mActivity);
        // The profile arrives asynchronously, so until then the page shows the loading view and
        // userProfileBean stays null.
        requestUserProfileBean(true);

        // Sets the display-profile button from the saved privacy flags before any server data is
        // in.
        showHideStatus();

        /** 绑定Eventbus事件 */
        EventBus.getDefault().register(this);

        // The upgrade page opens only when no user is cached or the user is not golden; a tap from
        // a golden user does nothing.
        lnlUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(App.getUser_2() == null || !App.getUser_2().isGolden()) {
                    openPage("Upgrade");
                }
            }
        });
    }

    /**
     * Dispatches on the view id; onClickEvent has no branch for lnlUpgrade, which is handled by
     * the listener set in viewCreated.
     */
    @OnClickEvent(ids = {"lnlUpgrade", "tvDisplayProfile", "itvAgeAndRegion", "sdvPhoto", "lnlRateUs","mmPay"})
    public void onClickEvent(View view) {
        int viewId = view.getId();
        if (viewId == R.id.tvDisplayProfile) {
                // The button is hidden before the request returns; the failure and error callbacks
                // show it again.
                tvDisplayProfile.setVisibility(View.GONE);
                RestClient.changeProfilePrivacy(null, "0", "0", null).enqueue(new CustomCallBack<BaseBean>() {
                    @Override
                    public void onSuccess(Call<BaseBean> call, BaseBean response) {
                        // On success both local privacy flags are cleared and the cached user's
                        // profile_any_hidden is set to "0". With neither flag set, showHideStatus
                        // and onResume keep the button hidden.
                        LockSharedpreferences.saveShowtofavoriteonly(mActivity, false);
                        LockSharedpreferences.saveHideToAll(mActivity, false);
                        EventUtils.post(new LetsMeetOpenProfileEvent(false));
                        UserBean bean = getUser();
                        bean.getComplete_profile_info().getPrivacy().setProfile_any_hidden("0");
                        saveUser(bean);
                    }

                    @Override
                    public void onFailure(Call<BaseBean> call, Throwable t) {
                        showErrorPrompt(getString(R.string.tips_network_unreachable));
                        tvDisplayProfile.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(BaseBean errorBean) {
                        tvDisplayProfile.setVisibility(View.VISIBLE);
                    }
                });
        } else if (viewId == R.id.itvAgeAndRegion) {
                // The edit page opens only after the profile has loaded.
                if (userProfileBean != null) {
                    /** 编辑自己的信息 */
                    Intent editIntent = new Intent(mActivity, MyProfileEditActivity.class);
                    startActivity(editIntent);
                }
        } else if (viewId == R.id.sdvPhoto) {
                // When the picture list is null or empty, the image selector opens for a single
                // upload; when pictures exist, AddPhotoActivity opens with type 0. If the profile
                // has not loaded, nothing happens.
                if (userProfileBean != null
                        && (userProfileBean.getPictures() == null || userProfileBean.getPictures().size() == 0)) {
                    openSelectImage();
                } else if (userProfileBean != null && userProfileBean.getPictures() != null) {
                    /** 编辑自己的信息 */
                    Intent publicIntent = new Intent(mActivity, AddPhotoActivity.class);
                    publicIntent.putExtra("type", 0);
                    startActivity(publicIntent);
                }
        } else if (viewId == R.id.lnlRateUs) {
                // After the dialog opens, the rate row is hidden and the header margin restored,
                // the same pair of states loadRatePop uses when no prompt applies.
                RateUsUtil.showRateUsDialog(mContext, getString(R.string.rate_us_in_the_google_play), getString(R.string.mason_app_name));
                lnlRateUs.setVisibility(View.GONE);
                vHeaderMargin.setVisibility(View.VISIBLE);
        } else if (viewId == R.id.mmPay) {
                openPage("TransparentPayment");
        }
    }

    /**
     * Limits the selector to one photo: already-selected count 0, maximum 1, uploaded without a
     * description.
     */
    private void openSelectImage() {
        Bundle bundle = new Bundle();
        bundle.putInt("ImageSelectorCallFrom", 2);
        bundle.putBoolean("UploadPhotoWithoutDesc", true);
        bundle.putInt("EXTRA_IMPORT_PHOTO_ALBUMS_ALREADYNUMBER", 0);
        bundle.putInt("EXTRA_IMPORT_PHOTO_ALBUMS_MAXNUMBER", 1);
        // A fresh timestamp on each open gives every selection session its own request code.
        requestCode = System.currentTimeMillis();
        bundle.putLong("ImageSelectorRequestCode", requestCode);
        UploadPhotoUtil.showUploadPhotoDialog(mContext, bundle);
    }

    /**
     * Runs only for a non-golden user with can_trial_subscription equal to 1 while the pay banner
     * is not yet visible. With no price yet, it creates the payment service for the 5-day SKU,
     * registers this fragment as its listener and starts setup, so the price arrives later in
     * onObtainInfoFinished. With a price already known, it only redraws the banner. Any reflection
     * failure is swallowed, which leaves the banner area as loadRatePop last set it.
     */
    private void requestPaymentInfo(){
        if (!App.getUser_2().isGolden() && userProfileBean.can_trial_subscription==1 && mmPay.getVisibility()!=View.VISIBLE){
            if (TextUtils.isEmpty(mPrice)){
                try {
                    Class<?> clazz = CorePageManager.getInstance().getClazzByName("GooglePlayServiceImpl");
                    java.lang.reflect.Method method = clazz.getDeclaredMethod("getInstanceBySKU", Context.class, String.class);
                    String sku = getString(R.string.google_play_skus_5_days);
                    // getInstanceBySKU is invoked with a null receiver, so it has to be a static
                    // method.
                    mPaymentService = method.invoke(null, getContext(), sku);
                    java.lang.reflect.Method methodTmp = clazz.getDeclaredMethod("setServiceListener", PaymentServiceListener.class);
                    methodTmp.invoke(mPaymentService, this);

                    java.lang.reflect.Method method2 = clazz.getDeclaredMethod("startSetup");
                    method2.invoke(mPaymentService);
                }catch (Exception e){}
            }else {
                loadRatePop();
            }
        }
    }

    /**
     * Passing true shows the loading view, the retry screen on failure, the optional scroll and
     * the NetworkChangeEvent(true) post. Silent refreshes triggered by events pass false.
     */
    private void requestUserProfileBean(final boolean isShowProgressBar) {
        if (isShowProgressBar) {
            mProgressCombineView.showLoading();
        }
        if (ViewUtils.getBoolean(R.bool.app_support_luxury_show)) {
            String[] albumType = {"9"};
            // Requires a cached user, because its id selects whose profile is fetched.
            profileCall = RestClient.getUserProfile(getUser().getUsr_id(), albumType);
        } else {
            profileCall = RestClient.getUserProfile(getUser().getUsr_id());
        }

        profileCall.enqueue(new CustomCallBack<UserProfileBean>() {
            @Override
            public void onSuccess(Call<UserProfileBean> call, UserProfileBean userBean) {
                userProfileBean = userBean;

                // isGuest arrives as a string; a value that is not numeric makes Integer.parseInt
                // throw.
                getUser().setIsGuest(Integer.parseInt(userProfileBean.getStatus().getIsGuest()));
                UserGoldServiceEvent event = new UserGoldServiceEvent();
                getUser().can_trial_subscription = userBean.can_trial_subscription;

                // For example, isGuest "0" gives isGold true. This fragment receives the event
                // too, so onUserGoldServiceEvent hides the pay banner.
                event.isGold = "0".equals(userProfileBean.getStatus().getIsGuest());
                EventUtils.post(event);

                refreshUpgradeState();

                // The full profile is stored on the cached user and saved before the age and
                // region line is rebuilt.
                if (null != userProfileBean) {
                    getUser().setComplete_profile_info(userProfileBean);
                    App.saveUser();
                    itvAgeAndRegion.setText(StringUtils.getMyBaseInfoString());
                }



                // Sublayouts are filled before the loading view is swapped for the content.
                loadMyProfileData();
                mProgressCombineView.showContent();

                if (!isRequestMyProfileSuccess) {
                    isRequestMyProfileSuccess = true;

                    getActivity().startService(new Intent(getActivity(), RequestMyProfileService.class));
                } else {
                    EventUtils.post(new RequestMyProfileSucessEvent(userProfileBean));
                }

                // The headline position is measured 500 ms later, after the content has been
                // shown. For example, a headline at window y 400 px with 50 dp equal to 100 px
                // scrolls to 300; a headline above 100 px is clamped to 0.
                if (isShowProgressBar) {
                    if (needScroll) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                View headLine = mBasicLayout.getScrollTag();
                                int[] location = new int[2];
                                headLine.getLocationInWindow(location);

                                int scrollY = location[1] - ScreenUtils.dip2px(mContext, 50);
                                if (scrollY < 0) {
                                    scrollY = 0;
                                }

                                mStickyScrollView.smoothScrollTo(0, scrollY);
                            }
                        }, 500);
                    }
                    // The failure path posts NetworkChangeEvent(false) regardless of the progress
                    // flag, as long as the fragment still has an activity.
                    EventBus.getDefault().post(new NetworkChangeEvent(true));
                }

                // Called last, so requestPaymentInfo sees the new can_trial_subscription value and
                // the banner state set by loadMyProfileData.
                requestPaymentInfo();
            }

            @Override
            public void onFailure(Call<UserProfileBean> call, Throwable t) {
                super.onFailure(call, t);

                // A silent refresh that fails leaves the content already on screen unchanged.
                if (isShowProgressBar) {
                    mProgressCombineView.showNetworkError(mNetErrorListener);
                }

                if (getActivity() != null) {
                    EventBus.getDefault().post(new NetworkChangeEvent(false));
                }
            }

            @Override
            public void onFinish(Call<UserProfileBean> call) {
                super.onFinish(call);
            }

            @Override
            public void onError(BaseBean errorBean) {
                // Server-side errors show the server's message, and the retry screen appears only
                // for progress loads.
                ToastUtils.textToast(mActivity, errorBean.getErrmsg());
                if (isShowProgressBar) {
                    mProgressCombineView.showNetworkError(mNetErrorListener);
                }
            }
        });
    }

    /**
     * A retry repeats the progress load, so a success also repeats the scroll and the
     * NetworkChangeEvent post.
     */
    private View.OnClickListener mNetErrorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mProgressCombineView.showLoading();
            requestUserProfileBean(true);
        }
    };

    /**
     * The photo layouts refresh themselves without being given the bean; the other four layouts
     * receive it. The method ends by re-evaluating the header banner.
     */
    private void loadMyProfileData() {
        pelPublic.updateView();
        pelPrivate.updateView();
        if (ViewUtils.getBoolean(R.bool.app_support_luxury_show))
        {
            pelLuxury.updateView();
        }
        mDetailLayout.setUserProfileBean(userProfileBean);
        mBasicLayout.setUserProfileBean(userProfileBean);
        mBottomLayout.setUserProfileBean(userProfileBean);
        mCommentsLayout.setUserProfileBean(userProfileBean);
        loadRatePop();
    }

    /**
     * The recommended style is shown when the user is golden or the app has no gold feature; for
     * example, with app_has_gold false even a non-golden user sees it.
     */
    private void refreshUpgradeState() {
        if (!App.getUser_2().isGolden() && ViewUtils.getBoolean(R.bool.app_has_gold)) {
            showUpgradeStatus(false);
        } else {
            showUpgradeStatus(true);
        }
    }

    /**
     * true shows the recommended label with its icon; false shows the upgrade label on the plain
     * background.
     */
    private void showUpgradeStatus(boolean gold) {
        if (gold) {
            lnlUpgrade.setBackground(ContextCompat.getDrawable(mContext, R.drawable.upgrade_button_bg));
            ivUpgrade.setVisibility(View.VISIBLE);
            tvUpgrade.setText(R.string.label_recommended);
        } else {
            lnlUpgrade.setBackground(ContextCompat.getDrawable(mContext, R.drawable.upgrade_bg));
            ivUpgrade.setVisibility(View.GONE);
            tvUpgrade.setText(R.string.label_upgrade);
        }
    }

    /**
     * The button is visible when either hide-to-all or favorites-only is saved, and hidden when
     * neither is; onResume applies the same rule.
     */
    private void showHideStatus() {
        boolean alreadyShow = false;
        if (LockSharedpreferences.getHideToAll(mContext)) {
            tvDisplayProfile.setVisibility(View.VISIBLE);
            alreadyShow = true;
        }

        if (!alreadyShow) {
            if (LockSharedpreferences.getShowtofavoriteonly(mContext)) {
                tvDisplayProfile.setVisibility(View.VISIBLE);
                alreadyShow = true;
            }
        }

        if (!alreadyShow) {
            tvDisplayProfile.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs again on every return to the page, for example after the edit or photo activities
        // close.
        refreshUpgradeState();

        itvAgeAndRegion.setText(StringUtils.getMyBaseInfoString());

        if (getUser() != null) {
            tvUsername.setText(getUser().getUsername());
            // Because this runs after refreshUpgradeState, the cached user's golden flag alone
            // decides the label whenever a user is present.
            showUpgradeStatus(getUser().isGolden());
        }

        if (LockSharedpreferences.getHideToAll(getActivity())) {
            tvDisplayProfile.setVisibility(View.VISIBLE);
        } else if (LockSharedpreferences.getShowtofavoriteonly(getActivity())) {
            tvDisplayProfile.setVisibility(View.VISIBLE);
        } else {
            tvDisplayProfile.setVisibility(View.GONE);
        }

        /** 上传图片完成之后在resume当中刷新照片布局 */
        pelPublic.updateView();
        pelPublic.refreshRedPoint();
        pelPrivate.updateView();
        pelPrivate.refreshRedPoint();
        pelLuxury.updateView();
        pelLuxury.refreshRedPoint();
        mCommentsLayout.updateView();
        mCommentsLayout.refreshRedpoint();
    }

    /**
     * Scrolls to the top only while the fragment is really visible and the event carries
     * MainMenuItemEnum.NONE. Posting to the view runs the scroll after pending layout work.
     */
    @Subscribe
    public void goTop(MainMenuItemClickEvent event) {
        if (null != event && null != mStickyScrollView) {
            if (realVisible() && event.menuItem == MainMenuItemEnum.NONE) {
                mStickyScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mStickyScrollView.fullScroll(View.FOCUS_UP);
                    }
                });
            }
        }
    }

    /**
     * A gold result hides the pay banner; a non-gold result changes only the label and leaves the
     * banner to loadRatePop.
     */
    @Subscribe
    public void onUserGoldServiceEvent(UserGoldServiceEvent event) {
        if (event.isGold) {
            mmPay.setVisibility(View.GONE);
            showUpgradeStatus(true);
        } else {
            showUpgradeStatus(false);
        }
    }

    @Subscribe
    public void onUpdateAvatarEvent(AvatarUpdatedEvent event){
        PhotoLoader.setMyAvatar(sdvPhoto);
    }

    @Subscribe
    public void updateMyProfile(UpdateMyProfileEvent event) {

        // event.action must be non-null. A marital change is written into the cached user and
        // refreshes the header; every other action is forwarded to the basic and detail layouts.
        if (event.action.equals(QuestionManager.Question.Marital.toString())) {
            App.getUser_2().getComplete_profile_info().getAbout().setRelationship_status(event.content);
            itvAgeAndRegion.setText(StringUtils.getMyBaseInfoString());
        } else {
            if (mBasicLayout != null) {
                mBasicLayout.updateMyProfile(event);
            }

            if (mDetailLayout != null) {
                mDetailLayout.updateMyProfile(event);
            }
        }
    }

    @Subscribe
    public void requestMyProfile(RequestMyProfileEvent event) {
        // Refetches silently, without the loading view.
        requestUserProfileBean(false);
    }

    // 打开My Profile页面
    @Subscribe
    public void openMyProfile(OpenProfileEvent event) {
        /** 打开成功 */
        tvDisplayProfile.setVisibility(View.GONE);
    }

    /**
     * Runs on the main thread because it may refetch and touch views. Before the profile loads,
     * the notice count is compared against 0. For example, a notice count of 2 against a profile
     * count of 0 triggers a silent refetch, which brings back the matching count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showOrHideRedPoint(NoticeEvent event) {
        int comments_cnt_new = 0;
        if (userProfileBean != null) {
            comments_cnt_new = userProfileBean.getProfile_comments_cnt_new();
        }

        if (App.getInstance().cache_noticeBean.getProfile_comments_cnt_new() != comments_cnt_new) {
            requestUserProfileBean(false);
        }

        if (pelPublic != null) {
            pelPublic.refreshRedPoint();
        }
        if (pelPrivate != null) {
            pelPrivate.refreshRedPoint();
        }
        if (pelLuxury != null) {
            pelLuxury.refreshRedPoint();
        }
    }

    @Subscribe
    public void EditMyProfile(ProfileBasicEvent event) {
        // Forwarded unchanged to the basic layout.
        mBasicLayout.EditMyProfile(event);
    }

    @Override
    public void onDestroy() {
        // onDestroy and onDetach both call releaseResource.
        releaseResource();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        releaseResource();
        super.onDetach();
    }

    /**
     * Ends edit mode in every sublayout, cancels the in-flight profile call, unregisters from
     * EventBus and stops the service started by the first successful fetch.
     */
    private void releaseResource() {
        pelPublic.cancelEdit();
        pelPrivate.cancelEdit();
        pelLuxury.cancelEdit();
        mBasicLayout.cancelEdit();
        mBottomLayout.cancelEdit();
        mCommentsLayout.cancelEdit();
        if (profileCall != null) {
            profileCall.cancel();
        }
        EventBus.getDefault().unregister(this);
        getActivity().stopService(new Intent(getActivity(), RequestMyProfileService.class));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_my_profile, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The setting item uses an action view, so clicks are taken on that view's first child,
        // which requires the action view to be a ViewGroup.
        settingMenuItem = menu.findItem(R.id.action_profile_setting);
        settingView = MenuItemCompat.getActionView(settingMenuItem);

        ((ViewGroup) settingView).getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage("Settings");
            }
        });
        // Applies the flag given to the constructor, which defaults to true.
        settingMenuItem.setVisible(showSettingMenu);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility hints can arrive before the fragment is attached, when mActivity is still
        // null and the toolbar cannot be styled.
        if (mActivity != null) {
            setToolBar(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Each show or hide resets the toolbar. Only showing re-evaluates the header banner,
        // because the user state may have changed while the fragment was hidden.
        setToolBar(false);
        if (!hidden) {
            loadRatePop();
        }
    }

    @Subscribe
    public void updateMyProfileOfDetails(UpdateMyProfileDetailEvent detailEvent) {
        // Forwards the detail and about values to the detail layout and shows any non-empty error
        // message as a toast.
        if (detailEvent != null) {
            mDetailLayout.changeProfileShow(detailEvent.detail, detailEvent.about);
            if (!TextUtils.isEmpty(detailEvent.errMsg)) {
                ToastUtils.textToast(mContext, detailEvent.errMsg);
            }
        }

    }

    /**
     * true gives a white title on the primary colour; false gives the theme toolbar colours. Every
     * call in this class passes false.
     */
    public void setToolBar(boolean isPush) {
        ToolbarActivity activity = ((ToolbarActivity) getActivity());
        activity.removeTab();
        activity.setCenterTitle(ViewUtils.getString(R.string.label_my_profile_title));

        if (isPush) {
            activity.setCenterTitleColor(R.color.white);
            activity.getToolBar().setBackgroundResource(R.color.colorPrimary);
        } else {
            activity.setCenterTitleColor(R.color.theme_tool_bar_center_text_color);
            activity.getToolBar().setBackgroundResource(R.color.theme_tool_bar_bg);
        }
    }

    /**
     * Reads the public resultStatus field. At 11005, it fetches the SKU details object from the
     * obj field, looks up the same 5-day SKU, stores its price in mPrice and redraws the banner.
     * It then releases the payment service and clears the reference. Any reflection exception is
     * swallowed, leaving mPrice as it was.
     */
    @Override
    public void onObtainInfoFinished(Object result) {
        try {
            Class<?> clazz = result.getClass();
            Field field = clazz.getField("resultStatus");
            if (field.getInt(result) == 11005) {
                Field field2 = clazz.getDeclaredField("obj");
                Object object = field2.get(result);
                Method method = object.getClass().getDeclaredMethod("getSkuDetails",String.class);
                String sku = getContext().getString(R.string.google_play_skus_5_days);
                Object object2 = method.invoke(object, sku);
                Method methodTmp = object2.getClass().getDeclaredMethod("getPrice");
                mPrice =(String) methodTmp.invoke(object2);
                loadRatePop();
            }

            Class<?> clazzTmp = CorePageManager.getInstance().getClazzByName("GooglePlayServiceImpl");
            java.lang.reflect.Method release = clazzTmp.getDeclaredMethod("release");
            release.invoke(mPaymentService);
            mPaymentService = null;
        }catch (Exception e){}
    }

    /**
     * Purchase results are ignored here.
     */
    @Override
    public void onPlayFinished(Object result) {

    }

    /**
     * The pay banner takes priority: it shows for a non-golden user whose profile allows a trial
     * subscription once a price is known. Otherwise the rate row shows when RateUsUtil allows it
     * and the account has more than 3 registration days, so day 4 qualifies and day 3 does not. An
     * empty rate wording leaves the current visibility unchanged.
     */
    private void loadRatePop(){
        UserBean userBean = App.getUser_2();
        boolean showRate = false;
        if (!userBean.isGolden() && userProfileBean!=null && userProfileBean.can_trial_subscription==1 && !TextUtils.isEmpty(mPrice)){
            lnlRateUs.setVisibility(View.GONE);
            mmPay.setVisibility(View.VISIBLE);
            // The price is inserted into the mm_payment_tip1 format string.
            String payInfo = String.format(getString(R.string.mm_payment_tip1),mPrice);
            mmPayText.setText(payInfo);
            vHeaderMargin.setVisibility(View.GONE);
        }else {
            if (RateUsUtil.shouldShow(mContext) &&
                    App.getUser_2().getComplete_profile_info().getAccount().getReg_days()>3) {
                showRate = true;
            }
            if (showRate) {
                String wording = ViewUtils.getString(R.string.label_rate_wording);
                if (!TextUtils.isEmpty(wording)) {
                    tvRateUs.setText(String.format(wording,getString(R.string.mason_app_name)));
                    lnlRateUs.setVisibility(View.VISIBLE);
                    vHeaderMargin.setVisibility(View.GONE);
                }
            } else {
                lnlRateUs.setVisibility(View.GONE);
                vHeaderMargin.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe
    public void onNewQuestionGot(OnQuestionGotEvent event) {
        // Forwarded to the basic layout when it is bound.
        if (mBasicLayout != null) {
            mBasicLayout.onNewQuestionGot(event);
        }
    }

    @Subscribe
    public void onAnswerQuestion(OnQuestionAnswerChangeEvent event) {
        // Null events are ignored; the rest go to the basic layout.
        if (event != null) {
            if (mBasicLayout != null) {
                mBasicLayout.onAnswerQuestion(event);
            }
        }
    }
}
