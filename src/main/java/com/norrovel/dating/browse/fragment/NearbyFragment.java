/*
 * Shows a location-based browse list that loads only while device GPS is on and the user's profile
 * is loaded. It fills the list hooks the DataLoadFragment base calls, and canRefresh gates each
 * reload. That gate either shows the open-GPS panel, fetches the profile and retries, or lets
 * onRefresh build a sort-4 filter, look up the current location and call getBrowseList. The
 * visibility of flOpenGps is used as a record of the last GPS check. onResume and the sort and
 * profile events read that record to decide whether to reload.
 */
package com.norrovel.dating.browse.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norrovel.dating.browse.Event.NearBySortChangeEvent;
import com.norrovel.dating.browse.R;
import com.norrovel.dating.browse.activity.EditProfileActivity;
import com.norrovel.dating.browse.activity.NearBySortActivity;
import com.norrovel.dating.browse.adapter.BaseAdapter;
import com.norrovel.dating.browse.adapter.NearbyAdapter;
import com.norrovel.dating.browse.view.SpaceItemDecoration;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.FilterBean;
import com.norrovel.dating.lib.bean.LocationBean;
import com.norrovel.dating.lib.event.UpdateMyProfileEvent;
import com.norrovel.dating.lib.manager.LocationCustomManager;
import com.norrovel.dating.lib.utils.CacheUtils;
import com.norrovel.dating.lib.utils.Utils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class NearbyFragment extends DataLoadFragment {

    @BindViewById
    private Button btn_sort;
    @BindViewById
    private Button btnChangeFilter;
    @BindViewById
    private Button btn_refine;
    @BindViewById
    private TextView tv_tips2;
    @BindViewById
    private TextView tvEmptyTips;
    @BindViewById
    private FrameLayout flOpenGps;
    @BindViewById
    private ProgressCombineView mProgressCombineView;
    @BindViewById
    private XRecyclerView mRecyclerView;
    private NearbyAdapter adapter;
    /**
     * Host callback used by the change-filter button; it may be null, so each use checks it first.
     */
    private OnSwitchPage mOnSwitchPage;
    private int SORTACTIVITYREQUESTCODE = 11;
    static public int RESULTCODE_CHANGED = 21;

    public void setOnSwitchPage(OnSwitchPage mOnSwitchPage) {
        this.mOnSwitchPage = mOnSwitchPage;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nearby, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        super.viewCreated(view, savedInstanceState);
        tvEmptyTips.setText(R.string.tips_no_more_for_browse);
        btnChangeFilter.setText(R.string.btn_search_matches);
    }

    /**
     * Reloads only when the GPS panel no longer matches the real GPS state. For example, the panel
     * is visible, the user turns GPS on in settings and returns, and the first branch refreshes so
     * the list replaces the panel.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (flOpenGps != null) {
            if (flOpenGps.getVisibility() == View.VISIBLE && Utils.isMyGPSOpen(mContext)){
                mProgressCombineView.setVisibility(View.VISIBLE);
                mRecyclerView.refresh();
            }
            // Mirror case: the list was showing and GPS was turned off meanwhile, so a refresh
            // lets canRefresh show the panel again.
            if (flOpenGps.getVisibility() == View.GONE && !Utils.isMyGPSOpen(mContext)){
                mProgressCombineView.setVisibility(View.VISIBLE);
                mRecyclerView.refresh();
            }
        }
    }

    @Override
    protected int getSortBy() {
        return 4;
    }

    @Override
    protected FilterBean getFilter() {
        return new FilterBean();
    }

    @Override
    protected ProgressCombineView getProgressCombineView() {
        return mProgressCombineView;
    }

    /**
     * Each call inflates a new near-by header, adds it to the list and points tv_tips2 at the
     * header's own TextView instead of the one bound from the layout.
     */
    @Override
    protected XRecyclerView getRecyclerView() {
        View header = LayoutInflater.from(mContext).inflate(R.layout.header_view_near_by, (ViewGroup) mRecyclerView.getParent(), false);
        mRecyclerView.addHeaderView(header);
        tv_tips2 = header.findViewById(R.id.tv_tips2);
        return mRecyclerView;
    }

    @Override
    protected BaseAdapter getAdapter() {
        adapter = new NearbyAdapter(mContext,userProfileList,true);
        return adapter;
    }

    @Override
    protected void initLayoutManager() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        int spacingInPixels = ViewUtils.getDimensionPixelSize(R.dimen.browse_list_item_space);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
    }

    /**
     * Returns true only when GPS is on and the user's complete profile is loaded; the two other
     * paths set the views themselves and return false.
     */
    @Override
    protected boolean canRefresh() {
        boolean result = false;
        // GPS off: stop the pull-to-refresh spinner, hide progress and show the open-GPS panel so
        // the list does not wait for a load that is not started.
        if (!Utils.isMyGPSOpen(mContext)){
            mRecyclerView.refreshComplete();
            mProgressCombineView.setVisibility(View.GONE);
            flOpenGps.setVisibility(View.VISIBLE);
        }else {
            // Profile not loaded yet: fetch it and return false now; the callback retries
            // onRefresh once the profile is there, or else loads the list directly so the screen
            // is not left empty.
            if (App.getUser_2() == null || App.getUser_2().getComplete_profile_info() == null) {
                getMyProfile(new Runnable() {
                    @Override
                    public void run() {
                        if (App.getUser_2() != null && App.getUser_2().getComplete_profile_info() != null) {
                            onRefresh();
                        } else {
                            getBrowseList();
                        }
                    }
                });
            }else {
                mProgressCombineView.setVisibility(View.VISIBLE);
                flOpenGps.setVisibility(View.GONE);
                result = true;
            }
        }
        return result;
    }

    /**
     * Starts from page 0 with a fresh filter, sort 4 matching getSortBy, and the distance cached
     * for this user id.
     */
    @Override
    public void onRefresh() {
        boolean isRefresh = canRefresh();
        if (isRefresh) {
            mPageNum = 0;
            mFilterBean = new FilterBean();
            mFilterBean.setSort_by(4);
            mFilterBean.setCustom_distance(CacheUtils.getInstance().getNeatByDiatance(getUser().getUsr_id()));
            // The list loads inside the location callback whether or not a location came back; a
            // null result only leaves gps_lat and gps_lon unset, and state is not checked.
            LocationCustomManager.getInstance().updateJustLocation(new LocationCustomManager.onLocationCustomManagerInterface() {
                @Override
                public void onLocationCustomManagerCallBack(int state, LocationBean data) {
                    if (data != null){
                        mFilterBean.setGps_lat(data.getGps_latitude());
                        mFilterBean.setGps_lon(data.getGps_longitude());
                    }
                    getBrowseList();
                }
            });
        }
    }


    @OnClickEvent(ids = {"btn_sort", "btn_refine", "btnChangeFilter", "btnOpenGps"})
    public void onClickListener(View view) {
        // Drops repeated taps so a double tap does not open the same screen twice.
        if (ViewUtils.isFastClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.btn_refine) {
            mContext.startActivity(new Intent(mContext, EditProfileActivity.class));
        } else if (id == R.id.btnChangeFilter) {
            if (mOnSwitchPage != null) {
                mOnSwitchPage.onSwitchPage(0);
            }
        } else if (id == R.id.btnOpenGps) {
            Intent intent = new Intent();
            intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
            // NEW_TASK lets the settings screen start even when mContext is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                intent.setAction(android.provider.Settings.ACTION_SETTINGS);
                try {
                    mContext.startActivity(intent);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } else if (id == R.id.btn_sort) {
            mContext.startActivity(new Intent(mContext, NearBySortActivity.class));
        }
    }

    /**
     * Acts only while the list, not the GPS panel, is showing. A non-empty list is scrolled to the
     * top and pull-refreshed after 500 ms; an empty one shows loading and calls onRefresh straight
     * away.
     */
    @Override
    public void nearBySortChangeListener(NearBySortChangeEvent event) {
        super.nearBySortChangeListener(event);
        if (flOpenGps != null && flOpenGps.getVisibility() != View.VISIBLE) {
            if (userProfileList.size()>0){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.scrollToPosition(0);
                        mRecyclerView.refresh();
                    }
                },500);
            }else {
                mProgressCombineView.showLoading();
                onRefresh();
            }
        }
    }

    /**
     * Same reload rule as nearBySortChangeListener, run after the user's profile changes.
     */
    @Override
    public void onUpdateMyProfileEvent(UpdateMyProfileEvent event) {
        super.onUpdateMyProfileEvent(event);
        if ( flOpenGps!= null){
            if (flOpenGps.getVisibility() != View.VISIBLE){
                if (userProfileList.size()>0){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRecyclerView.scrollToPosition(0);
                            mRecyclerView.refresh();
                        }
                    },500);
                }else {
                    mProgressCombineView.showLoading();
                    onRefresh();
                }
            }
        }
    }

    /**
     * Both teardown callbacks clear the host listener so this fragment keeps no reference to it
     * afterwards.
     */
    @Override
    public void onDestroy() {
        mOnSwitchPage = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        mOnSwitchPage = null;
        super.onDetach();
    }

    @Override
    protected void setCanFilter(boolean canFilter) {
        super.setCanFilter(canFilter);
        if (tv_tips2 == null){
            return;
        }
    }
}
