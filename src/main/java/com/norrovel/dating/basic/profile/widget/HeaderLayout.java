/*
 * Builds and drives the header of another member's profile page. The full constructor inflates the
 * header layout, binds its views, hands block handling to ProfileBlockTip and registers on
 * EventBus. showUserInfo then fills the views from the server's UserProfileBean and the
 * UserProfileItemBean passed to that constructor. Menu actions and the favorite/friend, wink, like
 * and share buttons start Retrofit calls, most of them kept in fields. Their callbacks update
 * those two shared beans, redraw the buttons and post EventBus events for other screens. onDestroy
 * sets isFinished, cancels the stored calls and unregisters, and several callbacks check
 * isFinished before touching views.
 */
package com.norrovel.dating.basic.profile.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.profile.album.AllAlbum;
import com.norrovel.dating.lib.adapter.BaseMomentsAdapter;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.HttpWinkResBean;
import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.bean.ResultBean;
import com.norrovel.dating.lib.bean.message.UserInfoXMPPBean;
import com.norrovel.dating.lib.bean.profile.UserProfileAboutBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.bean.question.AnswersBean;
import com.norrovel.dating.lib.bean.question.QuestionResBean;
import com.norrovel.dating.lib.cache.SearchHistoryStore;
import com.norrovel.dating.lib.callback.WinkCallback;
import com.norrovel.dating.lib.dialog.ActionSheetDialog;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.dialog.LetsMeetMatchDialog;
import com.norrovel.dating.lib.event.FavoriteEvent;
import com.norrovel.dating.lib.event.FriendAddedNotice;
import com.norrovel.dating.lib.event.LetMeetRemoveEvent;
import com.norrovel.dating.lib.event.LetsMeetMatchEvent;
import com.norrovel.dating.lib.event.RefuseApproveEvent;
import com.norrovel.dating.lib.event.ReportImageBlockUserEvent;
import com.norrovel.dating.lib.event.UserGoldServiceEvent;
import com.norrovel.dating.lib.event.UserLikeEvent;
import com.norrovel.dating.lib.event.UserProfileDetailFaveEvent;
import com.norrovel.dating.lib.event.UserProfileUpdateEvent;
import com.norrovel.dating.lib.event.UserWinkEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.listener.OnReportListener;
import com.norrovel.dating.lib.manager.MessageManager;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;
import com.norrovel.dating.lib.report.ReportUtil;
import com.norrovel.dating.lib.sharedpreference.LockSharedpreferences;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.CustomAlertDialogUtil;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.IntentUtils;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.StringUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.UploadPhotoUtil;
import com.norrovel.dating.lib.utils.Utils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.view.ThemeImageView;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.lib.widget.SnackTopPopup;
import com.norrovel.dating.lib.widget.WinkPopWindow;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * The layout inflated in initView is not added as a child of this LinearLayout; the host takes it
 * from getHeaderView and places it itself, so every bound view lives in that inflated tree.
 */
public class HeaderLayout extends LinearLayout {

    /**
     * Full profile of the viewed member. It is null until showUserInfo or setHiddenUserProfile
     * runs, and most click paths read getStatus() from it without a null check, so they rely on
     * one of those having run first.
     */
    private UserProfileBean userProfileBean;
    /**
     * Summary bean given at construction and shared with ProfileBlockTip, the album and the chat
     * screen; showUserInfo copies location, age, gender, guest, income and online fields into it,
     * so those objects see the updated values too.
     */
    private UserProfileItemBean userProfileItemBean;
    /**
     * Id of the viewed member, taken from the item bean at construction; it keys the like, share,
     * report, IM-info and blog requests.
     */
    private String userId;
    /**
     * Rebuilt by every showUserInfo call; switchAlbum and onDestroy do nothing while it is still
     * null.
     */
    private AllAlbum album;
    /**
     * Decides whether the "share private photos" item may appear in the action sheets; only
     * addShareItem sets it and only removeShareItem clears it.
     */
    private boolean hasShareItem;
    private MustacheManager mMustacheManager;
    private boolean isLoadedProfileFragment = false;

    /**
     * Fields marked BindViewById are filled by MasonViewUtils.inject in initView from the inflated
     * header, so they are null before the full constructor finishes.
     */
    @BindViewById(id = "text_favorite")
    protected TextView textFavorite;
    @BindViewById(id = "winkLabelText")
    protected TextView winkTextView;

    @BindViewById(id = "ivFavorite")
    private ThemeImageView ivFavorite;
    @BindViewById(id = "ivWink")
    private ThemeImageView ivWink;

    @BindViewById(id = "ivMessage")
    private View ivMessage;

    @BindViewById(id = "iv_acitivity_show")
    private View activiyShow;

    @BindViewById(id = "lnlAlbum")
    private LinearLayout lnlAlbum;

    @BindViewById
    private LinearLayout lnlQuestions;

    @BindViewById
    private TextView tvQuestion;

    @BindViewById
    private TextView tvAnswer;

    @BindViewById
    private TextView textViewAnswerCount;

    @BindViewById
    private DetailLayout mDetailLayout;

    @BindViewById
    private CommentsLayout mCommentsLayout;

    @BindViewById
    private BasicLayout mBasicLayout;
    @BindViewById
    private ImageView iv_each_other;
    @BindViewById
    private TextView tv_each_other;
    @BindViewById
    private View ll_each_other;

    @BindViewById(id = "chat_image_icon")
    private ImageView chatImageView;
    @BindViewById(id = "ll_bottom")
    private LinearLayout llBottom;

    @BindViewById(id = "tvUserName")
    private TextView tvUserName;
    @BindViewById(id = "tvUserRegion")
    private TextView tvUserRegion;
    @BindViewById(id = "tvOnline")
    private TextView tvOnline;
    @BindViewById(id = "layoutUserGold")
    private LinearLayout layoutUserGold;
    @BindViewById(id = "layoutProfileVerify")
    private LinearLayout layoutProfileVerify;
    @BindViewById(id = "layoutVerifyMoney")
    private LinearLayout layoutVerifyMoney;
    @BindViewById(id = "ivVerifyPhoto")
    private ImageView ivVerifyPhoto;
    @BindViewById(id = "tvVerifyPhotoTitle")
    private TextView tvVerifyPhotoTitle;
    @BindViewById(id = "tvVerifyPhotoActionWord")
    private TextView tvVerifyPhotoActionWord;
    @BindViewById(id = "layoutVerifyPhoto")
    private LinearLayout layoutVerifyPhoto;
    @BindViewById(id = "ivVerifyMoney")
    private ImageView ivVerifyMoney;
    @BindViewById(id = "tvVerifyMoneyTitle")
    private TextView tvVerifyMoneyTitle;
    @BindViewById(id = "tvVerifyTM")
    private TextView tvVerifyTM;
    @BindViewById(id = "tvVerifyMoneyActionWord")
    private TextView tvVerifyMoneyActionWord;
    @BindViewById(id = "lineProfileVerifyBottom")
    private View lineProfileVerifyBottom;
    @BindViewById(id = "rgAlbum")
    private RadioGroup rgAlbum;
    @BindViewById(id = "rbPrivateAlbum")
    private RadioButton priRadButton;
    @BindViewById(id = "rbLuxuryAlbum")
    private RadioButton luxRadButton;
    /**
     * Set once in onDestroy and never reset; callbacks and showNoNetworkTip test it so late
     * responses do not touch a torn-down page.
     */
    private boolean isFinished;
    public Toolbar mToolbar;
    private WinkPopWindow mWinkPopWindow;
    /**
     * The view tagged "sticky" in the inflated header, exposed so the host can pin it while
     * scrolling.
     */
    private View stickyView;
    /**
     * Set to true in showUserInfo when key "9" of the extra pictures holds at least one entry; it
     * is never set back to false, and switchAlbum only counts luxury pages while it is true.
     */
    private boolean hasLuxuryAlbum;
    /**
     * Each request field holds the latest call of its kind, replaced whenever a new request
     * starts, so onDestroy can cancel it.
     */
    private Call sharePhotoCall;
    private Call unsharePhotoCall;
    private Call lessLikeCall;
    private Call likeCall;
    private Call unLikeCall;
    private Call delFavoriteCall;
    private Call addFavoriteCall;
    private Call imUserInfoCall;
    ProfileBlockTip blockTipLego;
    private Call selfProfileCall;
    /**
     * Shared by both action sheets and rebuilt each time one opens; the item click reads the
     * tapped label back by position, so the list must stay unchanged between showing a sheet and
     * handling its click.
     */
    private List<String> reportTypeList = new ArrayList<>();
    private Context mContext;
    private Activity mActivity;
    @BindViewById(id = "lnViewPersonalBlog")
    private LinearLayout lnViewPersonalBlog;
    /**
     * Cleared by the dialog's dismiss listener, so it is non-null only while a match dialog is
     * showing.
     */
    private Dialog mMatchDialog;

    public View getStickyView() {
        return stickyView;
    }

    /**
     * Only sets the mustache manager, album and context; it neither inflates nor binds views, so a
     * HeaderLayout built only through this chain has null view fields.
     */
    public HeaderLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMustacheManager = MustacheManager.getInstance();
        album = null;
        mContext = context;
    }

    /**
     * Optional host callback; every call site checks it for null, so the header also works without
     * one.
     */
    private HeaderLayoutListener userProfileHeaderListener;

    public void setUserProfileHeaderListener(HeaderLayoutListener userProfileHeaderListener) {
        this.userProfileHeaderListener = userProfileHeaderListener;
    }

    private View headerView;

    public View getHeaderView() {
        return headerView;
    }

    /**
     * Lets the host mirror the header's favorite, wink, block and friend state in its own
     * controls; onDisableScroll is called before the profile action sheet handles a chosen item.
     */
    public interface HeaderLayoutListener {

        void updateFavorite(boolean showFav);


        void updateWink(boolean showWink);


        void updateUserBlockStatus(boolean isBlocked);


        void updateFriend(boolean show, int text);


        void onDisableScroll();
    }

    /**
     * Order matters: this(context) sets mContext before ProfileBlockTip.getInstance receives it,
     * and the block listener is attached before initView registers on EventBus. A null item bean
     * leaves userId null.
     */
    public HeaderLayout(Context context, ViewGroup rootView, Toolbar toolbar,BaseMomentsAdapter adapter, Activity activity, final UserProfileItemBean userProfileItemBean) {
        this(context);
        mToolbar = toolbar;
        mActivity = activity;
        if(userProfileItemBean!=null){
            userId=userProfileItemBean.getUsr_id();
        }
        this.userProfileItemBean = userProfileItemBean;
        blockTipLego = ProfileBlockTip.getInstance(mContext, userProfileItemBean, rootView, adapter);
        blockTipLego.setBlockLegoListener(blockLegoListener);
        initView();
    }

    public HeaderLayout(Context context) {
        this(context, null);
    }

    public HeaderLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }



    /**
     * Reacts when ProfileBlockTip changes the block state. On unblock, the share item comes back
     * only if the current user has at least one active private photo. While
     * getComplete_profile_info() is not loaded yet, the share item is left as it is.
     */
    private ProfileBlockTip.UserProfileBlockLegoListener blockLegoListener = new ProfileBlockTip.UserProfileBlockLegoListener() {
        @Override
        public void onBlockStatusChanged(boolean isBlocked) {
            // Only the unblock case can restore the share item here; updateBlockStatus then
            // handles both cases, including clearing the share item on block.
            if (!isBlocked) {
                if (App.getUser_2().getComplete_profile_info() != null
                        && isHasActivePrivatePhoto(App.getUser_2().getComplete_profile_info().getPrivate_pictures())) {
                    addShareItem();
                }
            }
            updateBlockStatus(isBlocked);
        }
    };

    /**
     * Click handler bound by the injector to the listed view ids; it dispatches on the id of the
     * tapped view.
     */
    @OnClickEvent(ids = {"user_profile_report_btn", "lnlQuestions", "ivFavorite", "fave_layout", "ivWink", "wink_layout", "ivMessage", "lnViewPersonalBlog"})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.user_profile_report_btn) {
            // Builds the profile menu from the status flags. Share or unshare appears only when
            // not blocked, and share also needs hasShareItem. Then come unmatch, unlike, or like
            // plus "less like". Report and block/unblock are always added. Example: not blocked,
            // access "0", hasShareItem true, like "0", mutually_like "0" gives share, like, less
            // like, report, block — five items.
            reportTypeList.clear();
            if ("0".equals(userProfileBean.getStatus().getIsBlocked())) {
                if (userProfileBean.getStatus().getUser_can_access_my_private_ablum().equals("0")) {
                    if (hasShareItem) {
                        reportTypeList.add(ViewUtils.getString(R.string.share_private_photos));
                    }
                } else {
                    reportTypeList.add(ViewUtils.getString(R.string.unshare_private_photos));
                }
            }
            if ("1".equals(userProfileBean.getStatus().getMutually_like())) {
                reportTypeList.add(ViewUtils.getString(R.string.profile_menu_unmatch));
            } else if ("1".equals(userProfileBean.getStatus().getLike())) {
                reportTypeList.add(ViewUtils.getString(R.string.profile_menu_unlike));
            } else {
                reportTypeList.add(ViewUtils.getString(R.string.profile_menu_like));
                reportTypeList.add(ViewUtils.getString(R.string.profile_menu_less_like_this));
            }
            reportTypeList.add(ViewUtils.getString(R.string.profile_menu_report));
            reportTypeList.add(userProfileBean.getStatus().getIsBlocked().equals("0") ? ViewUtils.getString(R.string.BLOCK_USER) : ViewUtils.getString(R.string.Unblock_user));
            ActionSheetDialog actionSheetDialog = new ActionSheetDialog(mContext)
                    .setCancelableOnTouchMenuOutside(true)
                    .setCancelButtonTitle(ViewUtils.getString(R.string.pub_cancel))
                    .setNeedTitle(false)
                    .addItems(reportTypeList.toArray(new String[]{}))
                    .setItemClickListener(new ActionSheetDialog.MenuItemClickListener() {
                        @Override
                        public void onItemClick(int itemPosition) {
                            // isFastClick drops rapid repeated taps so one choice does not start
                            // the same request twice.
                            if (!ViewUtils.isFastClick()) {
                                if (userProfileHeaderListener != null) {
                                    userProfileHeaderListener.onDisableScroll();
                                }
                                // The chosen item is identified by comparing its label with the
                                // string resources, so the labels must differ from each other.
                                String typeReport = reportTypeList.get(itemPosition);
                                if (typeReport.equals(ViewUtils.getString(R.string.share_private_photos))
                                        || typeReport.equals(ViewUtils.getString(R.string.unshare_private_photos))) {
                                    shareOrUnsharePhoto();
                                }

                                if (typeReport.equals(ViewUtils.getString(R.string.profile_menu_report))) {
                                    // While Utils.isReportingConcern is set, the report item
                                    // returns without opening a second report.
                                    if (Utils.isReportingConcern) {
                                        return;
                                    }
                                    openReport();
                                }
                                if (typeReport.equals(ViewUtils.getString(R.string.BLOCK_USER)) || typeReport.equals(ViewUtils.getString(R.string.Unblock_user))) {
                                    // Any value other than "0" counts as blocked, so that choice
                                    // unblocks; "0" blocks.
                                    if (!userProfileBean.getStatus().getIsBlocked().equals("0")) {
                                        if (blockTipLego != null) {
                                            blockTipLego.unBlock(userProfileBean);
                                        }
                                    } else {
                                        if (blockTipLego != null) {
                                            blockTipLego.blockUser(userProfileBean);
                                        }
                                    }
                                }
                                if (typeReport.equals(ViewUtils.getString(R.string.profile_menu_like))) {
                                    // Liking is refused with the open-profile dialog when the own
                                    // profile is hidden from all, or shown to favorites only and
                                    // this member is not a favorite. A blocked member gets the
                                    // unblock dialog instead. The like request is sent only when
                                    // like is "0".
                                    if (LockSharedpreferences.getHideToAll(mContext)) {
                                        showOpenProfile(ViewUtils.getString(R.string.unhidden_profile_use_feature), null);
                                        return;
                                    }
                                    if (LockSharedpreferences.getShowtofavoriteonly(mContext) && !userProfileBean.getStatus().getIsFavorite().equals("1")) {
                                        showOpenProfile(ViewUtils.getString(R.string.unhidden_profile_use_feature), null);
                                        return;
                                    } else {
                                        if (userProfileBean.getStatus().getIsBlocked().equals("1")) {
                                            if (blockTipLego != null) {
                                                blockTipLego.showUnblockDialog(userProfileBean);
                                            }
                                            return;
                                        }
                                        if ("0".equals(userProfileBean.getStatus().getLike())) {
                                            userLike();
                                        }
                                    }
                                }
                                if (typeReport.equals(ViewUtils.getString(R.string.profile_menu_unlike)) || typeReport.equals(ViewUtils.getString(R.string.profile_menu_unmatch))) {
                                    // Both unlike and unmatch send the same unlike request.
                                    userUnLike();
                                }
                                if (typeReport.equals(ViewUtils.getString(R.string.profile_menu_less_like_this))) {
                                    // Same blocked check as like; otherwise "less like" is sent
                                    // only while like is "0".
                                    if (userProfileBean.getStatus().getIsBlocked().equals("1")) {
                                        if (blockTipLego != null) {
                                            blockTipLego.showUnblockDialog(userProfileBean);
                                        }
                                    } else {
                                        if ("0".equals(userProfileBean.getStatus().getLike())) {
                                            userLessLike();
                                        }
                                    }
                                }
                            }
                        }
                    });
            actionSheetDialog.showMenu();
        } else if (id == R.id.lnlQuestions) {
            // The questions page is keyed by the account's usr_id, which showUserInfo overwrote
            // with the userId it was given.
            Bundle bundle = new Bundle();
            bundle.putString("user_profile_id", userProfileBean.getAccount().getUsr_id());
            ActivityUtils.getInstance().openPage(mContext, "ProfileQuestion", bundle);
        } else if (id == R.id.ivFavorite || id == R.id.fave_layout) {//Favorite
            // The is_friend resource turns the favorite button into a friend button for the whole
            // app; the same views show either state.
            boolean isFriend = getResources().getBoolean(R.bool.is_friend);
            if (isFriend) {
                addFriend();
            } else {
                addDelFavorite();
            }
        } else if (id == R.id.ivWink || id == R.id.wink_layout) {//Wink
            wink();
        } else if (id == R.id.ivMessage) {
            IntentUtils.toChat(mContext, userProfileItemBean);
        } else if (id == R.id.lnViewPersonalBlog) {
            // A blocked member's blog stays closed behind the unblock dialog; otherwise the blog
            // page opens with the id and display name.
            if (userProfileBean.getStatus().getIsBlocked().equals("1") && blockTipLego != null) {
                blockTipLego.showUnblockDialog(userProfileBean);
            } else {
                Bundle blogBundle = new Bundle();
                blogBundle.putString("extra_user_id", userId);
                blogBundle.putString("extra_user_name", userProfileItemBean.getUsername());
                ActivityUtils.getInstance().openPage(mContext, "OtherUserBlogActivity", blogBundle, Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
    }

    /**
     * Access "0" means the member cannot yet see the private album, so the choice shares; any
     * other value unshares. hasShowOpenProfile makes sure at most one open-profile dialog appears,
     * and that no direct share is sent once a dialog was shown. sharePrivatePhoto is then passed
     * to the dialog as its runnable.
     */
    private void shareOrUnsharePhoto() {
        if (userProfileBean.getStatus().getUser_can_access_my_private_ablum().equals("0")){
            boolean hasShowOpenProfile = false;
            if (LockSharedpreferences.getHideToAll(mContext)) {
                hasShowOpenProfile = true;
                showOpenProfile(ViewUtils.getString(R.string.open_profile_to_share_private_photo), new Runnable() {
                    @Override
                    public void run() {
                        sharePrivatePhoto();
                    }
                });
            }
            if (!hasShowOpenProfile && LockSharedpreferences.getShowtofavoriteonly(mContext)) {
                // An empty or non-"1" favorite flag counts as not favorited, which triggers the
                // dialog under the favorites-only setting.
                boolean isFav = !TextUtils.isEmpty(userProfileBean.getStatus().getIsFavorite())
                        && userProfileBean.getStatus().getIsFavorite().equals("1") ? true : false;
                if (!isFav) {
                    hasShowOpenProfile = true;
                    showOpenProfile(ViewUtils.getString(R.string.open_profile_to_share_private_photo), new Runnable() {
                        @Override
                        public void run() {
                            sharePrivatePhoto();
                        }
                    });
                }
            }
            if (!hasShowOpenProfile) {
                sharePrivatePhoto();
            }
        }else{
            unSharePrivatePhoto();
        }
    }

    /**
     * Report options come from the reportOption array. On success an acknowledgement dialog
     * appears unless the page has been destroyed; its OK listener adds nothing to the dialog's own
     * handling.
     */
    private void openReport() {
        String[] reportArray = ViewUtils.getStringArray(R.array.reportOption);
        ReportUtil.openReport(mActivity, reportArray, userId, null, new OnReportListener() {
            @Override
            public void onReportSuccess() {
                if (!isFinished) {
                    CustomAlertDialog customAlertDialog = new CustomAlertDialog(mActivity).builder().setTitle(ViewUtils.getString(com.norrovel.dating.lib.R.string.Reported_common_words))
                            .setNegativeButton(com.norrovel.dating.lib.R.string.label_ok, new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                    customAlertDialog.show();
                }
            }
        });
    }

    /**
     * Shows the album-switch item when private plus luxury photos exceed zero; it never hides the
     * item, so a visible item stays visible. Example: 0 private and 2 luxury photos give 2, so the
     * item shows. Luxury photos count only when app_support_luxury_show is true.
     */
    public void onPrepareOptionsMenu(Menu menu) {
        int privateCount = 0;
        int luxuryCount = 0;
        if (userProfileBean != null
                && userProfileBean.getPrivate_pictures() != null
                && userProfileBean.getPrivate_pictures().size() > 0) {
            privateCount = userProfileBean.getPrivate_pictures().size();
        }
        if (mContext.getResources().getBoolean(R.bool.app_support_luxury_show) && userProfileBean != null && userProfileBean.getExtra_pictures() != null && userProfileBean.getExtra_pictures().get("9") != null) {
            // The value under key "9" is cast to LinkedList, so any other type there throws
            // ClassCastException.
            luxuryCount = ((LinkedList<?>) userProfileBean.getExtra_pictures().get("9")).size();
        }
        if ((privateCount + luxuryCount) > 0) {
            menu.findItem(R.id.action_user_switch_album).setVisible(true);
        }
    }

    /**
     * Used for a hidden profile, where showUserInfo is not run. It sets only the bean and the
     * share flag; while the complete profile info of the current user is not loaded yet, the
     * share item is left as it is.
     */
    public void setHiddenUserProfile(UserProfileBean bean) {
        // Unlike showUserInfo, this never clears hasShareItem; it can only turn it on.
        this.userProfileBean = bean;
        if (App.getUser_2().getComplete_profile_info() != null
                && isHasActivePrivatePhoto(App.getUser_2().getComplete_profile_info().getPrivate_pictures())) {
            addShareItem();
        }
    }

    /**
     * A null bean is ignored and the previous content stays. The order matters. The bean and a
     * fresh album come first. Then name sync, block state, luxury flag, share item, the each-other
     * badge, favorite or friend, and wink follow. Location or the hidden-profile lookup comes
     * next, then status copying, initProfileInfo, the sub-layouts and the blog entry.
     * initProfileInfo reads status values copied just before it.
     */
    public void showUserInfo(UserProfileBean userProfileBean, String userId) {
        if (userProfileBean == null) {
            return;
        }
        this.userProfileBean = userProfileBean;
        // A new AllAlbum is created on every call and builds its view into lnlAlbum.
        album = new AllAlbum(mActivity);
        this.album.userProfileBean = this.userProfileBean;

        if (blockTipLego != null) {
            blockTipLego.setUserProfileItemBean(userProfileItemBean);
        }
        album.userProfileItemBean = userProfileItemBean;
        album.createView(lnlAlbum);

        if (userProfileBean.getAccount() != null) {
            // The account id is overwritten with the passed userId; the userId field from
            // construction is not changed.
            userProfileBean.getAccount().setUsr_id(userId);
            String upName;
            if(this.userProfileBean.getAccount()!=null){
                upName= this.userProfileBean.getAccount().getUsername();
            }else{
                upName="";
            }
            // A changed server name is shown, written back to the item bean, and pushed into the
            // search history so older entries show the new name.
            if (!TextUtils.isEmpty(upName) && !upName.equals(userProfileItemBean.getUsername())) {
                if (tvUserName != null) {
                    tvUserName.setText(upName);
                }
                userProfileItemBean.setUsername(upName);
                updateHistoryName(userId, upName);
            }
        }
        // isOpenProfile "1" means the profile is visible. Only then are location and age copied
        // and the share item considered; otherwise dealProfileHidden asks the IM service for the
        // block state.
        boolean islove = userProfileBean.getPrivacy().getIsOpenProfile().equals("1");
        if (blockTipLego != null){
            blockTipLego.setBlockState(userProfileBean.getStatus().getIsBlocked());
        }

        if (userProfileBean.getExtra_pictures() != null &&
                ViewUtils.getBoolean(R.bool.app_support_luxury_show)) {
            if (userProfileBean.getExtra_pictures().get("9") != null
                    && ((LinkedList<?>) userProfileBean.getExtra_pictures().get("9")).size() > 0) {
                hasLuxuryAlbum = true;
            }
        }
        // If the current user's own profile is not loaded yet, getSelfProfile fetches it and
        // settles the share item in its callback. Otherwise the decision is made now, and this
        // branch can only add the item, never remove it.
        if (App.getUser_2().getComplete_profile_info() == null) {
            getSelfProfile(userProfileBean);
        } else if (isHasActivePrivatePhoto(App.getUser_2().getComplete_profile_info().getPrivate_pictures()) &&
                islove) {
            addShareItem();
        }

        showOrHideEachOther();
        boolean isFriend = getResources().getBoolean(R.bool.is_friend);
        if (isFriend) {
            // friend_status 3 shows "friends" selected. Status 2 shows "add friend" unselected,
            // and addFriend treats 2 as a pending request to accept. Any other positive value
            // shows "requested". Zero or below keeps the unselected "add friend" default.
            boolean showFriend = false; // false is not selete, ture is selected
            int textForFriend = R.string.base_add_friend;
            if (userProfileBean.friend_status > 0) {
                if (userProfileBean.friend_status == 3) {
                    textForFriend = R.string.base_friends;
                    showFriend = true;
                } else if (userProfileBean.friend_status == 2) {
                    textForFriend = R.string.base_add_friend;
                    showFriend = false;
                } else {
                    showFriend = true;
                    textForFriend = R.string.base_friend_requested;
                }
            }
            setFiendsText(showFriend, textForFriend);
        } else {
            showFavorite();
        }
        showWink();
        if (islove) {
            this.userProfileItemBean.setCity(userProfileBean.getAccount().getCity());
            this.userProfileItemBean.setState(userProfileBean.getAccount().getState_name());
            // The country from the item bean wins; the account's country name fills it only when
            // it is empty.
            if (TextUtils.isEmpty(this.userProfileItemBean.getCountry())) {
                this.userProfileItemBean.setCountry(userProfileBean.getAccount().getCountry_name());
            }
            this.userProfileItemBean.setAge(userProfileBean.getAccount().getAge());
            String gender = userProfileBean.getAccount().getGender();
            this.userProfileItemBean.setGender(gender);
        } else {
            dealProfileHidden();
        }

        this.userProfileItemBean.setIsGuest(userProfileBean.getStatus().getIsGuest());
        this.userProfileItemBean.setIncome_verify(userProfileBean.getStatus().getIncome_verify());
        this.userProfileItemBean.setOnline(userProfileBean.getStatus().getOnline());
        initProfileInfo();
        if (mDetailLayout != null) {
            mDetailLayout.setUserProfileBean(userProfileBean);
        }
        if (mBasicLayout != null) {
            mBasicLayout.setUserProfileBean(userProfileBean);
        }
        if (mCommentsLayout != null) {
            mCommentsLayout.setUserProfileBean(userProfileBean);
        }
        // The blog entry shows only when the app enables blog items and has_blog is exactly 1.
        if (ViewUtils.getBoolean(R.bool.left_menu_has_blog_item)) {
            int has_blog_count = userProfileBean.getHas_blog();
            if (1 == has_blog_count) {
                lnViewPersonalBlog.setVisibility(VISIBLE);
            } else {
                lnViewPersonalBlog.setVisibility(GONE);
            }
        } else {
            lnViewPersonalBlog.setVisibility(GONE);
        }
    }

    /**
     * Pager layout assumed here: public pages first (one page when there are no public photos),
     * then luxury pages, then private pages. The name is matched against the text after the first
     * "_" of each option string, so those strings must contain "_".
     */
    public void switchAlbum(String name) {
        if (album != null) {
            if (name.equals(ViewUtils.getString(R.string.switch_Album_Options_public).split("_")[1])) {
                this.album.vpAlbum.setCurrentItem(0, true);
            } else if (name.equals(ViewUtils.getString(R.string.switch_Album_Options_private).split("_")[1])) {
                List<?> publicList = userProfileBean.getPictures();
                List<?> privateList = userProfileBean.getPrivate_pictures();
                // Key "9" in the extra pictures map holds the luxury album. A missing map counts
                // as no luxury album, as in getAlbumLuxuryLength.
                List<?> luxuryList = userProfileBean.getExtra_pictures() == null ? null
                        : (List<?>) userProfileBean.getExtra_pictures().get("9");
                int luxuryLength = 0;
                if (hasLuxuryAlbum) {
                    if (luxuryList != null) {
                        luxuryLength = luxuryList.size();
                    }
                }
                // With no public photos, no luxury photos and some private photos, private starts
                // at page 1, after the single empty public page.
                if (
                        (publicList == null || publicList.size() == 0)
                        &&
                                (luxuryLength == 0)
                                &&

                                (privateList != null && privateList.size() > 0)) {
                    this.album.vpAlbum.setCurrentItem(1, true);
                } else {
                    // Otherwise private starts after luxury plus public pages, with an empty
                    // public album counting as one page. Example: 3 public and 2 luxury give 5; 0
                    // public and 2 luxury give 3. With no private photos nothing moves.
                    if (privateList != null && privateList.size() > 0) {
                        int position = 0;
                        position += luxuryLength;
                        if (publicList != null && publicList.size() != 0)
                            position += publicList.size();
                        else
                            position += 1;
                        this.album.vpAlbum.setCurrentItem(position, true);
                    }
                }
            } else if (name.equals(ViewUtils.getString(R.string.switch_Album_Options_luxury).split("_")[1])) {
                // Luxury starts after the public pages: the public count, or 1 when there are
                // none. Example: 4 public photos give page 4.
                int position = 1;
                if (userProfileBean.getPictures() != null
                        && userProfileBean.getPictures().size() > 0) {
                    position = userProfileBean.getPictures().size();
                }
                this.album.vpAlbum.setCurrentItem(position, true);
            }
        }
    }

    /**
     * Wires the first child of the action_menu item's action view to a shorter sheet with
     * share/unshare, report and block/unblock only, without like entries or onDisableScroll. Here
     * the block choice reads the item bean's isBlocked instead of the status string, so both must
     * stay in step through updateBlockStatus.
     */
    public void onCreateOptionsMenu(Menu menu) {
        View menuView = MenuItemCompat.getActionView(menu.findItem(R.id.action_menu));
        ViewGroup viewGroup = (ViewGroup) menuView;
        View firstChild = viewGroup.getChildAt(0);
        firstChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                reportTypeList.clear();
                if ("0".equals(userProfileBean.getStatus().getIsBlocked())) {
                    if (userProfileBean.getStatus().getUser_can_access_my_private_ablum().equals("0")) {
                        if (hasShareItem) {
                            reportTypeList.add(ViewUtils.getString(R.string.share_private_photos));
                        }
                    } else {
                        reportTypeList.add(ViewUtils.getString(R.string.unshare_private_photos));
                    }
                }
                reportTypeList.add(ViewUtils.getString(R.string.profile_menu_report));
                reportTypeList.add(!userProfileItemBean.isBlocked() ? ViewUtils.getString(R.string.BLOCK_USER) : ViewUtils.getString(R.string.Unblock_user));
                ActionSheetDialog actionSheetDialog = new ActionSheetDialog(mContext)
                        .setCancelableOnTouchMenuOutside(true)
                        .setCancelButtonTitle(ViewUtils.getString(R.string.pub_cancel))
                        .setNeedTitle(false)
                        .addItems(reportTypeList.toArray(new String[]{}))
                        .setItemClickListener(new ActionSheetDialog.MenuItemClickListener() {
                            @Override
                            public void onItemClick(int itemPosition) {
                                if (!ViewUtils.isFastClick()) {
                                    String typeReport = reportTypeList.get(itemPosition);
                                    if (typeReport.equals(ViewUtils.getString(R.string.share_private_photos))
                                            || typeReport.equals(ViewUtils.getString(R.string.unshare_private_photos))) {
                                        shareOrUnsharePhoto();
                                    }
                                    if (typeReport.equals(ViewUtils.getString(R.string.profile_menu_report))) {
                                        if (Utils.isReportingConcern) {
                                            return;
                                        }
                                        openReport();
                                    }
                                    if (typeReport.equals(ViewUtils.getString(R.string.BLOCK_USER)) || typeReport.equals(ViewUtils.getString(R.string.Unblock_user))) {

                                        if (!userProfileItemBean.isBlocked()) {
                                            if (blockTipLego != null) {
                                                blockTipLego.blockUser(userProfileBean);
                                            }
                                        } else {
                                            if (blockTipLego != null) {
                                                blockTipLego.unBlock(userProfileBean);
                                            }
                                        }
                                    }
                                }
                            }
                        });
                actionSheetDialog.showMenu();
            }
        });
    }

    /**
     * Must run when the host goes away: it sets isFinished, cancels the stored calls, releases
     * ProfileBlockTip and the album, and unregisters from EventBus so this view gets no further
     * events. Calls not kept in fields, such as the friend requests, are not cancelled here.
     */
    public void onDestroy() {
        isFinished = true;
        if (sharePhotoCall != null) {
            sharePhotoCall.cancel();
        }
        if (unsharePhotoCall != null) {
            unsharePhotoCall.cancel();
        }
        if (delFavoriteCall != null) {
            delFavoriteCall.cancel();
        }
        if (imUserInfoCall != null) {
            imUserInfoCall.cancel();
        }
        if (selfProfileCall != null) {
            selfProfileCall.cancel();
        }
        if (addFavoriteCall != null) {
            addFavoriteCall.cancel();
        }
        if (lessLikeCall != null) {
            lessLikeCall.cancel();
        }
        if (likeCall != null) {
            likeCall.cancel();
        }
        if (unLikeCall != null) {
            unLikeCall.cancel();
        }
        if (blockTipLego != null) {
            blockTipLego.onDestroy();
        }
        if (album != null) {
            album.OnDestroy();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Returns 1 for no public photos, matching the single empty public page that switchAlbum
     * counts.
     */
    public int getAlbumPublicLength() {
        if (userProfileBean != null &&
                userProfileBean.getPictures() != null && userProfileBean.getPictures().size() != 0) {
            return userProfileBean.getPictures().size();
        }
        return 1;
    }

    /**
     * Counts key "9" regardless of app_support_luxury_show or hasLuxuryAlbum, with the same
     * LinkedList cast as above.
     */
    public int getAlbumLuxuryLength() {
        if (userProfileBean != null && userProfileBean.getExtra_pictures() != null
                && userProfileBean.getExtra_pictures().get("9") != null) {
            return ((LinkedList<?>) userProfileBean.getExtra_pictures().get("9")).size();
        }
        return 0;
    }

    public AllAlbum getAlbum() {
        return album;
    }

    /**
     * Forwards touches to the comments section together with the focused view; mCommentsLayout is
     * only set after initView.
     */
    public void dispatchTouchEvent(MotionEvent ev,View currentFocusView) {
        mCommentsLayout.dispatchTouchEvent(ev,currentFocusView);
    }

    /**
     * Called only from the full constructor. It inflates the header without a parent, binds the
     * annotated fields to it, and keeps it as headerView. It then registers on EventBus, which
     * onDestroy undoes.
     */
    private void initView() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layoutParams);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.userprofile_header, null, false);
        MasonViewUtils.getInstance(getContext()).inject(this, v);
        this.headerView = v;
        final android.view.ViewGroup.LayoutParams layoutParamsLin = v.findViewById(R.id.lnlAlbum).getLayoutParams();
        // The album area's height is set to the screen width in pixels; the params object is
        // changed in place, so no setLayoutParams call is needed.
        layoutParamsLin.height = ScreenUtils.getScreenWidth(mContext);

        stickyView = v.findViewWithTag("sticky");

        // Swaps the chat icon on press and back on release or cancel; returning false lets the
        // click still reach onClick.
        ivMessage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    chatImageView.setImageResource(R.drawable.user_profile_chat_profile_selected);
                    chatImageView.setColorFilter(ViewUtils.getColor(R.color.white), PorterDuff.Mode.SRC_IN);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    chatImageView.setImageResource(R.drawable.user_profile_chat_profile);
                }
                return false;
            }
        });
        // The cast requires the activity passed to the constructor to be a ToolbarActivity.
        mCommentsLayout.setActivity((ToolbarActivity) mActivity);
        EventUtils.registerEventBus(this);
    }

    /**
     * Needs both beans: it returns early only for a missing item bean, but reads userProfileBean's
     * status and verify status directly, so it must run after showUserInfo stores the bean.
     */
    private void initProfileInfo() {
        if (userProfileItemBean == null) {
            return;
        }
        tvUserName.setText(userProfileItemBean.getUsername());
        layoutUserGold.setVisibility(userProfileItemBean.isGolden() ? VISIBLE : GONE);
        showUserRegion();
        if (userProfileItemBean.getOnline() != null) {
            // A null online value leaves the indicator as it was; otherwise it shows only for "1".
            tvOnline.setVisibility("1".equals(userProfileItemBean.getOnline()) ? VISIBLE : GONE);
        }

        // Either source marking the member blocked adds the block tip; the null-parent check keeps
        // it from being added twice.
        if (!"0".equals(userProfileBean.getStatus().getIsBlocked()) || userProfileItemBean.isBlocked()) {
            if (blockTipLego != null && blockTipLego.getBlockTip() != null && blockTipLego.getBlockTip().getParent() == null) {
                blockTipLego.addBlockTip();
            }
        }

        // Photo verification needs photo_verify "1"; income verification also needs income_verify
        // "1" and the app_is_mm resource to be true.
        showVerify(
                ("1".equals(userProfileBean.getVerify_status().getPhoto_verify())),
                ("1".equals(userProfileItemBean.getIncome_verify()) &&
                        App.getInstance().getResources().getBoolean(R.bool.app_is_mm)));

        showQuestion();
    }

    /**
     * Renames only the first history entry with this id. The store is rewritten and
     * UserProfileUpdateEvent posted only when a match was found, so an unseen member causes no
     * write.
     */
    private void updateHistoryName(String uid, String name) {
        //update search history
        List<UserProfileItemBean> historyList = SearchHistoryStore.fetch(mContext);
        boolean updateExitFlag = false;
        for (int i = 0; i < historyList.size(); i++) {
            if (historyList.get(i).getUsr_id().equals(uid)) {
                historyList.get(i).setUsername(name);
                updateExitFlag = true;
                break;
            }
        }
        if (updateExitFlag) {
            SearchHistoryStore.store(mContext, historyList);
            UserProfileUpdateEvent updateEvent = new UserProfileUpdateEvent(uid, name);
            EventUtils.post(updateEvent);
        }
    }

    /**
     * Joins age, gender and relationship, then a middle dot and the address. Example: age "28",
     * gender mapped to G and relationship mapped to R give "28, G, R · " followed by the address.
     * The relationship is left out when gender is empty or the mapped value is empty or "-". With
     * neither age nor gender the text starts with " · ".
     */
    private void showUserRegion() {
        StringBuffer sbf = new StringBuffer();
        String age = userProfileItemBean.getAge();
        if (!TextUtils.isEmpty(age)) {
            sbf.append(userProfileItemBean.getAge()
                    + ", ");
        }
        String gender = userProfileItemBean.getGender();
        if (!TextUtils.isEmpty(gender)) {
            String gs = mMustacheManager.getGender().getSourceData(gender, "");
            sbf.append(gs);
        }
        UserProfileAboutBean bean = userProfileBean.getAbout();
        String d = mMustacheManager.getRelationshipStatus().getData(bean.getRelationship_status(), "");
        if (!TextUtils.isEmpty(d) && !"-".equals(d)) {
            sbf.append(TextUtils.isEmpty(gender) ? "" : ", " + d);
        }
        sbf.append(" \u00b7 ");
        sbf.append(StringUtils.getAddressString(
                userProfileItemBean.getCountry(), userProfileItemBean.getState(),
                userProfileItemBean.getCity()));
        tvUserRegion.setText(sbf);
    }

    /**
     * Each flag either restyles its row as verified or hides it; the container is hidden only when
     * both are false. Nothing here sets anything back to VISIBLE.
     */
    private void showVerify(boolean showVerifiedPhoto, boolean showVerifiedMoney) {
        if (showVerifiedMoney) {
            showVerifiedMoney();
        } else {
            layoutVerifyMoney.setVisibility(GONE);
        }
        if (showVerifiedPhoto) {
            showVerifiedPhoto();
        } else {
            layoutVerifyPhoto.setVisibility(GONE);
        }
        if (!showVerifiedMoney && !showVerifiedPhoto) {
            layoutProfileVerify.setVisibility(GONE);
        }
    }

    private void showVerifiedPhoto() {
        ivVerifyPhoto.setImageResource(R.drawable.verified_photo);
        tvVerifyPhotoTitle.setTextColor(ContextCompat.getColor(mContext, R.color.theme_primary_text_color));
        tvVerifyPhotoActionWord.setText(R.string.verified);
        tvVerifyPhotoActionWord.setTextColor(ContextCompat.getColor(mContext, R.color.theme_third_text_color));
    }

    private void showVerifiedMoney() {
        ivVerifyMoney.setImageResource(R.drawable.verified_money);
        tvVerifyMoneyTitle.setText(R.string.certified);
        tvVerifyMoneyTitle.setTextColor(ContextCompat.getColor(mContext, R.color.theme_primary_text_color));
        tvVerifyTM.setTextColor(ContextCompat.getColor(mContext, R.color.text_tm));
        tvVerifyMoneyActionWord.setText(R.string.verified);
        tvVerifyMoneyActionWord.setTextColor(ContextCompat.getColor(mContext, R.color.theme_third_text_color));
    }

    /**
     * The question block shows only when a question with an id and a selected answer exists. The
     * answer text comes from the first answer whose id matches. The count text is set only when
     * the count is non-empty and not "0"; otherwise the layout's text stays.
     */
    private void showQuestion() {
        QuestionResBean question = userProfileBean.question;
        if (question == null
                || TextUtils.isEmpty(question.question_id)
                || TextUtils.isEmpty(question.selectedAnswerId)) {
            lnlQuestions.setVisibility(GONE);
            return;
        }
        lnlQuestions.setVisibility(VISIBLE);
        tvQuestion.setText(question.question);
        for (AnswersBean bean : question.answers) {
            if (bean.answer_id.equals(question.selectedAnswerId)) {
                tvAnswer.setText(bean.text);
                break;
            }
        }
        if (!TextUtils.isEmpty(userProfileBean.getAnswer_question_cnt())
                && !"0".equals(userProfileBean.getAnswer_question_cnt())
                && mContext != null) {
            String str = String.format(ViewUtils.getString(R.string.user_answers), userProfileBean.getAnswer_question_cnt());
            textViewAnswerCount.setText(str);
        }
    }

    /**
     * Fetches and caches the current user's own profile in App, then posts UserGoldServiceEvent
     * with isGold true when that user's isGuest is "0". The share item is added only if the user
     * has an active private photo and the viewed profile is open; otherwise it is removed. Errors
     * leave everything unchanged.
     */
    private void getSelfProfile(final UserProfileBean other) {
        selfProfileCall = RestClient.getUserProfile(App.getUser_2().getUsr_id());
        selfProfileCall.enqueue(new CustomCallBack<UserProfileBean>() {

            @Override
            public void onSuccess(Call<UserProfileBean> call, final UserProfileBean userProfile) {
                App.getUser_2().setComplete_profile_info(userProfile);
                UserGoldServiceEvent event = new UserGoldServiceEvent();
                event.isGold = "0".equals(userProfile.getStatus().getIsGuest());
                EventUtils.post(event);
                if (isHasActivePrivatePhoto(App.getUser_2().getComplete_profile_info().getPrivate_pictures())
                        &&
                        other.getPrivacy().getIsOpenProfile().equals("1")) {
                    addShareItem();
                } else {
                    removeShareItem();
                }
            }

            @Override
            public void onError(BaseBean error) {
            }
        });

    }

    /**
     * True when at least one private photo is active (active == 1). A null list counts as none.
     */
    private boolean isHasActivePrivatePhoto(LinkedList<PictureBean> privatePhotoList) {
        boolean flag = false;
        if (privatePhotoList == null) {
            return false;
        }
        for (int i = 0; i < privatePhotoList.size(); i++) {
            if (privatePhotoList.get(i).getActive() == 1) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Only sets the flag; the action sheets read it the next time they are built.
     */
    private void addShareItem() {
        if (!hasShareItem) {
            hasShareItem = true;
        }
    }

    /**
     * Does nothing until a bean with a status exists. The host is notified before the views
     * change. A favorited member also loses an attached block tip.
     */
    private void showFavorite() {
        if (userProfileBean == null || userProfileBean.getStatus() == null) {
            return;
        }
        boolean isFavFlag = false;
        if (!TextUtils.isEmpty(userProfileBean.getStatus().getIsFavorite())) {
            isFavFlag = userProfileBean.getStatus().getIsFavorite().equals("1");
        }
        if (userProfileHeaderListener != null) {
            userProfileHeaderListener.updateFavorite(isFavFlag);
        }
        if (isFavFlag) {
            ivFavorite.setImageResource(R.drawable.user_profile_favorite_profile_selected);
            ivFavorite.setSelected(true);
            textFavorite.setTextColor(ContextCompat.getColor(mContext, R.color.main_tab_text_color_selected));
            textFavorite.setText(ViewUtils.getString(R.string.Faved));

            if (blockTipLego != null && blockTipLego.getBlockTip() != null) {
                final ViewGroup vg = (ViewGroup) blockTipLego.getBlockTip().getParent();
                if (vg != null) {
                    blockTipLego.removeBlockTip();
                }
            }

        } else {
            ivFavorite.setImageResource(R.drawable.user_profile_favorite_normal);
            ivFavorite.setSelected(false);
            textFavorite.setTextColor(ContextCompat.getColor(mContext, R.color.theme_primary_text_color));
            textFavorite.setText(R.string.Fave);
        }
    }

    /**
     * Mutual like takes precedence over "likes me"; with neither, the badge is hidden.
     */
    private void showOrHideEachOther() {
        boolean mutually_like = "1".equals(userProfileBean.getStatus().getMutually_like());
        boolean like_me = "1".equals(userProfileBean.getStatus().getLike_me());
        if (mutually_like || like_me) {
            ll_each_other.setVisibility(VISIBLE);
            if (mutually_like) {
                iv_each_other.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.you_like_each_other));
                tv_each_other.setText(R.string.Each_other);
            } else {
                iv_each_other.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.they_like_you));
                tv_each_other.setText(R.string.they_like_you);
            }
        } else {
            ll_each_other.setVisibility(GONE);
        }
    }

    /**
     * A null or empty isWinked counts as not winked. The status object itself is not null-checked,
     * so the bean must carry one.
     */
    private void showWink() {
        boolean isWinkedFlag = false;
        if (userProfileBean != null
                && userProfileBean.getStatus().getIsWinked() != null) {
            String winkStr = userProfileBean.getStatus().getIsWinked();
            if (!TextUtils.isEmpty(winkStr)) {

                isWinkedFlag = winkStr.equals("1");
            }
        }

        if (userProfileHeaderListener != null) {
            userProfileHeaderListener.updateWink(isWinkedFlag);
        }
        if (isWinkedFlag) {
            ivWink.setImageResource(R.drawable.user_profile_wink_profile_selected);
            ivWink.setSelected(true);
            winkTextView.setTextColor(ContextCompat.getColor(mContext, R.color.main_tab_text_color_selected));
            winkTextView.setText(ViewUtils.getString(R.string.Winked));
        } else {
            ivWink.setImageResource(R.drawable.user_profile_wink_normal);
            ivWink.setSelected(false);
            winkTextView.setTextColor(ContextCompat.getColor(mContext, R.color.theme_primary_text_color));
            winkTextView.setText(ViewUtils.getString(R.string.say_hi_wink));
        }
    }

    /**
     * Used for hidden profiles, where the status may not show the block: block_by_me "1" marks the
     * tip blocked and any other value unblocked. Responses after onDestroy are dropped.
     */
    private void dealProfileHidden() {
        imUserInfoCall = RestClient.getIMUserInfo(userId);
        imUserInfoCall.enqueue(new CustomCallBack<UserInfoXMPPBean>() {
            @Override
            public void onSuccess(Call<UserInfoXMPPBean> call, UserInfoXMPPBean userBean) {
                if (mContext == null || isFinished) {
                    return;
                }
                if (userBean.getBlock_by_me().equals("1")) {
                    if (blockTipLego != null) {
                        blockTipLego.setBlockState("1");
                    }
                } else {
                    if (blockTipLego != null) {
                        blockTipLego.setBlockState("0");
                    }
                }
            }

            @Override
            public void onError(BaseBean error) {
            }
        });
    }

    private void removeShareItem() {
        hasShareItem = false;
    }

    /**
     * The runnable may be null, as it is for the plain "unhide to use this feature" prompts.
     */
    private void showOpenProfile(String msg, @Nullable Runnable shareLockedPhotoRunnable) {
        CustomAlertDialogUtil.getOpenProfileDialog(mContext, shareLockedPhotoRunnable).setMsg(msg).show();
    }

    /**
     * Revokes the member's access to the private album. Success sets access to "0", shows a toast
     * and posts RefuseApproveEvent(0); a server error is silent and a network failure shows the
     * offline tip.
     */
    private void unSharePrivatePhoto() {
        unsharePhotoCall = RestClient.approvePrivateAlbumRequest(userId);
        unsharePhotoCall.enqueue(new CustomCallBack<ResultBean>() {
            @Override
            public void onSuccess(Call<ResultBean> call, ResultBean response) {
                ToastUtils.textToast(R.string.toast_stopped_sharing_private_photos);
                userProfileBean.getStatus().setUser_can_access_my_private_ablum("0");
                EventUtils.post(new RefuseApproveEvent(0));
            }

            @Override
            public void onError(BaseBean error) {
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                super.onFailure(call, t);
                showNoNetworkTip();
            }
        });
    }

    /**
     * Grants access to the private album. Success sets access to "1", posts RefuseApproveEvent(1)
     * and, when a MessageManager exists, sends the member a chat message naming them.
     */
    private void sharePrivatePhoto() {
        sharePhotoCall = RestClient.openPrivateAlbumToUser(userId);
        sharePhotoCall.enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean response) {
                ToastUtils.textToast(R.string.toast_shared_private_photos_successfully);
                userProfileBean.getStatus().setUser_can_access_my_private_ablum("1");
                EventUtils.post(new RefuseApproveEvent(1));
                MessageManager messageManager = Utils.getMessageManager();
                if (messageManager != null) {
                    messageManager.sendShareMessage(userProfileItemBean,
                            ViewUtils.getString(R.string.private_photos_access_message_body, userProfileItemBean.getUsername()));
                }
            }

            @Override
            public void onError(BaseBean error) {
            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
                super.onFailure(call, t);
                showNoNetworkTip();
            }
        });
    }

    /**
     * Checks run in order: own profile hidden from all, then favorites-only without favoriting,
     * then already winked (a toast), then blocked (the unblock dialog). Only when all pass does
     * doWink run. A null bean does nothing.
     */
    public void wink() {
        if (userProfileBean != null) {
            if (LockSharedpreferences.getHideToAll(mContext)) {
                showOpenProfile(ViewUtils.getString(R.string.unhidden_profile_use_feature), null);
            } else if (LockSharedpreferences.getShowtofavoriteonly(mContext) && !userProfileBean.getStatus().getIsFavorite().equals("1")) {
                showOpenProfile(ViewUtils.getString(R.string.unhidden_profile_use_feature), null);
            } else {
                if (userProfileBean.getStatus().getIsWinked().equals("1")) {
                    ToastUtils.textToast(mContext, R.string.Wink_once_a_week);
                    return;
                } else if (userProfileBean.getStatus().getIsBlocked().equals("1")) {
                    if (blockTipLego != null) {
                        blockTipLego.showUnblockDialog(userProfileBean);
                    }
                    return;
                } else {
                    doWink();
                }
            }
        }
    }

    /**
     * Without cached wink messages it loads them and returns; loadWinkMessages calls back here
     * once the list is non-empty. Success marks the status winked, redraws and posts wink state 1.
     * Error code 97 and network errors reset to not winked and redraw; 97 also offers the
     * open-profile dialog with a retry. Code 99 resets and toasts the server message. Other error
     * codes change nothing.
     */
    public void doWink() {
        App app = App.getInstance();
        if (app.winkMessageList == null || app.winkMessageList.size() <= 0) {
            loadWinkMessages();
            return;
        }
        mWinkPopWindow = new WinkPopWindow(mContext, app.winkMessageList,
                userProfileBean, new WinkCallback() {

            @Override
            public void onSuccess() {
                userProfileBean.getStatus().setIsWinked("1");
                showWink();
                postWinkEvent(1);
            }

            @Override
            public void onError(BaseBean error) {
                if (mContext == null || isFinished) return;
                if (error.getErrcode().equals("97")) {
                    userProfileBean.getStatus().setIsWinked("0");
                    showOpenProfile(mContext.getString(R.string.open_profile_to_use_feature), new Runnable() {
                        @Override
                        public void run() {
                            doWink();
                        }
                    });
                    showWink();
                    postWinkEvent(0);
                } else if (error.getErrcode().equals("99")) {

                    userProfileBean.getStatus().setIsWinked("0");
                    showWink();
                    postWinkEvent(0);
                    ToastUtils.textToast(App.getInstance(), error.getErrmsg(), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onNetworkError() {
                if (mContext == null || isFinished) return;
                userProfileBean.getStatus().setIsWinked("0");
                showWink();
                postWinkEvent(0);
                showNoNetworkTip();
            }
        });
        // Falls back to the status's photo_verify, turned into a string by concatenation, when the
        // item bean has none.
        String photoVerified = userProfileItemBean.getPhoto_verify();
        if (TextUtils.isEmpty(photoVerified) && userProfileBean.getStatus() != null) {
            photoVerified = "" + userProfileBean.getStatus().photo_verify;
        }
        if (!TextUtils.isEmpty(photoVerified)) {
            mWinkPopWindow.setPhotoVerified(photoVerified);
        }
        mWinkPopWindow.showAtLocation(headerView, Gravity.CENTER, 0, 0);
    }

    /**
     * Nothing else loads the preset wink messages: fetch them once, then open the picker.
     */
    private void loadWinkMessages() {
        HttpApiClient.getWinkMessageList().enqueue(new CustomCallBack<HttpWinkResBean>() {
            @Override
            public void onSuccess(Call<HttpWinkResBean> call, HttpWinkResBean response) {
                // An empty or missing list stops here without calling doWink, so the load and
                // doWink cannot loop.
                if (isFinished || response.getRes() == null || response.getRes().isEmpty()) return;
                App.getInstance().winkMessageList = response.getRes();
                doWink();
            }

            @Override
            public void onError(BaseBean error) {
            }
        });
    }

    /**
     * Tells other screens the wink state for this member: 1 after success, 0 after a reset.
     */
    private void postWinkEvent(int winkState) {
        UserWinkEvent uwe = new UserWinkEvent();
        uwe.userId = userProfileItemBean.getUsr_id();
        uwe.winkState = winkState;
        EventBus.getDefault().post(uwe);
    }

    /**
     * friend_status 2 accepts the pending request. Status 0 sends a new request unless blocked
     * (unblock dialog) or hidden from all (open-profile dialog). Both favorites-only branches send
     * the request. Other statuses do nothing.
     */
    public void addFriend() {
        if (userProfileBean == null) {
            return;
        }
        if (userProfileBean.friend_status == 2) {

            Call<BaseBean> call = HttpApiClient.acceptFriendRequest(userProfileItemBean.getUsr_id());
            call.enqueue(new CustomCallBack() {
                @Override
                public void onSuccess(Call call, BaseBean response) {
                    // Only result 1 counts as accepted; other results and failures leave the
                    // button as it was.
                    if (response.result == 1) {
                        setFiendsText(true, R.string.base_friends);
                        EventUtils.post(new FriendAddedNotice());
                    }
                }

                @Override
                public void onError(BaseBean error) {
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                }
            });
        } else if (userProfileBean.friend_status == 0) {
            if (userProfileBean.getStatus().getIsBlocked().equals("1")) {
                if (blockTipLego != null) {
                    blockTipLego.showUnblockDialog(userProfileBean);
                }
                return;
            }
            if (LockSharedpreferences.getHideToAll(mContext)) {
                showOpenProfile(mContext.getString(R.string.unhidden_profile_use_feature), null);
            } else if (LockSharedpreferences.getShowtofavoriteonly(mContext)) {
                requestAddFriend();
            } else {
                requestAddFriend();
            }
        }
    }

    public void showUnblockDialog() {
        if (blockTipLego != null) {
            blockTipLego.showUnblockDialog(userProfileBean);
        }
    }

    /**
     * A success with result 1 switches the button to "requested"; errors and failures are silent.
     */
    private void requestAddFriend() {
        Call<BaseBean> call = HttpApiClient.addFriend(userProfileItemBean.getUsr_id());
        call.enqueue(new CustomCallBack() {
            @Override
            public void onSuccess(Call call, BaseBean response) {
                if (response.result == 1) {
                    setFiendsText(true, R.string.base_friend_requested);
                }
            }

            @Override
            public void onError(BaseBean error) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });
    }

    /**
     * Uses the same icon and label views as favorite mode, reporting the state to the host first.
     */
    private void setFiendsText(boolean showFriend, int text) {
        if (userProfileHeaderListener != null) {
            userProfileHeaderListener.updateFriend(showFriend, text);
        }
        if (showFriend) {
            ivFavorite.setImageResource(R.drawable.addfriend_clicked);
            ivFavorite.setSelected(true);
            textFavorite.setTextColor(ContextCompat.getColor(mContext, R.color.main_tab_text_color_selected));
            textFavorite.setText(text);
        } else {
            ivFavorite.setImageResource(R.drawable.addfriend);
            ivFavorite.setSelected(false);
            textFavorite.setTextColor(ContextCompat.getColor(mContext, R.color.theme_primary_text_color));
            textFavorite.setText(text);
        }
    }

    /**
     * Sends a like through meetAction with an empty second argument. Success sets like "1". If the
     * member already likes back, mutually_like becomes "1", a match dialog opens and
     * LetsMeetMatchEvent is posted. Error 401 opens the photo upload dialog, centered and without
     * a description step.
     */
    private void userLike() {
        likeCall = HttpApiClient.meetAction(userId, "");
        likeCall.enqueue(new CustomCallBack() {
            @Override
            public void onSuccess(Call call, BaseBean response) {
                userProfileBean.getStatus().setLike("1");
                if ("1".equals(userProfileBean.getStatus().getLike_me())) {
                    userProfileBean.getStatus().setMutually_like("1");
                    mMatchDialog = new LetsMeetMatchDialog(mContext, userProfileItemBean, true);
                    mMatchDialog.show();
                    mMatchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mMatchDialog = null;
                        }
                    });
                    EventBus.getDefault().post(new LetsMeetMatchEvent(userId));
                }
                showOrHideEachOther();
                UserLikeEvent event = new UserLikeEvent(userProfileBean.getAccount().getUsr_id(),true);
                EventUtils.post(event);
            }

            @Override
            public void onError(BaseBean error) {
                if ("401".equals(error.getErrcode())) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("ImageSelectorCallFrom", 2);
                    bundle.putBoolean("UploadPhotoWithoutDesc", true);
                    bundle.putBoolean("needshowcenter", true);
                    UploadPhotoUtil.showUploadPhotoDialog(mContext, bundle);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                showNoNetworkTip();
            }
        });
    }

    /**
     * Success sets like "0" and posts LetMeetRemoveEvent for this member. When that event carries
     * this userId, matchStatusChanged below also clears mutually_like and redraws the badge. Error
     * 401 opens the same upload dialog as userLike.
     */
    private void userUnLike() {
        unLikeCall = HttpApiClient.unLike(userId);
        unLikeCall.enqueue(new CustomCallBack() {
            @Override
            public void onSuccess(Call call, BaseBean response) {
                userProfileBean.getStatus().setLike("0");
                LetMeetRemoveEvent event = new LetMeetRemoveEvent(userId);
                EventUtils.post(event);
            }

            @Override
            public void onError(BaseBean error) {
                if ("401".equals(error.getErrcode())) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("ImageSelectorCallFrom", 2);
                    bundle.putBoolean("UploadPhotoWithoutDesc", true);
                    bundle.putBoolean("needshowcenter", true);
                    UploadPhotoUtil.showUploadPhotoDialog(mContext, bundle);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                showNoNetworkTip();
            }
        });
    }

    /**
     * Marks the member "less like" locally once the server accepts; errors are silent and failures
     * show the offline tip.
     */
    private void userLessLike() {
        lessLikeCall = HttpApiClient.userLessLike(userId);
        lessLikeCall.enqueue(new CustomCallBack() {
            @Override
            public void onSuccess(Call call, BaseBean response) {
                userProfileBean.getStatus().setLess_like("1");
            }

            @Override
            public void onError(BaseBean error) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                showNoNetworkTip();
            }
        });
    }

    /**
     * A favorited member gets a confirmation dialog before removal. Otherwise a blocked member
     * gets the unblock dialog, a profile hidden from all gets the open-profile dialog, and every
     * other case adds the favorite, since both favorites-only branches do the same.
     */
    public void addDelFavorite() {
        if (userProfileBean == null) {
            return;
        }
        if (userProfileBean.getStatus().getIsFavorite().equals("1")) {
            final CustomAlertDialog confirmDialog = new CustomAlertDialog(mContext);
            confirmDialog.builder()
                    .setMsg("Remove " + userProfileItemBean.getUsername() + " from favorites?")
                    .setPositiveButton("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                            delFavorite();
                        }
                    })
                    .setNegativeButton("Cancel", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    })
                    .show();

        } else {
            if (userProfileBean.getStatus().getIsBlocked().equals("1")) {
                if (blockTipLego != null) {
                    blockTipLego.showUnblockDialog(userProfileBean);
                }
                return;
            }
            if (LockSharedpreferences.getHideToAll(mContext)) {
                showOpenProfile(mContext.getString(R.string.unhidden_profile_use_feature), null);
            } else if (LockSharedpreferences.getShowtofavoriteonly(mContext)) {
                addFavorite();
            } else {
                addFavorite();
            }
        }
    }

    /**
     * Re-checks the favorite flag, so calls while not favorited do nothing; updateBlockStatus
     * relies on this when it calls delFavorite on every block. Success clears both beans, posts
     * FavoriteEvent, and redraws unless in friend mode.
     */
    private void delFavorite() {
        if (userProfileBean == null) {
            return;
        }
        if ("1".equals(userProfileBean.getStatus().getIsFavorite())) {
            delFavoriteCall = RestClient.removeFavor(userProfileItemBean.getUsr_id());
            delFavoriteCall.enqueue(new CustomCallBack<BaseBean>() {

                @Override
                public void onSuccess(Call<BaseBean> call, BaseBean response) {
                    if (mContext == null || isFinished) return;
                    if (userProfileBean != null) {
                        userProfileBean.getStatus().setIsFavorite("0");
                    }
                    userProfileItemBean.setIsUnFavorited();
                    FavoriteEvent fe = new FavoriteEvent(userProfileItemBean);
                    fe.itemBean = userProfileItemBean;
                    EventBus.getDefault().post(fe);
                    if (!ViewUtils.getBoolean(R.bool.is_friend)) {
                        showFavorite();
                    }
                }

                @Override
                public void onFailure(Call<BaseBean> call, Throwable t) {
                    super.onFailure(call, t);
                    showNoNetworkTip();
                }

                @Override
                public void onFinish(Call<BaseBean> call) {
                    super.onFinish(call);
                }

                @Override
                public void onError(BaseBean error) {

                    if (mContext == null || isFinished) return;
                    if (!ViewUtils.getBoolean(R.bool.is_friend)) {
                        showFavorite();
                    }
                }
            });
        }
    }

    /**
     * Success sets both beans to favorited, posts FavoriteEvent and redraws. On failure or error
     * the button is redrawn from the unchanged status, so it keeps showing the earlier state.
     * Failure adds the offline tip and error adds a toast.
     */
    private void addFavorite() {
        addFavoriteCall = RestClient.addFavor(userProfileItemBean.getUsr_id());
        addFavoriteCall.enqueue(new CustomCallBack<BaseBean>() {

            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean response) {
                if (mContext == null || isFinished) return;
                userProfileBean.getStatus().setIsFavorite("1");
                userProfileItemBean.setIsFavorited();
                FavoriteEvent fe = new FavoriteEvent(userProfileItemBean);
                fe.itemBean = userProfileItemBean;
                EventBus.getDefault().post(fe);
                showFavorite();
            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
                super.onFailure(call, t);
                showFavorite();
                showNoNetworkTip();
            }


            @Override
            public void onFinish(Call<BaseBean> call) {
                super.onFinish(call);
            }

            @Override
            public void onError(BaseBean error) {

                if (mContext == null || isFinished) return;
                showFavorite();
                ToastUtils.textToast(mContext, R.string.network_failed_title);
            }
        });
    }

    /**
     * Casts mContext to ToolbarActivity and drops the popup under its toolbar; after onDestroy it
     * does nothing.
     */
    private void showNoNetworkTip() {
        if (isFinished) {
            return;
        }
        ToolbarActivity activity = (ToolbarActivity) mContext;
        SnackTopPopup popup = new SnackTopPopup(activity, ViewUtils.getString(R.string.network_offline));
        popup.showAsDropDown(activity.getToolBar());
    }

    /**
     * Blocking clears the share item, removes any favorite, resets a friend state and marks both
     * beans blocked, and revokes private-album access if it was granted. Unblocking restores the
     * share item when the user has an active private photo and marks both beans unblocked. The
     * host hears the new state last.
     */
    private void updateBlockStatus(boolean isBlocked) {
        if (isBlocked) {
            removeShareItem();
            delFavorite();
            changeFriendRequestStatus(isBlocked);
            if (userProfileBean != null) {
                userProfileBean.getStatus().setIsBlocked("1");
            }
            if (userProfileBean != null && userProfileBean.getStatus().getUser_can_access_my_private_ablum().equals("1")) {
                unSharePrivatePhoto();
            }
            userProfileItemBean.setBlocked(true);
        } else {
            if (App.getUser_2().getComplete_profile_info() != null
                    && isHasActivePrivatePhoto(App.getUser_2().getComplete_profile_info().getPrivate_pictures())) {
                addShareItem();
            }
            if (userProfileBean != null) {
                userProfileBean.getStatus().setIsBlocked("0");
            }
            userProfileItemBean.setBlocked(false);
        }
        if (userProfileHeaderListener != null) {
            userProfileHeaderListener.updateUserBlockStatus(isBlocked);
        }
    }

    /**
     * Only in friend mode: resets friend_status to 0 and the button to "add friend" locally,
     * without a request.
     */
    private void changeFriendRequestStatus(boolean isBlocked) {
        boolean isFriend = getResources().getBoolean(R.bool.is_friend);
        if (isBlocked && isFriend) {
            userProfileBean.friend_status = 0;
            setFiendsText(false, R.string.base_add_friend);
        }
    }

    @Subscribe
    public void ReportImageBlockUser(ReportImageBlockUserEvent event) {

    }

    /**
     * Another screen posts this to add or remove the favorite here. addFavorite runs without the
     * hidden-profile and block checks that addDelFavorite applies.
     */
    @Subscribe
    public void userProfileDetailFave(UserProfileDetailFaveEvent event) {
        if (event.isFave) {
            addFavorite();
        } else {
            delFavorite();
        }
    }

    /**
     * Acts only on events for the member shown: it clears like and mutually_like and redraws the
     * badge. userProfileBean must already be set when such an event arrives.
     */
    @Subscribe
    public void matchStatusChanged(LetMeetRemoveEvent event) {
        if (event != null && !TextUtils.isEmpty(event.user_id) && event.user_id.equals(userId)) {
            userProfileBean.getStatus().setLike("0");
            userProfileBean.getStatus().setMutually_like("0");
            showOrHideEachOther();
        }
    }


}
