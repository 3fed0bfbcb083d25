/*
 * Shows the luxury moments list on the same DataLoadFragment base, with views filled by
 * @BindViewById, no filter and its own header setting. Clicking the toolbar scrolls the list to
 * the top, and the toolbar is clickable only while this page is visible. Camera and luxury-publish
 * clicks open the upload dialog with type 9, and the filter button opens FilterActivity. A
 * matching photo-upload event refreshes the list.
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

import com.norrovel.dating.lib.bean.MomentsFilterBean;
import com.norrovel.dating.lib.event.PhotoUploadSuccessEvent;
import com.norrovel.dating.lib.utils.UploadPhotoUtil;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.view.RecyclerViewVerticalDivider;
import com.norrovel.dating.lib.view.ThemeImageView;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.norrovel.dating.moments.R;
import com.norrovel.dating.moments.activity.FilterActivity;
import com.norrovel.dating.moments.adapter.ActivityAdapter;
import com.norrovel.dating.moments.view.LocalCacheHeadView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LuxuryFragment extends DataLoadFragment {

    @BindViewById
    private ThemeImageView ivCamera;
    @BindViewById
    private CardView cvMomentPublish;
    @BindViewById
    private TextView tvPublishMoments;
    @BindViewById
    private TextView tvPublishLuxury;
    @BindViewById
    private ProgressCombineView mProgressCombineView;
    @BindViewById
    private XRecyclerView mRecyclerView;
    @BindViewById
    private TextView tvEmptyTips;
    @BindViewById
    private Button btnChangeFilter;
    /**
     * Read only by changeVisible. Nothing in this class changes it, so the publish card stays
     * visible.
     */
    private boolean isShowPublishButton = true;

    public static LuxuryFragment newInstance(Bundle args) {
        LuxuryFragment fragment = new LuxuryFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_luxury, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        // setToolBar runs before super.viewCreated and does nothing if mToolbar is still null at
        // that point.
        setToolBar();
        super.viewCreated(view, savedInstanceState);
    }

    /**
     * 设置发布按钮文案和图标的显示隐藏
     */
    @Override
    protected void changeVisible() {
        // The reverse of AllFragment: the luxury publish label is shown and the moments one is
        // hidden.
        tvPublishLuxury.setVisibility(View.VISIBLE);
        tvPublishMoments.setVisibility(View.GONE);

        //设置分发中状态是否显示
        if (isShowPublishButton) {
            cvMomentPublish.setVisibility(View.VISIBLE);
        } else {
            cvMomentPublish.setVisibility(View.GONE);
        }
    }

    @Override
    protected MomentsFilterBean getFilter() {
        // Returns null where AllFragment returns the cached filter.
        return null;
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
        // The second argument is false, unlike AllFragment's true; all other arguments match.
        return new ActivityAdapter(mActivity, false, MOMENTTAG, activityList, profileId, false, needFooter, true,
                false, mToolbar);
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
        // Passes true where AllFragment passes false.
        return new LocalCacheHeadView(mContext, true);
    }


    public void setToolBar() {
        if (mToolbar != null) {
            mToolbar.setClickable(true);
            // Tapping the toolbar jumps straight to the first item, without smooth scrolling.
            mToolbar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    mRecyclerView.getLayoutManager().scrollToPosition(0);
                }
            });
        }
    }

    @OnClickEvent(ids = {"btnChangeFilter"})
    public void changeFilterOptions(View view) {
        // Ignored when detached from its activity or on a rapid repeat click.
        if (null == mActivity || ViewUtils.isFastClick()) {
            return;
        }
        //filter options
        Intent intent = new Intent(mContext, FilterActivity.class);
        startActivityForResult(intent, 32);
    }

    /**
     * Unlike AllFragment, both views open the upload dialog with EXTRA_MOMENTS_OUT set, and no
     * is_publish_moments_status flag is sent.
     */
    @OnClickEvent(ids = {"ivCamera", "tvPublishLuxury"})
    public void publishMoments(View view) {
        if (!ViewUtils.isFastClick()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("extra_can_edit_photo", true);
            // 9 is one of the two upload codes that onPhotoUploaded accepts; the other, 25,
            // belongs to AllFragment.
            int uploadPhotoType = 9;
            bundle.putInt("ImageSelectorCallFrom", uploadPhotoType);
            bundle.putString("UploadPhotoFrom", "moment");
            bundle.putBoolean("EXTRA_IMPORT_PHOTO_RETURNURL", true);
            bundle.putInt("EXTRA_FROM_ME", MOMENTTAG);
            bundle.putInt("EXTRA_MOMENTS_OUT", 1);
            UploadPhotoUtil.showUploadPhotoDialog(getContext(), bundle);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        // Uses the same checks as AllFragment: the page must be visible, the code 25 or 9, and the
        // source exactly "moment". Unlike AllFragment, no cached filter is cleared before
        // refreshing.
        if (event != null && !isHidden) {
            if ((event.code == 25 || event.code == 9)) {

                if (TextUtils.isEmpty(event.uploadPhotoFrom) || !"moment".equals(event.uploadPhotoFrom)) {
                    return;
                }

                mRecyclerView.refresh();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isHidden is updated even before the view exists, so onPhotoUploaded stops refreshing
        // once the page is no longer visible to the user.
        isHidden = !isVisibleToUser;
        // The guards cover calls made before the fragment is attached or the toolbar is set.
        // Toggling clickable keeps toolbar taps from scrolling this list while another page is
        // showing.
        if (mActivity != null && mToolbar != null) {
            if (!isVisibleToUser) {
                mToolbar.setClickable(false);
            } else {
                mToolbar.setClickable(true);
            }
        }
    }

}
