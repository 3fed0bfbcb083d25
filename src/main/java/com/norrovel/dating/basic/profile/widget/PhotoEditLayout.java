/*
 * Shows one of three photo albums of the signed-in user (public, private or luxury), chosen by the
 * photoType XML attribute, either as a four-column grid that does not scroll or as a square "add"
 * placeholder when the album is empty. The constructor inflates and injects the child views, reads
 * the attribute, fills the texts and registers with the default EventBus. updateView re-reads the
 * profile from App and rebuilds the adapter, and most event subscribers just call it again. Taps
 * on the placeholder or grid open an upload dialog whose bundle depends on the album type. The
 * operate row opens the request or access screen and carries a badge counting pending requests
 * from the cached notice bean.
 */
package com.norrovel.dating.basic.profile.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.profile.activity.AddPhotoActivity;
import com.norrovel.dating.basic.profile.activity.ManageAccessActivity;
import com.norrovel.dating.basic.profile.activity.PublicPhotoRequestActivity;
import com.norrovel.dating.basic.profile.adapter.MyProfilePhotoAdapter;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.corepage.CorePageManager;
import com.norrovel.dating.lib.event.AvatarUpdatedEvent;
import com.norrovel.dating.lib.event.EditPhotoOrderEvent;
import com.norrovel.dating.lib.event.NoticeEvent;
import com.norrovel.dating.lib.event.PhotoUpdateEvent;
import com.norrovel.dating.lib.event.PhotoUploadSuccessEvent;
import com.norrovel.dating.lib.event.RefuseApproveEvent;
import com.norrovel.dating.lib.event.RequestMyProfileSucessEvent;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.UploadPhotoUtil;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.lib.widget.BadgeView;
import com.norrovel.dating.lib.widget.DrawableCenterTextView;
import com.norrovel.dating.lib.widget.NoScrollGridLayoutManager;
import com.norrovel.dating.lib.widget.NoScrollRecyclerView;

import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhotoEditLayout extends FrameLayout {
    @BindViewById
    private DrawableCenterTextView dctAdd;
    @BindViewById
    private LinearLayout lnlAdd;
    @BindViewById
    private NoScrollRecyclerView rvPhotos;
    @BindViewById
    private LinearLayout lnlOperate;
    @BindViewById
    private TextView tvEmptyPhotos, tvOperate, tvBadge, tvPhotoCount;

    private Context mContext;


    /**
     * Stays -1 when the attribute is absent. If it matches none of the three album integers,
     * initUI keeps the layout's default texts, updateView shows the empty placeholder, and add
     * taps do nothing.
     */
    private int photoType = -1;
    private MyProfilePhotoAdapter photoAdapter;
    /**
     * Replaced by reference in updateView with a list owned by the profile bean, so the initial
     * empty list is used only until the first successful update.
     */
    private LinkedList<PictureBean> pictureBeanList = new LinkedList<PictureBean>();


    public PhotoEditLayout(@NonNull Context context) {
        this(context, null, 0);
    }

    public PhotoEditLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoEditLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_profile_photo_edit, null, false);
        // Injection must come before initUI, because initUI and updateView dereference the bound
        // fields straight away.
        MasonViewUtils.getInstance(context).inject(this, contentView);
        addView(contentView);
        // With a null AttributeSet (the one-argument constructor), getInt returns the default -1,
        // so no album type is set.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PhotoEditLayout);
        photoType = typedArray.getInt(R.styleable.PhotoEditLayout_photoType, -1);
        typedArray.recycle();
        initUI();
        // The registration is undone only by cancelEdit; until then the default EventBus keeps
        // this view referenced.
        EventBus.getDefault().register(this);
    }

    private void initUI() {
        // Keeps the nested grid from taking focus, so showing it does not move focus away from the
        // surrounding screen.
        rvPhotos.setFocusable(false);
        rvPhotos.setFocusableInTouchMode(false);
        if (photoType == ViewUtils.getInteger(R.integer.photo_edit_layout_public)) {
            tvEmptyPhotos.setText(R.string.tips_empty_public_photos);
            tvOperate.setText(R.string.btn_who_request_photo);
        } else if (photoType == ViewUtils.getInteger(R.integer.photo_edit_layout_private)) {
            tvEmptyPhotos.setText(R.string.tips_empty_private_photos);
            tvOperate.setText(R.string.label_who_has_access);
        } else if (photoType == ViewUtils.getInteger(R.integer.photo_edit_layout_luxury)) {
            tvEmptyPhotos.setText(R.string.tips_empty_luxury_photos);
            // The luxury album has no request or access screen, so its operate row, and the badge
            // in it, is hidden.
            lnlOperate.setVisibility(View.GONE);
        }
        updateView();
        // For the luxury type refreshRedPoint passes 0, so the badge stays hidden.
        refreshRedPoint();

    }

    public void updateView() {
        UserBean userBean = App.getUser_2();
        // Without a loaded profile it returns early and leaves whatever the view showed before.
        if (userBean == null || userBean.getComplete_profile_info() == null) {
            return;
        }
        UserProfileBean userProfileBean = userBean.getComplete_profile_info();
        if (photoType == ViewUtils.getInteger(R.integer.photo_edit_layout_public)) {
            pictureBeanList = userProfileBean.getPictures();
        } else if (photoType == ViewUtils.getInteger(R.integer.photo_edit_layout_private)) {
            pictureBeanList = userProfileBean.getPrivate_pictures();
        } else if (photoType == ViewUtils.getInteger(R.integer.photo_edit_layout_luxury)) {
            // Luxury photos sit in the extra-pictures map under key "9", the same value the luxury
            // upload uses as its ImageSelectorCallFrom. A missing key gives null, which the size
            // check below treats as empty.
            pictureBeanList = (LinkedList<PictureBean>) userProfileBean.getExtra_pictures().get("9");
            System.out.println("picture:" + (pictureBeanList != null ? pictureBeanList.size() : "Empty"));
        }
        // Each call builds a new four-column layout manager and a new adapter around the current
        // list, so repeated events fully rebind the grid.
        NoScrollGridLayoutManager gridLayoutLuxuryManager = new NoScrollGridLayoutManager(mContext, 4);
        gridLayoutLuxuryManager.setEnableScroll(false);
        gridLayoutLuxuryManager.setOrientation(GridLayoutManager.VERTICAL);
        rvPhotos.setLayoutManager(gridLayoutLuxuryManager);
        photoAdapter = new MyProfilePhotoAdapter(mContext, photoType, pictureBeanList, new MyProfilePhotoAdapter.OnItemClickListener() {
            @Override
            public void onClick(boolean isAdd) {
                if (isAdd) {
                    doAddPhotoAction();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("photo_type", photoType);
                    ActivityUtils.getInstance().switchActivity(mContext, AddPhotoActivity.class, bundle);
                }
            }
        });
        rvPhotos.setAdapter(photoAdapter);
        if (pictureBeanList != null && pictureBeanList.size() > 0) {
            lnlAdd.setVisibility(GONE);

            rvPhotos.setVisibility(VISIBLE);
            String photoCnt = "";
            // Inside this branch the size is at least 1, so the singular strings are used for
            // exactly one photo.
            boolean isSingularForm = pictureBeanList.size() <= 1 ? true : false;
            if (photoType == ViewUtils.getInteger(R.integer.photo_edit_layout_public)) {
                photoCnt = ViewUtils.getString(isSingularForm ? R.string.label_public_photo_cnt : R.string.label_public_photos_cnt, pictureBeanList.size());
            } else if (photoType == ViewUtils.getInteger(R.integer.photo_edit_layout_private)) {
                photoCnt = ViewUtils.getString(isSingularForm ? R.string.label_private_photo_cnt : R.string.label_private_photos_cnt, pictureBeanList.size());
            } else if (photoType == ViewUtils.getInteger(R.integer.photo_edit_layout_luxury)) {
                photoCnt = ViewUtils.getString(isSingularForm ? R.string.label_luxury_photo_cnt : R.string.label_luxury_photos_cnt, pictureBeanList.size());
            }
            if (pictureBeanList.size() >= 3) {
                tvPhotoCount.setTextColor(ViewUtils.getColor(R.color.white));
            } else {
                tvPhotoCount.setTextColor(ViewUtils.getColor(R.color.theme_primary_text_color));
            }
            SpannableString msp = new SpannableString(photoCnt);
            // Enlarges as many leading characters as the count has digits, to 22dip. For example,
            // 12 photos enlarge the first two characters. This relies on the formatted string
            // starting with the number.
            msp.setSpan(new AbsoluteSizeSpan(22, true), 0, ("" + pictureBeanList.size()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvPhotoCount.setText(msp);
            tvPhotoCount.setVisibility(VISIBLE);
        } else {
            lnlAdd.setVisibility(VISIBLE);
            // The placeholder becomes a square a quarter of the screen wide. On a 1080px-wide
            // screen it is 270px by 270px.
            dctAdd.getLayoutParams().width = ScreenUtils.getScreenWidth(getContext()) / 4;
            dctAdd.getLayoutParams().height = ScreenUtils.getScreenWidth(getContext()) / 4;
            rvPhotos.setVisibility(GONE);
            tvPhotoCount.setVisibility(GONE);
        }
    }

    public void refreshRedPoint() {
        int num = 0;
        if (photoType == ViewUtils.getInteger(R.integer.photo_edit_layout_public)) {
            // The public album counts new requests for the user's photos and the private album
            // counts private-album access requests. Any other type keeps 0.
            num = App.getInstance().cache_noticeBean.getNew_request_my_photo_num();
        } else if (photoType == ViewUtils.getInteger(R.integer.photo_edit_layout_private)) {
            num = App.getInstance().cache_noticeBean.getRequested_private_album_count();
        }
        showRedPointNum(num);
    }

    private void showRedPointNum(int num) {
        boolean isShow = num > 0 ? true : false;
        BadgeView badgeView = (BadgeView) tvBadge.getTag();
        if (badgeView == null) {
            badgeView = createBadge(mContext, tvBadge);
        }
        badgeView.setBadgePosition(5);
        // Only single-digit counts get a fixed 14dip width. Wider counts keep whatever width the
        // badge already has.
        if (num < 10 && num > 0) {
            int width = ScreenUtils.dip2px(mContext, 14);
            badgeView.setWidth(width);
        }
        // The cutoff is strict: 5 shows "5", but both 99 and 150 show "99+". For 0 the text
        // becomes "0", and the badge is then hidden.
        if (num < 99) {
            badgeView.setText("" + num);
        } else {
            badgeView.setText("99+");
        }
        if (isShow) {
            badgeView.show();
        } else {
            badgeView.hide();
        }
    }

    private BadgeView createBadge(Context context, View targetView) {
        BadgeView badgeView = new BadgeView(context, targetView);
        targetView.setTag(badgeView);
        badgeView.setBadgePosition(5);
        int width = ScreenUtils.dip2px(context, 14);
        badgeView.setHeight(width);
        // The height is 14dip converted to pixels, and half of that is used as the horizontal
        // badge margin.
        badgeView.setBadgeMargin(width / 2, 0);
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setText("");
        return badgeView;
    }

    @OnClickEvent(ids = "lnlAdd")
    public void onAddClick(View view) {
        // isFastClick filters rapid repeat taps so that only one dialog opens.
        if (!ViewUtils.isFastClick()) {
            doAddPhotoAction();
        }
    }

    private void doAddPhotoAction() {
        if (photoType == ViewUtils.getInteger(R.integer.photo_edit_layout_public)) {
            addPublicPhoto();
        } else if (photoType == ViewUtils.getInteger(R.integer.photo_edit_layout_private)) {
            addPrivatePhoto();
        } else if (photoType == ViewUtils.getInteger(R.integer.photo_edit_layout_luxury)) {
            addLuxuryPhoto();
        }
    }

    private void addPublicPhoto() {
        UserBean userBean = App.getUser_2();
        // The resource limit blocks the dialog with a toast once the album is full. The bundle's
        // maximum of 26 is passed separately and does not depend on that limit.
        if (userBean.getComplete_profile_info().getPictures().size() >= ViewUtils.getInteger(R.integer.public_album_num)) {
            ToastUtils.textToast(mContext, R.string.image_selector_many);
        } else {
            Bundle bundle = new Bundle();
            // The call-from code is 2 for the first public photo and 1 otherwise. Code 1 is the
            // value that onPhotoUploadedSuccessful maps back to the public list.
            if (userBean.getComplete_profile_info().getPictures().size() == 0) {
                bundle.putInt("ImageSelectorCallFrom", 2);
            } else {
                bundle.putInt("ImageSelectorCallFrom", 1);
            }
            bundle.putInt("EXTRA_IMPORT_PHOTO_ALBUMS_ALREADYNUMBER", userBean.getComplete_profile_info().getPictures().size());
            bundle.putInt("EXTRA_IMPORT_PHOTO_ALBUMS_MAXNUMBER", 26);
            bundle.putBoolean("UploadPhotoWithoutDesc", true);
            UploadPhotoUtil.showUploadPhotoDialog(mContext, bundle);
        }
    }

    private void addPrivatePhoto() {
        UserBean userBean = App.getUser_2();

        if (userBean.getComplete_profile_info().getPrivate_pictures().size() >= ViewUtils.getInteger(R.integer.private_album_num)) {
            ToastUtils.textToast(mContext, R.string.image_selector_many);
        } else {
            Bundle bundle = new Bundle();
            // Code 11 marks a private upload and matches the private branch of
            // onPhotoUploadedSuccessful.
            bundle.putInt("ImageSelectorCallFrom", 11);
            bundle.putBoolean("UploadPhotoWithoutDesc", true);
            bundle.putInt("EXTRA_IMPORT_PHOTO_ALBUMS_ALREADYNUMBER", userBean.getComplete_profile_info().getPrivate_pictures().size());
            bundle.putInt("EXTRA_IMPORT_PHOTO_ALBUMS_MAXNUMBER", 26);
            UploadPhotoUtil.showUploadPhotoDialog(mContext, bundle);
        }
    }


    /**
     * Unlike the other two albums, this checks no album size: it always asks for one new photo,
     * with zero already chosen, and requests the uploaded URL back.
     */
    private void addLuxuryPhoto() {
        Bundle bundle = new Bundle();
        bundle.putInt("ImageSelectorCallFrom", 9);
        // The source is the simple class name of the page that CorePageManager registers under
        // "Main".
        bundle.putString("UploadPhotoFrom", CorePageManager.getInstance().getPageByName("Main").getSimpleName());
        bundle.putBoolean("extra_can_edit_photo", true);
        bundle.putInt("EXTRA_IMPORT_PHOTO_ALBUMS_ALREADYNUMBER", 0);
        bundle.putInt("EXTRA_IMPORT_PHOTO_ALBUMS_MAXNUMBER", 1);
        bundle.putBoolean("EXTRA_IMPORT_PHOTO_RETURNURL", true);
        bundle.putInt("EXTRA_MOMENTS_OUT", 1);
        UploadPhotoUtil.showUploadPhotoDialog(mContext, bundle);
    }


    @OnClickEvent(ids = "lnlOperate")
    public void onOperateClick(View view) {
        if (!ViewUtils.isFastClick()) {
            // A luxury layout reaches none of these branches, and its row is hidden anyway.
            if (photoType == ViewUtils.getInteger(R.integer.photo_edit_layout_public)) {
                ActivityUtils.getInstance().switchActivity(mContext, PublicPhotoRequestActivity.class);
            } else if (photoType == ViewUtils.getInteger(R.integer.photo_edit_layout_private)) {
                ActivityUtils.getInstance().switchActivity(mContext, ManageAccessActivity.class);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoUpdateEvent(PhotoUpdateEvent event) {
        updateView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoUploadedSuccessful(PhotoUploadSuccessEvent event) {
        UserBean userBean = App.getUser_2();
        if (userBean == null || userBean.getComplete_profile_info() == null) {
            return;
        }
        UserProfileBean userProfileBean = userBean.getComplete_profile_info();
        // The event codes reuse the ImageSelectorCallFrom values set above: 1 for public, 11 for
        // private and 9 for luxury. The field switches to the matching profile list for that code
        // and then asks the existing adapter to redraw.
        if (event.code == 1) {
            pictureBeanList = userProfileBean.getPictures();
            photoAdapter.notifyDataSetChanged();
        } else if (event.code == 11) {
            pictureBeanList = userProfileBean.getPrivate_pictures();
            photoAdapter.notifyDataSetChanged();
        } else if (event.code == 9) {
            pictureBeanList = (LinkedList<PictureBean>) userProfileBean.getExtra_pictures().get("9");
            photoAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Without a thread mode EventBus delivers on the posting thread, so this updateView runs
     * wherever the profile request posts its event.
     */
    @Subscribe
    public void requestMyProfileSuccess(RequestMyProfileSucessEvent event) {
        updateView();
    }

    @Subscribe
    public void onUpdateAvatarEvent(AvatarUpdatedEvent event) {
        updateView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoticeEvent(NoticeEvent event) {
        updateView();
    }

    @Subscribe
    public void refreshAccessAccount(RefuseApproveEvent event) {
        // Only the private album's badge reacts here, re-reading the private request count from
        // the cached notice bean. The public badge is left unchanged.
        if (photoType == ViewUtils.getInteger(R.integer.photo_edit_layout_private)) {
            int privateRequestNum = App.getInstance().cache_noticeBean.getRequested_private_album_count();
            showRedPointNum(privateRequestNum);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editPhotoOrderEvent(EditPhotoOrderEvent event) {
        updateView();
    }


    /**
     * Must be called when the host is done with this view, because the constructor's EventBus
     * registration is not released anywhere else.
     */
    public void cancelEdit() {
        EventBus.getDefault().unregister(this);
    }
}
