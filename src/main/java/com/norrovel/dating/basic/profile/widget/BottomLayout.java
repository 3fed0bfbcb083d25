/*
 * Bottom profile section showing the user's latest moment pictures in a grid and the latest text
 * moment, plus a verification panel on the viewer's own profile. setUserProfileBean drives
 * initData, which fills momentsPublicBean and the description from the bean, builds the adapter
 * and sets visibility through updateMoments. On the own profile only, initUI registers with the
 * default EventBus, so upload, delete, gold and verify events keep the list, text and VerifyLayout
 * current until cancelEdit unregisters. Taps on the label, the text, the grid or blank grid space
 * open the moments page for the profile's user id.
 */
package com.norrovel.dating.basic.profile.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.profile.adapter.AlbumAdapter;
import com.norrovel.dating.lib.bean.ActivityBean;
import com.norrovel.dating.lib.bean.ActivityItemBean;
import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.event.MomentsDeleteEvent;
import com.norrovel.dating.lib.event.PhotoUpdateEvent;
import com.norrovel.dating.lib.event.PhotoUpdateMomentsEvent;
import com.norrovel.dating.lib.event.PhotoUploadSuccessEvent;
import com.norrovel.dating.lib.event.UserGoldServiceEvent;
import com.norrovel.dating.lib.event.VerifyEvent;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.ClickableGridView;

import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BottomLayout extends BaseLayout implements IntentExtraDataKeyConfig {

    @BindViewById
    private LinearLayout flMomentsGrid;

    @BindViewById
    private LinearLayout lnlVerify;

    @BindViewById
    private RelativeLayout rlVerifyContainer;

    @BindViewById
    private LinearLayout lnViewPersonalBlog;

    @BindViewById
    private TextView tvMomentsLabel;

    @BindViewById
    private TextView tvMomentsDesc;

    /**
     * Backing list for mAlbumAdapter; handlers change it in place and then notify the adapter.
     */
    private LinkedList<PictureBean> momentsPublicBean = new LinkedList<PictureBean>();

    @BindViewById
    private ClickableGridView gvMoments;

    @BindViewById
    private View lineMomentsTop;

    /**
     * Text moment whose description is in tvMomentsDesc; its activity id lets onMomentsDeleteEvent
     * clear the text only when that moment is deleted.
     */
    private ActivityItemBean wordMomentBean;

    private AlbumAdapter mAlbumAdapter;

    private VerifyLayout mVerifyLayout;

    public BottomLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BottomLayout(@NonNull Context context) {
        this(context, null);
    }

    public BottomLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected View getLayoutView() {
        return LayoutInflater.from(mContext).inflate(R.layout.layout_profile_bottom, null, false);
    }

    @Override
    protected void initUI() {
        if (isOwnProfile) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Moments are filled for every profile; the verification panel only for the own one.
     */
    @Override
    protected void initData() {
        initMoments();
        if (isOwnProfile) {
            initMyProfileData();
        }
    }

    /**
     * Only the first item of latest_activity is used, and only when its description is non-empty;
     * otherwise tvMomentsDesc and wordMomentBean keep what they held.
     */
    private void initMoments() {
        ActivityBean aListBean = userProfileBean.getLatest_activity();
        if (aListBean != null && aListBean.getRes() != null && aListBean.getRes().size() > 0) {
            ActivityItemBean activityUserProfileBean = userProfileBean.getLatest_activity().getRes().get(0);
            String desc = activityUserProfileBean.getActivity_desc();
            StringBuffer content = new StringBuffer();
            if (!TextUtils.isEmpty(desc)) {
                content.append(desc);
            }
            if (!TextUtils.isEmpty(content)) {
                tvMomentsDesc.setText(content);
                wordMomentBean = activityUserProfileBean;
            }
        }
        // Clearing and refilling keeps momentsPublicBean the same object that the event handlers
        // later modify.
        momentsPublicBean.clear();
        momentsPublicBean.addAll(userProfileBean.getLatest_pictures());

        // A new adapter is built on each initData call; its extend callback and taps on empty grid
        // space both lead to openMomentPage.
        mAlbumAdapter = new AlbumAdapter(mContext, momentsPublicBean, 4, new AlbumAdapter.onClickItemListener() {
            @Override
            public void onClickExtend(int pos) {
                openMomentPage();
            }
        });
        gvMoments.setAdapter(mAlbumAdapter);
        gvMoments.setOnTouchBlankPositionListener(new ClickableGridView.OnTouchBlankPositionListener() {
            @Override
            public void onTouchBlank(MotionEvent event) {
                openMomentPage();
            }
        });
        // Runs after the list and description are set, since visibility is decided from them.
        updateMoments();

    }


    /**
     * Passes the profile owner's user id under "activity_profile_id" and asks ActivityUtils to
     * open the page named "MomentsActivity" with FLAG_ACTIVITY_NEW_TASK.
     */
    private void openMomentPage() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("activity_profile_id",
                userProfileBean.getAccount().getUsr_id());
        ActivityUtils.getInstance().openPage(mContext, "MomentsActivity", bundle,
                Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Pictures win over text: with one or more pictures the grid shows and the description is
     * hidden; with no pictures but non-empty text only the description shows; with neither the
     * moments block is hidden. It reads tvMomentsDesc's current text, so callers set that text
     * first.
     */
    private void updateMoments() {
        if (momentsPublicBean.size() > 0) {
            tvMomentsLabel.setVisibility(View.VISIBLE);
            tvMomentsDesc.setVisibility(View.GONE);
            gvMoments.setVisibility(View.VISIBLE);
            lineMomentsTop.setVisibility(View.VISIBLE);
            flMomentsGrid.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(tvMomentsDesc.getText().toString())) {
            tvMomentsLabel.setVisibility(View.VISIBLE);
            tvMomentsDesc.setVisibility(View.VISIBLE);
            lineMomentsTop.setVisibility(View.VISIBLE);
            gvMoments.setVisibility(View.GONE);
            flMomentsGrid.setVisibility(View.GONE);
        } else {
            tvMomentsLabel.setVisibility(View.GONE);
            tvMomentsDesc.setVisibility(View.GONE);
            flMomentsGrid.setVisibility(View.GONE);
            lineMomentsTop.setVisibility(GONE);
        }
    }

    /**
     * VerifyLayout is created and added to rlVerifyContainer once, then refreshed on each data
     * load, so repeated setUserProfileBean calls do not stack panels.
     */
    private void initMyProfileData() {
        if (mVerifyLayout == null) {
            mVerifyLayout = new VerifyLayout(mContext);
            rlVerifyContainer.addView(mVerifyLayout);
        }
        mVerifyLayout.showVerify(1, userProfileBean);
        // When the can_click_seek resource flag is false, the certified-verify part of the panel
        // is hidden.
        if (!ViewUtils.getBoolean(R.bool.can_click_seek)) {
            mVerifyLayout.HideCertified_Verify();
        }
    }

    @OnClickEvent(ids = {"tvMomentsLabel", "tvMomentsDesc","flMomentsGrid"})
    public void onMomentsClick(View view) {
        // Rapid repeat taps are dropped by ViewUtils.isFastClick.
        if (mContext == null || ViewUtils.isFastClick()) return;

        int viewId = view.getId();
        if (viewId == R.id.tvMomentsLabel || viewId == R.id.tvMomentsDesc || viewId ==R.id.flMomentsGrid) {
            openMomentPage();
        }
    }

    @Subscribe
    public void onPhotoUploadSuccess(@NonNull PhotoUploadSuccessEvent event) {
        // Only uploads tagged "moment" change this section; every event still reaches
        // mVerifyLayout at the end.
        if (!isOwnProfile || event == null)  return;
        boolean needNotify = false;
        if (!TextUtils.isEmpty(event.uploadPhotoFrom) && "moment".equals(event.uploadPhotoFrom)) {
            if (!TextUtils.isEmpty(event.content) && !TextUtils.isEmpty(event.activityId)) {
                // A text moment is adopted only when none is held; if wordMomentBean exists its
                // own description stays, e.g. an old "hi" remains even when the event carries
                // "new".
                if (wordMomentBean == null) {
                    wordMomentBean = new ActivityItemBean();
                    wordMomentBean.setActivity_id(event.activityId);
                    wordMomentBean.setActivity_desc(event.content);
                }
                String desc = wordMomentBean.getActivity_desc();
                StringBuffer content = new StringBuffer();
                if (!TextUtils.isEmpty(desc)) {
                    content.append(desc);
                }
                if (!TextUtils.isEmpty(content)) {
                    tvMomentsDesc.setText(content);
                }

            } else if (event.picturesBean != null && event.picturesBean.getPicture() != null) {
                if (momentsPublicBean.size() == 0) {
                    momentsPublicBean.clear();
                }
                // New pictures go to the front so the newest shows first in the grid.
                momentsPublicBean.addFirst(event.picturesBean.getPicture());
                needNotify = true;
            }
        }
        updateMoments();
        if (needNotify) {
            // mAlbumAdapter exists only after initMoments, so this relies on setUserProfileBean
            // having run before the event.
            mAlbumAdapter.notifyDataSetChanged();
        }
        if (mVerifyLayout != null) {
            mVerifyLayout.onPhotoUploadSuccess(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoUpdateEvent(PhotoUpdateEvent event) {
        if (!isOwnProfile) return;
        updateMoments();
    }

    @Subscribe
    public void onUpdatePhotoMomentsEvent(PhotoUpdateMomentsEvent event) {
        if (!isOwnProfile || event == null) return;
        // Removal looks up event.pictureBean with equals; if it is absent the list is unchanged
        // but the adapter and visibility are still refreshed.
        momentsPublicBean.remove(event.pictureBean);
        mAlbumAdapter.notifyDataSetChanged();
        updateMoments();
    }

    @Subscribe
    public void onMomentsDeleteEvent(MomentsDeleteEvent event) {
        if (!isOwnProfile || event == null) return;
        // Text is cleared only when the deleted moment's id matches the held moment's id, so
        // deleting another moment leaves the description shown.
        if (wordMomentBean != null && !TextUtils.isEmpty(wordMomentBean.getActivity_id())
                && !TextUtils.isEmpty(event.momentId)
                && event.momentId.equals(wordMomentBean.getActivity_id())) {
            tvMomentsDesc.setText("");
            wordMomentBean = null;
        }
        updateMoments();
    }

    @Subscribe
    public void onUserGoldServiceEvent(UserGoldServiceEvent event) {
        // mVerifyLayout exists only after initMyProfileData, so gold and verify events before the
        // first data load are ignored.
        if(event.isGold && null != mVerifyLayout ){
            mVerifyLayout.showGoldState();
        }
    }

    @Subscribe
    public void onVerifyEvent(VerifyEvent verifyEvent) {
        if (mVerifyLayout != null) {
            mVerifyLayout.onVerifyEvent(verifyEvent);
        }
    }

    /**
     * Checks registration first, so calling it for another user's profile, which never registered,
     * does nothing; afterwards no event updates arrive.
     */
    public void cancelEdit() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
