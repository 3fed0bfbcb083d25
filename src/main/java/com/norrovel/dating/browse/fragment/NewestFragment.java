/*
 * Shows the browse list with sort 2 and the filter saved in CacheUtils, reusing the
 * DataLoadFragment base for paging and loading. Unlike the near-by list it sets no GPS or profile
 * condition, so every refresh may go ahead. A BrowseRefreshEvent reruns the filter, and the
 * change-filter button goes to the base class handler.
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
import com.norrovel.dating.lib.bean.FilterBean;
import com.norrovel.dating.lib.event.BrowseRefreshEvent;
import com.norrovel.dating.lib.utils.CacheUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.greenrobot.eventbus.Subscribe;

public class NewestFragment extends DataLoadFragment {

    @BindViewById
    private ProgressCombineView mProgressCombineView;
    @BindViewById
    private XRecyclerView mRecyclerView;

    private BrowseAdapter adapter;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_newest, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        super.viewCreated(view, savedInstanceState);
    }

    @Override
    protected int getSortBy() {
        return 2;
    }

    /**
     * Loads with the filter kept in CacheUtils, so filter changes saved there are used on the next
     * load.
     */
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
        adapter = new BrowseAdapter(mContext,userProfileList);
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
     * No precondition here: every refresh may proceed.
     */
    @Override
    protected boolean canRefresh() {
        return true;
    }

    /**
     * The annotation binds the btnChangeFilter click to this override, which only passes it on to
     * the base implementation.
     */
    @OnClickEvent(ids = {"btnChangeFilter"})
    @Override
    public void changeFilterOptions(View view) {
        super.changeFilterOptions(view);
    }

    /**
     * EventBus delivers BrowseRefreshEvent here, and the list is reloaded through the base
     * doFilter.
     */
    @Subscribe
    public void doFilterRefresh(BrowseRefreshEvent event) {
        doFilter();
    }
}
