/*
 * Lists all moments in a pull-to-refresh list on the DataLoadFragment base, supplying its views,
 * adapter, cached filter and header. viewCreated binds the views by hand and attaches click
 * listeners before handing over to the base class. Camera and publish-text clicks start the upload
 * flow with type 25, and the filter button opens FilterActivity. A matching photo-upload event
 * refreshes the list.
 */
package com.norrovel.dating.moments.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norrovel.dating.lib.activity.ImageSelectorActivity;
import com.norrovel.dating.lib.bean.MomentsFilterBean;
import com.norrovel.dating.lib.event.PhotoUploadSuccessEvent;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.CacheUtils;
import com.norrovel.dating.lib.utils.UploadPhotoUtil;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.view.RecyclerViewVerticalDivider;
import com.norrovel.dating.lib.view.ThemeImageView;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.norrovel.dating.moments.R;
import com.norrovel.dating.moments.activity.FilterActivity;
import com.norrovel.dating.moments.adapter.ActivityAdapter;
import com.norrovel.dating.moments.view.LocalCacheHeadView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AllFragment extends DataLoadFragment {

    private ThemeImageView ivCamera;
    private CardView cvMomentPublish;
    private TextView tvPublishMoments;
    private TextView tvPublishLuxury;
    private ProgressCombineView mProgressCombineView;
    private XRecyclerView mRecyclerView;
    private TextView tvEmptyTips;
    private Button btnChangeFilter;

    /**
     * Null args are skipped, so a new instance keeps no arguments Bundle rather than an empty one.
     */
    public static AllFragment newInstance(Bundle args) {
        AllFragment fragment = new AllFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    protected MomentsFilterBean getFilter() {
        // The filter comes from the shared CacheUtils cache, so clearing it in onPhotoUploaded
        // changes what this getter returns on the next call.
        return CacheUtils.getInstance().getMomentsFilterBean();
    }

    @Override
    protected ProgressCombineView getProgressCombineView() {
        return mProgressCombineView;
    }

    @Override
    protected XRecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    protected TextView getEmptyTips() {
        return tvEmptyTips;
    }

    @Override
    protected Button getChangeFilter() {
        return btnChangeFilter;
    }

    @Override
    protected ActivityAdapter getAdapter() {
        // Differs from LuxuryFragment's adapter only in the second argument, which is true here
        // and false there.
        return new ActivityAdapter(mActivity, true, MOMENTTAG, activityList, profileId, false, needFooter, true, false,
                mToolbar);
    }

    @Override
    protected void initLayoutManager() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        mRecyclerView.addItemDecoration(new RecyclerViewVerticalDivider(20));
    }

    @Override
    protected TextView getTvPublishMoments() {
        return tvPublishMoments;
    }

    @Override
    protected TextView getTvPublishLuxury() {
        return tvPublishLuxury;
    }

    @Override
    protected LocalCacheHeadView getLocalCacheHeadView() {
        // Passes false where LuxuryFragment passes true.
        return new LocalCacheHeadView(mContext, false);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_moments, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        // Views are bound first so any getter called from super.viewCreated returns a bound view
        // rather than null.
        bindView();
        setToolBar();
        super.viewCreated(view, savedInstanceState);
    }

    private void bindView() {
        mProgressCombineView = (ProgressCombineView) bindViewById(R.id.mProgressCombineView);
        mRecyclerView = (XRecyclerView) bindViewById(R.id.mRecyclerView);
        tvEmptyTips = (TextView) bindViewById(R.id.tvEmptyTips);
        btnChangeFilter = (Button) bindViewById(R.id.btnChangeFilter);
        ivCamera = (ThemeImageView) bindViewById(R.id.ivCamera);
        tvPublishMoments = (TextView) bindViewById(R.id.tvPublishMoments);
        tvPublishLuxury = (TextView) bindViewById(R.id.tvPublishLuxury);
        cvMomentPublish = (CardView) bindViewById(R.id.cvMomentPublish);

        // Only these three views get this fragment as click listener. tvPublishLuxury is hidden in
        // changeVisible and gets none.
        ivCamera.setOnClickListener(this);
        tvPublishMoments.setOnClickListener(this);
        btnChangeFilter.setOnClickListener(this);
    }

    /**
     * 设置发布按钮文案和图标的显示隐藏
     */
    @Override
    protected void changeVisible() {
        // This list shows the moments publish label and hides the luxury one; LuxuryFragment does
        // the reverse.
        tvPublishLuxury.setVisibility(View.GONE);
        tvPublishMoments.setVisibility(View.VISIBLE);

        //设置分发中状态是否显示
        if (isShowPublishButton) {
            cvMomentPublish.setVisibility(View.VISIBLE);
        } else {
            cvMomentPublish.setVisibility(View.GONE);
        }
    }

    public void setToolBar() {
    }

    /**
     * Both targets get the same bundle, and is_publish_moments_status is true only for the publish
     * text. The camera icon adds EXTRA_MOMENTS_OUT and opens the upload dialog, while the publish
     * text opens ImageSelectorActivity. Any other view builds the bundle but launches nothing.
     */
    public void publishMoments(View view) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_can_edit_photo", true);
        // 25 is one of the two upload codes that onPhotoUploaded accepts; the other is
        // LuxuryFragment's 9.
        int uploadPhotoType = 25;
        bundle.putBoolean("is_publish_moments_status", view.getId() == R.id.tvPublishMoments);
        bundle.putInt("ImageSelectorCallFrom", uploadPhotoType);
        bundle.putString("UploadPhotoFrom", "moment");
        bundle.putBoolean("EXTRA_IMPORT_PHOTO_RETURNURL", true);
        bundle.putInt("EXTRA_FROM_ME", MOMENTTAG);
        if (view.getId() == R.id.ivCamera) {
            bundle.putInt("EXTRA_MOMENTS_OUT", 1);
            UploadPhotoUtil.showUploadPhotoDialog(getContext(), bundle);
        } else if (view.getId() == R.id.tvPublishMoments) {
            // REORDER_TO_FRONT brings an existing ImageSelectorActivity forward instead of
            // starting a second copy.
            ActivityUtils.getInstance().switchActivity(mContext, ImageSelectorActivity.class, bundle, Intent
                    .FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler runs on every click. The detached and fast-click checks after it guard
        // only the handling below.
        super.onClick(v);
        if (null == mActivity || ViewUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.ivCamera || v.getId() == R.id.tvPublishMoments) {
            publishMoments(v);
        } else if (v.getId() == R.id.btnChangeFilter) {
            //filter options
            Intent intent = new Intent(mContext, FilterActivity.class);
            // 32 is the request code for the filter screen's result.
            startActivityForResult(intent, 32);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        // Hidden tabs ignore uploads. Codes 25 and 9 are the upload types set by this fragment and
        // LuxuryFragment, and uploadPhotoFrom must be exactly "moment", so uploads started from
        // elsewhere do not refresh this list.
        if (event != null && !isHidden) {
            if ((event.code == 25 || event.code == 9)) {
                if (TextUtils.isEmpty(event.uploadPhotoFrom) || !"moment".equals(event.uploadPhotoFrom)) {
                    return;
                }
                // When the can_click_seek resource is true, the cached filter is cleared before
                // the refresh. If the reload reads getFilter, it then runs unfiltered.
                if (ViewUtils.getBoolean(R.bool.can_click_seek)) {
                    CacheUtils.getInstance().clearMomentsFilter();
                }
                mRecyclerView.refresh();
            }
        }
    }
}
