/*
 * Builds the pages of another user's profile album in a ViewPager and handles requests to see
 * hidden or private photos. createView attaches the layout, counts public, luxury and private
 * photos, then calls initParams. initParams fills the inherited listView with pages in this order:
 * an optional placeholder, the photo pages or a request-access page, then an optional upgrade
 * page. It then wires the adapter and the page counter. Request buttons check the viewer's own
 * hide settings and block status before calling RestClient, and update the button text from the
 * callbacks. EventBus is registered in createView and unregistered in OnDestroy.
 */
package com.norrovel.dating.basic.profile.album;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.am.utility.cache.ACache;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.profile.adapter.UserProfileAlbumWithPrivateViewPagerAdapter;
import com.norrovel.dating.basic.profile.dialog.ProfileGalleryDialog;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.event.ProfileRequestPrivateAlbumEvent;
import com.norrovel.dating.lib.event.RequestPrivatePhotoEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;
import com.norrovel.dating.lib.sharedpreference.LockSharedpreferences;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.BitmapUtil;
import com.norrovel.dating.lib.utils.CacheUtils;
import com.norrovel.dating.lib.utils.CustomAlertDialogUtil;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.Utils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.view.ThemeImageView;
import com.norrovel.dating.lib.view.frescoView.LoadingDraweeView;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * Profile album with public, luxury and private photos in one pager; state comes from the
 * inherited userProfileBean, userProfileItemBean, listView and listPictures.
 */
public class AllAlbum extends BaseAlbum {
    private Button btnRequestAccess;
    private ThemeImageView imageViewAlbumLockIcon;
    private TextView tvError;
    /**
     * True only when the profile status field for approved private-album access is exactly "1"; it
     * is set in initPictureViews and decides whether private photos become pages.
     */
    private boolean isApproved = false;
    //未隐藏相册前照片数量
    private int publicPhotoNum = 0;
    /**
     * Per-type counts are reset to zero in createView before they are recounted, so a rebuilt view
     * never keeps an earlier profile's numbers.
     */
    private int privatePhotoNum = 0;
    private int luxuryPhotoNum = 0;
    private UserProfileAlbumWithPrivateViewPagerAdapter mUserProfileAlbumWithPrivateViewPagerAdapter;
    protected GridView gvContent;
    /**
     * Position of the last selected pager page, written by PageChangeListener.
     */
    private int index = 0;
    private TextView mSwipeTv;
    private View mSwipeLayout;
    /**
     * Used both as the ACache name and as the prefix of the per-viewer key that records the swipe
     * hint was seen.
     */
    private final String SWIPE_TO_MORE = "swipe_to_more_cache";
    private boolean isLoading_quality = false;
    private boolean isneedShowQuality = false;
    private ThemeImageView iv_quality;

    /**
     * Set by getEmptyView and not cleared here; when true, pager position 0 is the placeholder, so
     * photo numbers are shifted by one.
     */
    private boolean isShowEmpty = false;
    /**
     * Set when initParams appends the upgrade page to listView.
     */
    private boolean isShowUpgrade = false;


    /**
     * The root layout is inflated without a parent; createView later adds it to the container it
     * is given.
     */
    public AllAlbum(Context c) {
        mContext = c;
        rootView = (ViewGroup) LayoutInflater.from(c).inflate(
                R.layout.fragment_user_profile_public_aries, null, false);
    }

    @Override
    protected void initUI() {
        super.initUI();
    }

    /**
     * Unregisters from EventBus and cancels any stored Retrofit calls that may still be pending,
     * so their callbacks do not touch this album after it is torn down.
     */
    @Override
    public void OnDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (call1 != null) {
            call1.cancel();
        }
        if (call2 != null) {
            call2.cancel();
        }
        if (call3 != null) {
            call3.cancel();
        }
    }

    /**
     * Registration happens before the null check, so OnDestroy must still run even when the method
     * returns early without adding any views.
     */
    @Override
    public void createView(final ViewGroup view) {
        EventBus.getDefault().register(this);

        if (userProfileBean == null || userProfileItemBean == null) {
            return;
        }

        view.addView(rootView);

        mSwipeTv = (TextView) rootView.findViewById(R.id.swipe_text);
        mSwipeLayout = rootView.findViewById(R.id.swipe_layout);
        iv_quality = (ThemeImageView) rootView.findViewById(R.id.iv_quality);
        // The counts start at zero, so a missing list, or luxury support turned off, leaves that
        // photo type out of every later sum.
        publicPhotoNum = privatePhotoNum = luxuryPhotoNum = 0;
        initUI();
        // Photos count as hidden only when the privacy flag is exactly "1"; an empty or missing
        // flag means they are not hidden.
        isHiddenPhoto = (!TextUtils.isEmpty(userProfileBean.getPrivacy()
                .getIsPhotoHidden()) && userProfileBean.getPrivacy()
                .getIsPhotoHidden().equals("1")) ? true : false;

        if (userProfileBean.getPictures() != null
                && userProfileBean.getPictures().size() > 0) {
            publicPhotoNum = userProfileBean.getPictures().size();
        }
        if (userProfileBean.getPrivate_pictures() != null
                && userProfileBean.getPrivate_pictures().size() > 0) {
            privatePhotoNum = userProfileBean.getPrivate_pictures().size();
        }
        // Luxury photos are the "9" entry of the extra-pictures map, and they count only when the
        // app resource app_support_luxury_show is true.
        if (mContext.getResources().getBoolean(R.bool.app_support_luxury_show)
                && userProfileBean.getExtra_pictures() != null
                && userProfileBean.getExtra_pictures().get("9") != null) {
            luxuryPhotoNum = userProfileBean.getExtra_pictures().get("9")
                    .size();
        }


        // A placeholder is shown first when photos are hidden, or when there are no public photos.
        // In the hidden case, initParams adds no photo pages after it.
        if (isHiddenPhoto) {
            initParams(getEmptyView(true));
        } else if (publicPhotoNum == 0) {
            initParams(getEmptyView(false));
        } else {
            initParams(null);
        }

        // The key includes the logged-in viewer's username, so each account on the device sees the
        // swipe hint once.
        ACache cache = ACache.get(mContext, SWIPE_TO_MORE);
        String key = SWIPE_TO_MORE + "_" + App.getUser_2().getUsername();

        // The hint appears only if no marker is stored and photos are not hidden. Example: 0
        // public and 2 luxury shows it; 1 public alone does not; 1 public plus 1 private gives a
        // sum of 2, so it shows.
        if (cache.getAsString(key) == null) {
            if (!isHiddenPhoto) {
                if (publicPhotoNum==0) {
                    if (luxuryPhotoNum+privatePhotoNum>0) mSwipeLayout.setVisibility(View.VISIBLE);
                } else if ((publicPhotoNum + luxuryPhotoNum + privatePhotoNum) > 1)
                    mSwipeLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // The marker is written by PageChangeListener the first time the user changes page.
            mSwipeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the dialog asking the viewer to make their own profile visible; the runnable is passed
     * so a caller can re-run its request afterwards.
     */
    private void showOpenProfile(String content, @Nullable Runnable runnable) {
        CustomAlertDialogUtil.getOpenProfileDialog(mContext, runnable)
                .setMsg(content)
                .show();
    }

    /**
     * Unblocks the profile owner from the empty-view request button. It does nothing unless the
     * block flag is exactly "1". The call is stored in call2 so OnDestroy can cancel it.
     */
    private void unBlockRequestPhoto(final String userId) {
        if (userProfileBean.getStatus().getIsBlocked().equals("1")) {// 1=block
            call2 = RestClient.block("un_block", userId);
            call2.enqueue(new CustomCallBack<BaseBean>() {

                @Override
                public void onSuccess(Call<BaseBean> call, BaseBean response) {
                    if (mContext != null) {
                        ToastUtils.textToast(mContext, mContext.getResources()
                                .getString(R.string.unblock_success));
                        userProfileBean.getStatus().setIsBlocked("0");
                        // Updates the local status and broadcasts the unblock, so other screens
                        // can refresh without asking the server again.
                        EventUtils.post(new ProfileRequestPrivateAlbumEvent(userId,
                                true));
                        // Integer.parseInt throws NumberFormatException for a user id that is not
                        // numeric.
                        Utils.upBlockStatus(Integer.parseInt(userId), 0);

                    }
                }

                @Override
                public void onFailure(Call<BaseBean> call, Throwable t) {
                    super.onFailure(call, t);
                }

                @Override
                public void onFinish(Call<BaseBean> call) {
                    super.onFinish(call);
                }

                @Override
                public void onError(BaseBean errorBean) {
                }
            });
        }
    }


    /**
     * Builds every pager page, then sets up the adapter, the counter and the starting page. A
     * non-null emptyView always becomes page 0.
     */
    protected void initParams(View emptyView) {
        if (emptyView != null) {
            listView.add(emptyView);
            if (!isHiddenPhoto) {
                initPictureViews();
            }
        } else {
            initPictureViews();
        }

        // The upgrade page goes last. It is added only for a non-golden viewer when photo pages
        // exist and the profile has no private photos; otherwise its reference is dropped.
        UserBean user = App.getInstance().getUser_2();
        if (!user.isGolden() && listPictures.size() > 0 && privatePhotoNum == 0) {
            listView.add(mUpgradView);
            isShowUpgrade = true;
        } else {
            mUpgradView = null;
        }

        BaseActivity ba = (BaseActivity) mContext;
        mUserProfileAlbumWithPrivateViewPagerAdapter = new UserProfileAlbumWithPrivateViewPagerAdapter(
                mContext, listView, ba.getSupportFragmentManager(), userProfileBean, null);
        // Maps a gallery index back to a pager position. Example: with the placeholder at position
        // 0, gallery index 2 selects page 3.
        mUserProfileAlbumWithPrivateViewPagerAdapter.mOnDismissListener = new ProfileGalleryDialog.OnDismissListener() {
            @Override
            public void onDismiss(int index) {

                vpAlbum.setCurrentItem(isShowEmpty ? index + 1 : index, false);
            }
        };
        vpAlbum.setAdapter(mUserProfileAlbumWithPrivateViewPagerAdapter);
        vpAlbum.setPageMargin(0);

        vpAlbum.addOnPageChangeListener(new AllAlbum.PageChangeListener());
        // The counter denominator counts photos, not pages. Unapproved private photos share one
        // request page but are still included. Example: 2 public plus 3 private shows "1/5".
        if (listView.size() > 0) {
            if (listView.size() == 1) { // 只有一张照片
                tvIndex.setVisibility(View.GONE);
            } else {
                int allCount = publicPhotoNum + privatePhotoNum + luxuryPhotoNum;
                if (allCount > 1 && publicPhotoNum > 0) {
                    tvIndex.setVisibility(View.VISIBLE);
                    String str = "1/" + allCount;
                    tvIndex.setText(str);
                } else {
                    tvIndex.setVisibility(View.GONE);
                }
            }

            // All three branches pass the same value, so the drawable is set once when any photo
            // exists.
            if (publicPhotoNum > 0) {
                setAlbumDrawable(-1);
            } else if (luxuryPhotoNum > 0) {
                setAlbumDrawable(-1);
            } else if (privatePhotoNum > 0) {
                setAlbumDrawable(-1);
            }

        }
        // When there are no public photos, page 0 is the placeholder, so the pager moves to page
        // 1. It does this when luxury photos exist, or when private photos exist and access is
        // approved.
        mUserProfileAlbumWithPrivateViewPagerAdapter.notifyDataSetChanged();

        // 没有普通照片时，跳过第一页的空白页
        if (publicPhotoNum == 0) {
            if (luxuryPhotoNum > 0) {
                this.vpAlbum.setCurrentItem(1);
            } else if (privatePhotoNum > 0 && isApproved) {
                this.vpAlbum.setCurrentItem(1);
            }
        }
    }

    /**
     * Rebuilds listPictures in display order: public photos, then luxury photos, then approved
     * private photos. It turns them into pages, or puts the request page after public and luxury
     * pages when access is not approved.
     */
    private void initPictureViews() {
        if (listPictures.size() > 0) {
            listPictures.clear();
        }

        // Approval is read before any private photo is added, and only exactly "1" grants access;
        // a missing value reads as not approved.
        isApproved = "1".equals(userProfileBean.getStatus()
                .getRequested_private_album_approved());
        // Always builds the upgrade page here, but type 1 only stores it in mUpgradView;
        // initParams decides whether it enters listView.
        addRequestPrivateView(1); // first layout to upgrade

        boolean showedPicList = false;

        if (publicPhotoNum > 0) {
            listPictures.addAll(userProfileBean.getPictures());
        }
        if (luxuryPhotoNum > 0) {
            List<PictureBean> luxuries = userProfileBean.getExtra_pictures().get("9");
            if (luxuries != null && luxuries.size() > 0) {
                listPictures.addAll(luxuries);
            }
        }
        if (privatePhotoNum > 0) {
            if (isApproved) {
                List<PictureBean> list = userProfileBean.getPrivate_pictures();

                // Private photos are flagged as private before they are merged into the shared
                // list with the other photos.
                for (PictureBean bean : list) {
                    bean.setPrivate(true);
                }
                listPictures.addAll(list);
            } else {
                // Without approval, the public and luxury pages must be added before the request
                // page so it appears after them; showedPicList stops them being added a second
                // time below.
                if (listPictures.size() > 0) {
                    addViewList(listPictures);
                    showedPicList = true;
                }
                addRequestPrivateView(0);
            }
        }

        if (!showedPicList && listPictures.size() > 0) {
            addViewList(listPictures);
        }
    }

    /**
     * The upgrade page built by addRequestPrivateView(1), or null after initParams decides not to
     * show it.
     */
    private View mUpgradView;

    /**
     * Inflates one access page and points the btnRequestAccess, tvError and lock-icon fields at
     * it. Later calls overwrite these fields, so they always refer to the page built most
     * recently. Type 1 builds the upgrade page; any other type builds and appends the
     * private-album request page.
     */
    private void addRequestPrivateView(int type) {
        View view = getRequestPrivateView();
        btnRequestAccess = (Button) ViewUtils.findViewById(view, R.id.btnRequestAccess);
        tvError = (TextView) ViewUtils.findViewById(view, R.id.tvError);
        imageViewAlbumLockIcon = (ThemeImageView) ViewUtils.findViewById(view, R.id.imageViewAlbumLockIcon);
        View title = ((View) ViewUtils.findViewById(view, R.id.__tvTitle));
        View maskView = ViewUtils.findViewById(view, R.id.album_mask);

        if (type == 1) {// 显示升级vip
            mUpgradView = view;
            maskView.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);

            tvError.setText(R.string.upgrade_msg);
            // These margins change the existing params objects before the view is attached, so the
            // next layout pass uses them.
            RelativeLayout.LayoutParams lpBtn = (RelativeLayout.LayoutParams) btnRequestAccess.getLayoutParams();
            lpBtn.topMargin = ScreenUtils.dip2px(mContext, 20);
            RelativeLayout.LayoutParams lpTitle = (RelativeLayout.LayoutParams) tvError.getLayoutParams();
            lpTitle.topMargin = ScreenUtils.dip2px(mContext, 10);
            imageViewAlbumLockIcon.setVisibility(View.GONE);
            btnRequestAccess.setVisibility(View.VISIBLE);
            btnRequestAccess.setTextColor(ViewUtils.getColor(R.color.white));
            btnRequestAccess.setBackgroundDrawable(ViewUtils.getDrawable(R.drawable.theme_button_bg));
            btnRequestAccess.setText(R.string.upgrade_now);
            btnRequestAccess.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the upgrade screen through the app's page router by the name
                    // "Upgrade".
                    ActivityUtils.getInstance().openPage(mContext, "Upgrade");
                }
            });
            view.findViewById(R.id.layoutRequestAlbumContainer).setTag(true);
        } else {  //默认
            // Only the exact value "0" counts as not yet requested and gives a working button;
            // null, empty or any other value shows the disabled sent state.
            imageViewAlbumLockIcon.setVisibility(View.VISIBLE);
            String requestedPrivate = userProfileBean.getStatus()
                    .getRequsted_private_album();
            if (!TextUtils.isEmpty(requestedPrivate) && "0".equals(requestedPrivate)) { //0
                btnRequestAccess.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestAccess();
                    }
                });
                btnRequestAccess.setVisibility(View.VISIBLE);
                if (privatePhotoNum > 0) {
                    // Chooses the singular or plural string by count. Example: 1 private photo
                    // uses tips_no_access_single, 4 uses tips_no_access.
                    tvError.setText(ViewUtils.getString(privatePhotoNum > 1 ? R.string.tips_no_access : R.string.tips_no_access_single, privatePhotoNum));
                } else {
                    tvError.setText("");
                }
            } else {// 1
                btnRequestAccess.setEnabled(false);
                tvError.setText(R.string.You_will_be_notified);
                btnRequestAccess.setText(R.string.Request_sent);
                btnRequestAccess.setVisibility(View.VISIBLE);
                btnRequestAccess.setTextColor(ContextCompat.getColor(mContext, R.color.text_common));
            }
            view.findViewById(R.id.layoutRequestAlbumContainer).setTag(true);
            listView.add(view);
        }


    }

    /**
     * Adds one photo page per entry. Each page loads its image from listPictures by the same
     * index, so the list passed in must be listPictures.
     */
    private void addViewList(List list) {
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                View view = getAlbumItemView();
                LoadingDraweeView photoView = (LoadingDraweeView) view.findViewById(R.id.simpleDraweeViewAlbumItem);
                // When the resource app_need_black_white_main_photo is true, the first photo is
                // loaded through a black-and-white Fresco controller instead of a plain URI load.
                if (i == 0 && ViewUtils.getBoolean(R.bool.app_need_black_white_main_photo)) {
                    Uri uri = Uri.parse(listPictures.get(i).getPicture());
                    PipelineDraweeController controller = BitmapUtil.getBlackWhiteDrawee(photoView, uri);
                    photoView.setController(controller);
                } else {
                    photoView.loadImageUri(listPictures.get(i).getPicture());
                }
                listView.add(view);
            }
        }
    }

    /**
     * Builds the placeholder page. It shows a gender-based default avatar and a button to request
     * photos, and it marks isShowEmpty as a side effect.
     */
    public View getEmptyView(boolean isHiddenPhoto) {
        View emptyView = LayoutInflater.from(mContext).inflate(R.layout.album_empty_view, null);
        ImageView mAvatarImageViewPublicBg = (ImageView) ViewUtils.findViewById(emptyView, R.id.user_profile_pub_default_avatar);
        final Button requestPhoto = (Button) ViewUtils.findViewById(emptyView, R.id.bt_request_photo);
        final MustacheManager.MustacheGender gender = MustacheManager.getInstance().getGender();

        // The gender test uses the profile item's gender value; anything not matched as male or
        // female gets the couple image.
        if (gender.isMale(userProfileItemBean.getGender())) {
            mAvatarImageViewPublicBg.setImageResource(R.drawable.man_profile);
        } else if (gender.isFemale(userProfileItemBean.getGender())) {
            mAvatarImageViewPublicBg.setImageResource(R.drawable.woman_profile);
        } else {
            mAvatarImageViewPublicBg.setImageResource(R.drawable.couple_profile);
        }

        if (isHiddenPhoto) {
            if (requestPhoto != null) {
                requestPhoto.setText("Photo is hidden");
                requestPhoto.setEnabled(false);
                requestPhoto.setTextColor(ViewUtils.getColor(R.color.theme_primary_text_color));
            }
        }
        // This runs after the hidden check. A cached earlier request therefore replaces the hidden
        // label with the sent label.
        if (requestPhoto != null) {
            // Requests are remembered per user id in CacheUtils, so a rebuilt placeholder keeps
            // showing the sent state.
            if (CacheUtils.getInstance().getIsRequested(userProfileItemBean.getUsr_id())) {
                requestPhoto.setText("Request sent");
                requestPhoto.setTextColor(ViewUtils.getColor(R.color.text_common));
                requestPhoto.setEnabled(false);
            } else {
                requestPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        App.getUser_2().getComplete_profile_info().getPictures();

                        // Checks run in this order: the viewer hiding their profile from everyone,
                        // then favorites-only visibility when the owner is not a favorite, then a
                        // block; only after all three does a request go out.
                        if (LockSharedpreferences.getHideToAll(mContext)) {
                            showOpenProfile(ViewUtils.getString(R.string.unhidden_profile_use_feature), null);
                        } else if (LockSharedpreferences.getShowtofavoriteonly(mContext) && !userProfileBean.getStatus().getIsFavorite().equals("1")) {
                            showOpenProfile(ViewUtils.getString(R.string.unhidden_profile_use_feature), null);
                        } else if (isBlocked()) {
                            CustomAlertDialogUtil.getUnblockedDialog(mContext, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    unBlockRequestPhoto(userProfileBean.getAccount()
                                            .getUsr_id());
                                }
                            }).show();
                        } else {
                            // On success the user id is cached and the button is disabled; on an
                            // error response the button stays unchanged.
                            RestClient.sendPhotoRequest(userProfileBean.getAccount().getUsr_id()).enqueue(new CustomCallBack<BaseBean>() {
                                @Override
                                public void onSuccess(Call<BaseBean> call, BaseBean response) {
                                    if (mContext != null) {
                                        CacheUtils.getInstance().putIsRequested(userProfileBean.getAccount().getUsr_id());

                                        if (requestPhoto != null) {
                                            requestPhoto.setEnabled(false);
                                            requestPhoto.setText("Request sent");
                                            requestPhoto.setTextColor(ViewUtils.getColor(R.color.text_common));
                                        }
                                    }
                                }

                                @Override
                                public void onError(BaseBean errorBean) {

                                }
                            });
                        }
                    }
                });
            }
        }
        isShowEmpty = true;
        return emptyView;
    }

    public View getRequestPrivateView() {
        return LayoutInflater.from(mContext).inflate(
                R.layout.fragment_private_photo_request, null);
    }

    private Call call1, call2, call3;

    @Override
    public View getAlbumItemView() {
        return LayoutInflater.from(mContext).inflate(
                R.layout.item_user_profile_album_aries, null);
    }

    /**
     * Sends the private-album request. It first clears a block, then the viewer's hide-to-all
     * setting, then favorites-only visibility. The retry runnables let requestAccess run again
     * after the viewer changes their profile visibility.
     */
    private void requestAccess() {
        if (isBlocked()) {
            CustomAlertDialogUtil.getUnblockedDialog(mContext, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unBlock(userProfileBean.getAccount().getUsr_id());
                }
            }).show();
        } else if (LockSharedpreferences.getHideToAll(mContext)) {
            showOpenProfile(ViewUtils.getString(R.string.unhidden_profile_use_feature), new Runnable() {
                @Override
                public void run() {
                    requestAccess();
                }
            });
        } else if (LockSharedpreferences.getShowtofavoriteonly(mContext) && !userProfileBean.getStatus().getIsFavorite().equals("1")) {
            showOpenProfile(ViewUtils.getString(R.string.unhidden_profile_use_feature), new Runnable() {
                @Override
                public void run() {
                    requestAccess();
                }
            });
        } else {
            // The button switches to the sent state right away; requestPrivateAlbumAccess puts it
            // back if the request fails.
            requestPrivateAlbumAccess(userProfileItemBean.getUsr_id());
            btnRequestAccess.setEnabled(false);
            tvError.setVisibility(View.VISIBLE);
            tvError.setText(R.string.You_will_be_notified);
            btnRequestAccess.setText(R.string.Request_sent);
            btnRequestAccess.setTextColor(ContextCompat.getColor(mContext,R.color.text_common));
        }

    }

    /**
     * Stored in call1 so OnDestroy can cancel it; the null checks on mContext keep callbacks from
     * touching views when the context is gone.
     */
    private void requestPrivateAlbumAccess(final String id) {
        call1 = RestClient.requestPrivateAlbum(id);
        call1.enqueue(new CustomCallBack() {
            @Override
            public void onSuccess(Call call, BaseBean response) {
                if (mContext != null) {
                    // Saves the requested flag as "1", so a rebuilt request page shows the sent
                    // state.
                    userProfileBean.getStatus().setRequsted_private_album("1");
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                if (mContext != null) {
                    ToastUtils.textToast(R.string.user_profile_fail_request);
                    // Undoes the early sent state from requestAccess: the button is clickable
                    // again and the count hint returns.
                    btnRequestAccess.setText(R.string.Request_Access);
                    btnRequestAccess.setEnabled(true);
                    btnRequestAccess.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    if (privatePhotoNum > 0) {
                        tvError.setText(String.format(ViewUtils.getString(R.string.tips_no_access), (privatePhotoNum + "")));
                    } else {
                        tvError.setText("");
                    }
                    tvError.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish(Call call) {
                super.onFinish(call);
            }

            @Override
            public void onError(BaseBean errorBean) {
                if (mContext == null)
                    return;

                // Error code "200" means the server needs the viewer's profile to be visible; the
                // dialog can then re-run requestAccess.
                if ("200".equals(errorBean.getErrcode())) {
                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            requestAccess();
                        }
                    };
                    CustomAlertDialogUtil.getOpenProfileDialog(mContext, runnable).show();
                } else {
                    ToastUtils.textToast(R.string.user_profile_fail_request);
                }
                btnRequestAccess.setText(R.string.Request_Access);
                btnRequestAccess.setEnabled(true);
                btnRequestAccess.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                if (privatePhotoNum > 0) {
                    tvError.setText(String.format(ViewUtils.getString(R.string.tips_no_access), (privatePhotoNum + "")));
                } else {
                    tvError.setText("");
                }
                tvError.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Unblocks the profile owner from the private-album request path. The same success handling as
     * unBlockRequestPhoto updates status, posts the event and writes the local block status.
     */
    private void unBlock(final String userId) {
        if (userProfileBean.getStatus().getIsBlocked().equals("1")) {// 1=block
            call2 = RestClient.block("un_block", userId);
            call2.enqueue(new CustomCallBack<BaseBean>() {

                @Override
                public void onSuccess(Call<BaseBean> call, BaseBean response) {
                    if (mContext != null) {
                        ToastUtils.textToast(mContext, mContext.getResources()
                                .getString(R.string.unblock_success));
                        userProfileBean.getStatus().setIsBlocked("0");
                        EventUtils.post(new ProfileRequestPrivateAlbumEvent(userId,
                                true));
                        Utils.upBlockStatus(Integer.parseInt(userId), 0);

                    }
                }

                @Override
                public void onFailure(Call<BaseBean> call, Throwable t) {
                    super.onFailure(call, t);
                }

                @Override
                public void onFinish(Call<BaseBean> call) {
                    super.onFinish(call);
                }

                @Override
                public void onError(BaseBean errorBean) {
                }
            });
        }
    }

    /**
     * Keeps the counter label in step with the selected page and dismisses the swipe hint the
     * first time the page changes.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            index = arg0;
            int publicAndLuxurySum = publicPhotoNum + luxuryPhotoNum;
            // Both branches set the same drawable, whatever type of photo is on the selected page.
            if (index < publicAndLuxurySum && publicAndLuxurySum > 0) {
                setAlbumDrawable(-1);
            } else {
                setAlbumDrawable(-1);
            }
            // Example with 0 public, 2 luxury and 1 private (allCount 3, placeholder shown): page
            // 0 hides the label, page 1 shows "1/3", page 2 shows "2/3". With public photos and no
            // placeholder, page 1 shows "2/3".
            int allCount = publicPhotoNum + privatePhotoNum + luxuryPhotoNum;
            if (allCount > 0) {
                if (index == 0) {
                    if (allCount > 1 && publicPhotoNum > 0) {
                        tvIndex.setVisibility(View.VISIBLE);
                        tvIndex.setText((index + 1) + "/" + allCount);
                    } else {
                        tvIndex.setVisibility(View.GONE);
                    }
                } else {
                    tvIndex.setVisibility(View.VISIBLE);
                    if (isShowEmpty) {
                        tvIndex.setText(index + "/" + allCount);
                    } else {
                        tvIndex.setText((index + 1) + "/" + allCount);
                    }
                }
            } else {
                tvIndex.setVisibility(View.GONE);
            }
            ACache cache = ACache.get(mContext, SWIPE_TO_MORE);
            String key = SWIPE_TO_MORE + "_" + App.getUser_2().getUsername();
            String showed = cache.getAsString(key);
            // The first page change hides the hint and stores a marker under the per-viewer key,
            // so createView does not show it again.
            if (showed == null) {
                mSwipeLayout.setVisibility(View.GONE);
                cache.put(key, "swipe_tip_showed");
            }
        }

    }

    /**
     * On a RequestPrivatePhotoEvent, sets the request page built most recently to the disabled
     * sent state; it does nothing if no access page has been built.
     */
    @Subscribe
    public void uploadPhotoCallBack(RequestPrivatePhotoEvent event) {
        if (btnRequestAccess != null && tvError != null) {
            btnRequestAccess.setEnabled(false);
            tvError.setText(R.string.You_will_be_notified);
            btnRequestAccess.setText(R.string.Request_sent);
            btnRequestAccess.setTextColor(ContextCompat.getColor(mContext, R.color.text_common));
            btnRequestAccess.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With no profile loaded, the viewer is treated as blocked; otherwise only the exact value "1"
     * counts as blocked.
     */
    private boolean isBlocked() {
        return userProfileBean != null ? userProfileBean.getStatus().getIsBlocked().equals("1") : true;
    }
}
