/*
 * Concrete browse list with sort 0. It reads the cached filter, builds a vertical BrowseAdapter
 * list with item spacing, and leaves loading and paging to DataLoadFragment, which pulls these
 * pieces through its getter hooks in viewCreated. A BrowseRefreshEvent reruns doFilter, which
 * reloads only if the cached filter changed.
 */
package com.norrovel.dating.browse.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrovel.dating.browse.R;
import com.norrovel.dating.browse.adapter.BaseAdapter;
import com.norrovel.dating.browse.adapter.BrowseAdapter;
import com.norrovel.dating.browse.view.SpaceItemDecoration;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.FilterBean;
import com.norrovel.dating.lib.event.BrowseRefreshEvent;
import com.norrovel.dating.lib.utils.CacheUtils;
import com.norrovel.dating.lib.utils.RateUsUtil;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.greenrobot.eventbus.Subscribe;

public class LastLoginFragment extends DataLoadFragment {

    /**
     * These injected views shadow the parent's fields of the same name. The parent gets them
     * through getProgressCombineView and getRecyclerView and stores its own references.
     */
    @BindViewById
    private ProgressCombineView mProgressCombineView;
    @BindViewById
    private XRecyclerView mRecyclerView;
    /**
     * Turns false after the first browse load finishes, whatever its outcome.
     */
    private boolean showBanner = true;
    private BrowseAdapter adapter;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_last_login, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        super.viewCreated(view, savedInstanceState);
    }

    @Override
    protected int getSortBy() {
        return 0;
    }

    @Override
    protected FilterBean getFilter() {
        return CacheUtils.getInstance().getFilterBean();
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
    protected BaseAdapter getAdapter() {
        adapter = new BrowseAdapter(mContext, userProfileList);
        // The rate-us row is enabled only for golden users, and only when RateUsUtil says it
        // should show.
        if (App.getUser_2().isGolden() && RateUsUtil.shouldShow(mContext)) {
            adapter.setNeedRateUs(true);
        }
        return adapter;
    }

    @Override
    protected void initLayoutManager() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Uses this class's own injected list, because the parent calls this before it reads
        // getRecyclerView.
        mRecyclerView.setLayoutManager(mLayoutManager);
        int spacingInPixels = ViewUtils.getDimensionPixelSize(R.dimen.browse_list_item_space);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
    }

    @Override
    protected void onGetBrowseListFinished() {
        if (showBanner) showBanner = false;
    }

    @Override
    protected boolean canRefresh() {
        // Pull-to-refresh and the first load are always allowed.
        return true;
    }

    @OnClickEvent(ids = {"btnChangeFilter"})
    @Override
    public void changeFilterOptions(View view) {
        super.changeFilterOptions(view);
    }

    /**
     * Do filter
     */
    @Subscribe
    public void doFilterRefresh(BrowseRefreshEvent event) {
        // Re-reads the cached filter through getFilter and reloads only if it changed.
        doFilter();
    }
}
