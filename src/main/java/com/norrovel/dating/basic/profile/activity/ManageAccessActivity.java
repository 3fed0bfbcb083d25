/*
 * Two independently paged lists, one per tab, share a single RecyclerView. selectTab swaps the
 * adapter and the empty text, while loadPage fetches a tab's next page using the list size as its
 * offset. Per-tab state lives in the hasMore and isLoading arrays, indexed by TAB_REQUESTS (0) and
 * TAB_SHARED (1), so both tabs may load at the same time. Row buttons reach grantAccess or
 * removeAccess through an AccessListener bound to one list. Each success edits the local lists and
 * calls notifyTab, which refreshes that adapter and, only for the visible tab, the empty view.
 */
package com.norrovel.dating.basic.profile.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.profile.adapter.ManageAccessAdapter;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.CommonArrayBean;
import com.norrovel.dating.lib.bean.PhotoRequestResBean;
import com.norrovel.dating.lib.bean.ResultBean;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.IntentUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;

import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;

/**
 * Who may see my private photos: the Requests tab lists members who asked (grant or decline), the
 * Shared tab the members who have access (unshare). Lists load a page at a time as they scroll.
 */
@BindLayoutById(layoutId = "activity_manage_access")
public class ManageAccessActivity extends ToolbarActivity {

    /**
     * Rows asked for per request. A page shorter than this marks the end of the list, so a last
     * page of exactly 20 rows costs one more fetch that returns nothing.
     */
    private static final int PAGE_SIZE = 20;
    private static final int TAB_REQUESTS = 0;
    private static final int TAB_SHARED = 1;

    @BindViewById
    private TextView tvTabRequests;
    @BindViewById
    private TextView tvTabShared;
    @BindViewById
    private RecyclerView rvAccess;
    @BindViewById
    private TextView tvEmpty;

    private final LinkedList<CommonArrayBean> mRequestList = new LinkedList<>();
    private final LinkedList<CommonArrayBean> mSharedList = new LinkedList<>();
    private ManageAccessAdapter mRequestAdapter;
    private ManageAccessAdapter mSharedAdapter;

    private int currentTab = TAB_REQUESTS;
    /**
     * Indexed by tab constant. hasMore starts true so the first scroll may load, and isLoading
     * blocks a second request for the same tab while one is in flight.
     */
    private final boolean[] hasMore = {true, true};
    private final boolean[] isLoading = {false, false};

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_manage_access);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void initUI() {
        // true builds the Requests adapter and false the Shared one. Each listener is bound to the
        // same list and tab as its adapter, so positions resolve against the right list.
        mRequestAdapter = new ManageAccessAdapter(mContext, mRequestList, true);
        mRequestAdapter.setListener(new AccessListener(mRequestList, TAB_REQUESTS));
        mSharedAdapter = new ManageAccessAdapter(mContext, mSharedList, false);
        mSharedAdapter.setListener(new AccessListener(mSharedList, TAB_SHARED));

        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        rvAccess.setLayoutManager(layoutManager);
        rvAccess.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The next page is asked for when the last row comes into view.
                if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= currentList().size() - 1) {
                    // Only the visible tab pages. A dy of 0 or less, as on an upward scroll or a
                    // layout pass, asks for nothing.
                    loadPage(currentTab, false);
                }
            }
        });
        // selectTab runs before the loads, so its showEmpty sees isLoading still false. The empty
        // view is evaluated again by notifyTab once the Requests load ends. Both tabs load here,
        // so Shared already has rows when first opened.
        selectTab(TAB_REQUESTS);
        loadPage(TAB_REQUESTS, true);
        loadPage(TAB_SHARED, true);
    }

    @OnClickEvent(ids = {"tvTabRequests", "tvTabShared"})
    public void onTabClick(View view) {
        // Any id other than tvTabShared selects Requests.
        selectTab(view.getId() == R.id.tvTabShared ? TAB_SHARED : TAB_REQUESTS);
    }

    private void selectTab(int tab) {
        currentTab = tab;
        tvTabRequests.setSelected(tab == TAB_REQUESTS);
        tvTabShared.setSelected(tab == TAB_SHARED);
        // Only the adapter changes. Each list and its paging state stay as they were, so switching
        // back shows the rows already loaded without a new request.
        rvAccess.setAdapter(tab == TAB_REQUESTS ? mRequestAdapter : mSharedAdapter);
        showEmpty();
    }

    private LinkedList<CommonArrayBean> currentList() {
        return currentTab == TAB_REQUESTS ? mRequestList : mSharedList;
    }

    private void showEmpty() {
        // The empty text shows only once loading has ended with no rows, so a first page still in
        // flight does not bring it up.
        boolean empty = currentList().isEmpty() && !isLoading[currentTab];
        tvEmpty.setText(currentTab == TAB_REQUESTS ? R.string.tips_no_access_request : R.string.tips_no_shared_access);
        tvEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    private void notifyTab(int tab) {
        if (tab == TAB_REQUESTS) {
            mRequestAdapter.notifyDataSetChanged();
        } else {
            mSharedAdapter.notifyDataSetChanged();
        }
        // tvEmpty belongs to whichever tab is showing, so a hidden tab leaves it alone; selectTab
        // recomputes it on a switch.
        if (tab == currentTab) {
            showEmpty();
        }
    }

    /**
     * refresh starts the list again from its first row.
     */
    private void loadPage(final int tab, final boolean refresh) {
        // A refresh ignores hasMore but still waits for a load of the same tab that is already
        // running.
        if (isLoading[tab] || (!refresh && !hasMore[tab])) {
            return;
        }
        final LinkedList<CommonArrayBean> list = tab == TAB_REQUESTS ? mRequestList : mSharedList;
        // The offset is the count already held: with 40 rows loaded, the call asks from 40 for 20
        // more.
        int from = refresh ? 0 : list.size();
        isLoading[tab] = true;
        Call<PhotoRequestResBean> call = tab == TAB_REQUESTS
                ? HttpApiClient.whoRequestPrivatePhoto(from, PAGE_SIZE)
                : HttpApiClient.whoAccessPrivatePhoto(from, PAGE_SIZE);
        call.enqueue(new PageCallBack<PhotoRequestResBean>(this) {
            @Override
            public void onSuccess(Call<PhotoRequestResBean> call, PhotoRequestResBean response) {
                // Once the screen has closed, the reply is dropped; onFinish still clears
                // isLoading.
                if (isFinished()) {
                    return;
                }
                // The list is cleared only when the reply arrives, so the old rows stay visible
                // during the request.
                if (refresh) {
                    list.clear();
                }
                List<CommonArrayBean> page = response.getRes();
                if (page != null) {
                    list.addAll(page);
                }
                // A null or short page ends paging: 20 rows keep it open, 7 or none close it.
                hasMore[tab] = page != null && page.size() >= PAGE_SIZE;
            }

            @Override
            public void onFinish(Call<PhotoRequestResBean> call) {
                super.onFinish(call);
                // Cleared before notifyTab so that showEmpty sees the load as over and can show
                // the empty text.
                isLoading[tab] = false;
                if (!isFinished()) {
                    notifyTab(tab);
                }
            }
        });
    }

    /**
     * Grants the request: the member moves from Requests to Shared.
     */
    private void grantAccess(final CommonArrayBean bean) {
        RestClient.approvePrivateAlbumRequest(bean.getUsr_id()).enqueue(new PageCallBack<ResultBean>(this) {
            @Override
            public void onSuccess(Call<ResultBean> call, ResultBean response) {
                if (isFinished()) {
                    return;
                }
                // The same object moves: it is removed from Requests by identity, flagged approved
                // and placed first in Shared. Both tabs are notified because both lists changed.
                mRequestList.remove(bean);
                bean.setApproved(1);
                mSharedList.addFirst(bean);
                notifyTab(TAB_REQUESTS);
                notifyTab(TAB_SHARED);
            }
        });
    }

    /**
     * Declines a request or takes back the access: the member's record is deleted.
     */
    private void removeAccess(final CommonArrayBean bean, final LinkedList<CommonArrayBean> list, final int tab) {
        // Declining and unsharing both go through deletePhotoRequest with the member's usr_id. The
        // row leaves whichever list the listener passed in.
        HttpApiClient.deletePhotoRequest(bean.getUsr_id()).enqueue(new PageCallBack<BaseBean>(this) {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean response) {
                if (isFinished()) {
                    return;
                }
                // Removed by object rather than by position, since rows may have shifted while the
                // request was out.
                list.remove(bean);
                notifyTab(tab);
            }
        });
    }

    /**
     * Binds row callbacks to one list and tab. Positions are checked against that list's size
     * because a row may be tapped after its list shrank.
     */
    private class AccessListener implements ManageAccessAdapter.OnClickEventListener {

        private final LinkedList<CommonArrayBean> mList;
        private final int mTab;

        AccessListener(LinkedList<CommonArrayBean> list, int tab) {
            mList = list;
            mTab = tab;
        }

        @Override
        public void onItemClick(View view, int position) {
            // A position past the end of the list, or a click that isFastClick reports, is
            // ignored.
            if (position >= mList.size() || ViewUtils.isFastClick()) {
                return;
            }
            CommonArrayBean bean = mList.get(position);
            // The row is marked seen and redrawn before the profile opens.
            bean.setHadSeen(true);
            notifyTab(mTab);
            IntentUtils.toUserProfile(mContext, bean);
        }

        @Override
        public void onItemLongClick(View view, int position) {
        }

        @Override
        public void onAccessClick(View view, int position) {
            if (position < mList.size() && !ViewUtils.isFastClick()) {
                // Only an in-range position not caught by isFastClick sends the grant.
                grantAccess(mList.get(position));
            }
        }

        @Override
        public void onDeclineClick(View view, int position) {
            if (position < mList.size() && !ViewUtils.isFastClick()) {
                removeAccess(mList.get(position), mList, mTab);
            }
        }
    }
}
