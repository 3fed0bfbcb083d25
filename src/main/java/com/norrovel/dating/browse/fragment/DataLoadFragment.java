/*
 * Abstract base for a paged browse list of user profiles. Subclasses supply the sort order,
 * filter, views, adapter and layout manager, and viewCreated wires them together before starting
 * the first load through onRefresh. getBrowseList replaces userProfileList with the first page,
 * while onLoadMore appends the next page using mPageNum and the mHstId the server returned last.
 * EventBus subscriptions, registered in onAttach and dropped in onDetach or onDestroy, patch list
 * entries in place when wink, favorite, block or match events arrive. Network and re-login events
 * drive the progress view's error, retry and offline states.
 */
package com.norrovel.dating.browse.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.am.utility.utils.Loger;
import com.norrovel.dating.browse.Event.NearBySortChangeEvent;
import com.norrovel.dating.browse.R;
import com.norrovel.dating.browse.activity.FilterActivity;
import com.norrovel.dating.browse.adapter.BaseAdapter;
import com.norrovel.dating.browse.cache.SearchHistoryStore;
import com.norrovel.dating.browse.http.HttpApiClient;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseActivity;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.baseenum.MainMenuItemEnum;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.BrowseBean;
import com.norrovel.dating.lib.bean.FilterBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.event.FavoriteEvent;
import com.norrovel.dating.lib.event.LetMeetRemoveEvent;
import com.norrovel.dating.lib.event.LetsMeetMatchEvent;
import com.norrovel.dating.lib.event.MainMenuItemClickEvent;
import com.norrovel.dating.lib.event.NetworkChangeEvent;
import com.norrovel.dating.lib.event.ReLoginEvent;
import com.norrovel.dating.lib.event.UpdateMyProfileEvent;
import com.norrovel.dating.lib.event.UserBlockEvent;
import com.norrovel.dating.lib.event.UserProfileBlockEvent;
import com.norrovel.dating.lib.event.UserWinkEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.listener.OnRecycleListener;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.norrovel.dating.lib.widget.SnackTopPopup;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

public abstract class DataLoadFragment extends BaseFragment implements XRecyclerView.LoadingListener {
    /**
     * Id the server returns with each page. It is sent back with the next load-more request and
     * reset to 0 before every full reload, so a refresh starts without it.
     */
    protected int mHstId;
    /**
     * current page number
     */
    protected int mPageNum = 0;
    /**
     * every page show number
     */
    protected int mOffset = 30;
    /**
     * Set from getAdapter in viewCreated. Every change to userProfileList in this class is
     * followed by notifyDataSetChanged on it.
     */
    protected BaseAdapter mBaseAdapter;
    /**
     * Latest browse request, either a refresh or a load-more. It is replaced on each call and
     * cancelled in onDetach and onDestroy.
     */
    private Call getBrowseListCall;
    /**
     * Filter sent with every browse request. Its sort field and its no-preference values are
     * rewritten just before each request is built.
     */
    protected FilterBean mFilterBean;
    protected XRecyclerView mRecyclerView;
    protected ProgressCombineView mProgressCombineView;
    /**
     * String form of the filter last applied. doFilter reloads only when the current filter's
     * string differs from it.
     */
    protected String searchBeanValue = "";
    /**
     * Profiles currently shown. A refresh clears and refills it, a load-more appends to it, and
     * the event handlers edit or remove entries in place.
     */
    protected List<UserProfileItemBean> userProfileList = new ArrayList<>();
    private Call getUserProfileCall;
    /**
     * network is available or not.
     */
    protected boolean hasNetwork = true;
    /**
     * Sort order captured at view creation; the requests themselves call getSortBy again each
     * time.
     */
    protected int sortBy;
    //user profile load failed.
    protected boolean isLoadFiled = false;
    protected SnackTopPopup popup;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered here and unregistered in both onDetach and onDestroy, so the subscribers
        // below receive events from attach until detach.
        EventUtils.registerEventBus(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mActivity == null) return;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mActivity == null) return;
    }


    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        // Order matters: the filter gets its sort before the views are set up, and the first load
        // starts only at the end, once the adapter and loading listener are attached.
        sortBy = getSortBy();
        mFilterBean = getFilter();
        SearchHistoryStore.setSeekFilter(mFilterBean);
        if (mFilterBean != null) {
            mFilterBean.setSort_by(sortBy);
            // Remembers the starting filter so doFilter can tell whether it later changed.
            searchBeanValue = mFilterBean.getStrValue();
        }
        mProgressCombineView = getProgressCombineView();
        // The spinner stays until the first page's callbacks switch to content, the empty view or
        // the error screen.
        mProgressCombineView.showLoading();
        // Runs before getRecyclerView, so a subclass must set the layout manager on its own list
        // reference.
        initLayoutManager();
        mRecyclerView = getRecyclerView();
        // Setting the arrow image loaded from xml
        mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        mBaseAdapter = getAdapter();
        mRecyclerView.setAdapter(mBaseAdapter);
        mRecyclerView.addOnScrollListener(new OnRecycleListener(true, true));
        mRecyclerView.setLoadingListener(this);
        onRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears each item's showAnim flag and redraws whenever the fragment comes back to the
        // foreground with rows loaded.
        if (userProfileList != null && userProfileList.size() > 0) {
            for (UserProfileItemBean itemBean : userProfileList) {
                itemBean.showAnim = false;
            }
            mBaseAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ScreenUtils.hideSoftKeyboardIfShow(getActivity());
    }

    protected abstract int getSortBy();

    protected abstract FilterBean getFilter();

    protected abstract ProgressCombineView getProgressCombineView();

    protected abstract XRecyclerView getRecyclerView();

    protected abstract BaseAdapter getAdapter();

    protected abstract void initLayoutManager();

    /**
     * Returning false makes onRefresh do nothing, which blocks both pull-to-refresh and the first
     * load.
     */
    protected abstract boolean canRefresh();

    @Override
    public void onRefresh() {
        boolean isRefresh = canRefresh();
        if (isRefresh) {
            // mPageNum counts the pages already loaded. After this load succeeds it becomes 1, so
            // the next load-more requests page 1.
            mPageNum = 0;
            getBrowseList();
        }
    }


    /**
     * Builds the request from the current page, the page size (mOffset, 30 by default), mHstId and
     * the filter. Subclasses may override it.
     */
    protected Call getBrowserListRequest() {
        Call<BrowseBean> call = HttpApiClient.getBrowserList(mPageNum, mOffset, mHstId, mFilterBean);
        return call;
    }

    protected void getBrowseList() {
        // Sets the current sort on the filter, then strips no-preference values before the request
        // is built.
        mFilterBean.setSort_by(getSortBy());
        cleanFilterBeanNullItem();
        // A full reload starts without the id from earlier pages; onSuccess stores the new one.
        mHstId = 0;
        getBrowseListCall = getBrowserListRequest();
        getBrowseListCall.enqueue(new CustomCallBack<BrowseBean>() {

            @Override
            public void onError(BaseBean errorBean) {
                // Error code "100" only sets isLoadFiled and leaves the view alone, so
                // reLoginEvent can retry later. Any other error toasts the message and shows a
                // retry screen.
                if (errorBean.getErrcode().equals("100")) {
                    isLoadFiled = true;
                } else {
                    ToastUtils.textToast(getContext(), errorBean.getErrmsg());
                    mProgressCombineView.showNetworkError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mProgressCombineView.showLoading();
                            getBrowseList();
                        }
                    });
                }
            }

            @Override
            public void onSuccess(Call<BrowseBean> call, BrowseBean browseBean) {
                isLoadFiled = false;
                // The fragment may have lost its activity while the request was in flight, so it
                // stops before touching views.
                if (mActivity == null) return;
                // the near-by sort (4) shows the content even when the list is empty
                if (browseBean.getList() != null && browseBean.getList().size() != 0 || getSortBy() == 4) {
                    // This page replaces whatever was shown, whereas onLoadMore appends.
                    mPageNum++;
                    mProgressCombineView.showContent();
                    userProfileList.clear();
                    if (browseBean.getList() != null) {
                        userProfileList.addAll(browseBean.getList());
                    }
                    mBaseAdapter.notifyDataSetChanged();
                    // A page shorter than mOffset means there is nothing more. With mOffset 30, a
                    // count of 12 stops load-more and shows the bottom marker (except in sort 4),
                    // while exactly 30 keeps paging open.
                    if (browseBean.getPage_record_count() != mOffset) {
                        mRecyclerView.setNoMore(true);
                        if (getSortBy() != 4) {
                            setHasBottom(true);
                        }
                    } else {
                        setHasBottom(false);
                    }
                    // Kept for the next load-more request.
                    mHstId = browseBean.getHst_id();
                } else {
                    userProfileList.clear();
                    mBaseAdapter.notifyDataSetChanged();
                    mProgressCombineView.showCustom();
                }
                // Filtering in the adapter is enabled when the page came back short, which also
                // covers an empty result whose count is not mOffset.
                setCanFilter(browseBean.getPage_record_count() != mOffset);
                // Also reaches this fragment's own subscribers, which update hasNetwork and the
                // offline indicator.
                EventBus.getDefault().post(new NetworkChangeEvent(true));
            }

            @Override
            public void onFailure(Call<BrowseBean> call, Throwable t) {
                super.onFailure(call, t);
                // A failed reload keeps showing profiles that are already loaded; only an empty
                // list switches to the retry screen.
                if (userProfileList != null && userProfileList.size() > 0) {
                    mProgressCombineView.showContent();
                } else {
                    mProgressCombineView.showNetworkError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mProgressCombineView.showLoading();
                            getBrowseList();
                        }
                    });
                }
                // Updates the offline indicator from the hosting activity's isOffline flag.
                showOrHideOff(mProgressCombineView);
                EventBus.getDefault().post(new NetworkChangeEvent(false));
            }

            @Override
            public void onFinish(Call<BrowseBean> call) {
                super.onFinish(call);
                mRecyclerView.refreshComplete();
                // Runs after every outcome, success or not, so subclasses can hook the end of each
                // full reload.
                onGetBrowseListFinished();
            }
        });
    }


    protected void onGetBrowseListFinished() {

    }

    protected void setCanFilter(boolean canFilter) {
        mBaseAdapter.setCanFilter(canFilter);
    }

    /**
     * Fetches the current user's full profile, stores it via App.getUser_2() and then runs the
     * given action. The retry buttons call this again with the same action, so the action runs
     * only after a successful fetch.
     */
    protected void getMyProfile(final Runnable runnable) {
        getUserProfileCall = RestClient.getUserProfile(getUser().getUsr_id());
        getUserProfileCall.enqueue(new CustomCallBack<UserProfileBean>() {
            @Override
            public void onSuccess(Call<UserProfileBean> call, UserProfileBean response) {
                isLoadFiled = false;
                App.getUser_2().setComplete_profile_info(response);
                runnable.run();
            }

            @Override
            public void onError(BaseBean errorBean) {
                // Code "100" only sets isLoadFiled for reLoginEvent to handle. Other errors toast
                // any message and show a retry screen.
                if (errorBean != null && !TextUtils.isEmpty(errorBean.getErrcode()) &&
                        errorBean.getErrcode().equals("100")) {
                    isLoadFiled = true;
                } else {
                    if (errorBean != null && !TextUtils.isEmpty(errorBean.getErrmsg())) {
                        ToastUtils.textToast(errorBean.getErrmsg());
                    }
                    mProgressCombineView.setVisibility(View.VISIBLE);
                    mProgressCombineView.showNetworkError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mProgressCombineView.showLoading();
                            getMyProfile(runnable);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<UserProfileBean> call, Throwable t) {
                super.onFailure(call, t);
                mProgressCombineView.setVisibility(View.VISIBLE);
                mProgressCombineView.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgressCombineView.showLoading();
                        getMyProfile(runnable);
                    }
                });
            }
        });
    }


    @Override
    public void onLoadMore() {
        // Unlike getBrowseList, this does not reset mHstId, so the request carries the id from the
        // previous page while mPageNum selects the next page.
        cleanFilterBeanNullItem();
        mFilterBean.setSort_by(getSortBy());
        // Hides the bottom marker while the next page loads; onSuccess decides whether to show it
        // again.
        setHasBottom(false);
        mBaseAdapter.notifyDataSetChanged();
        getBrowseListCall = getBrowserListRequest();
        getBrowseListCall.enqueue(new CustomCallBack<BrowseBean>() {
            @Override
            public void onError(BaseBean errorBean) {
                Loger.e(errorBean.getErrmsg());
                // In sort 4, a failed page puts back the bottom marker that was hidden before the
                // request.
                if (getSortBy() == 4) {
                    setHasBottom(true);
                }
            }

            @Override
            public void onFailure(Call<BrowseBean> call, Throwable t) {
                super.onFailure(call, t);
                EventUtils.post(new NetworkChangeEvent(false));
                if (getSortBy() == 4) {
                    setHasBottom(true);
                }
            }

            @Override
            public void onSuccess(Call<BrowseBean> call, BrowseBean browseBean) {
                // Same short-page rule as getBrowseList: fewer records than mOffset ends paging
                // and enables filtering.
                if (browseBean.getPage_record_count() != mOffset) {
                    mRecyclerView.setNoMore(true);
                    setCanFilter(true);
                } else {
                    setCanFilter(false);
                }
                // In sort 4, the bottom marker stays hidden after a successful page.
                if (getSortBy() != 4) {
                    setHasBottom(browseBean.getPage_record_count() != mOffset);
                }
                mPageNum++;
                if (browseBean.getList() != null) {
                    userProfileList.addAll(browseBean.getList());
                }
                mHstId = browseBean.getHst_id();
                mBaseAdapter.notifyDataSetChanged();
                EventUtils.post(new NetworkChangeEvent(true));
            }

            @Override
            public void onFinish(Call<BrowseBean> call) {
                super.onFinish(call);
                // Called in every outcome so the list leaves its loading-more state.
                mRecyclerView.loadMoreComplete();
            }
        });
    }

    protected void setHasBottom(boolean hasBottom) {
        mBaseAdapter.setHasBottom(hasBottom);
    }

    @OnClickEvent(ids = {"btnChangeFilter"})
    public void changeFilterOptions(View view) {
        if (mActivity == null || ViewUtils.isFastClick()) return;
        Intent intent = new Intent(getActivity(), FilterActivity.class);
        startActivityForResult(intent, 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkNetState(NetworkChangeEvent event) {
        if (mProgressCombineView != null) {
            showOrHideOff(mProgressCombineView);
        }
    }

    protected void showOrHideOff(ProgressCombineView progressCombineView) {
        // The hosting activity must be a BaseActivity for this cast to hold.
        BaseActivity activity = (BaseActivity) mActivity;
        if (activity != null && progressCombineView != null) {
            progressCombineView.showOrHideOff(activity.isOffline);
        }
    }

    @Subscribe
    public void onNetworkChangeEvent(NetworkChangeEvent event) {
        if (event != null) {
            hasNetwork = event.networkAvailable;
        }
    }

    /**
     * Re-reads the filter and reloads only if its string form changed since the last load, so
     * repeated refresh events with an unchanged filter do nothing.
     */
    protected void doFilter() {
        mFilterBean = getFilter();
        if (!mFilterBean.getStrValue().equals(searchBeanValue)) {
            mProgressCombineView.showContent();
            searchBeanValue = mFilterBean.getStrValue();
            if (userProfileList.size() > 0) {
                // With rows on screen, this scrolls to the top and refreshes after 500 ms. The
                // list's refresh goes back through the loading listener's onRefresh.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.scrollToPosition(0);
                        mRecyclerView.refresh();
                    }
                }, 500);
            } else {
                // With no rows, the spinner is shown and the list refreshes at once.
                mProgressCombineView.showLoading();
                mRecyclerView.refresh();
            }
        }
    }

    @Subscribe
    public void updateWinkState(UserWinkEvent event) {
        if (userProfileList != null && userProfileList.size() > 0) {
            for (UserProfileItemBean itemBean : userProfileList) {
                // Matches by user id and updates the first matching entry whose wink state
                // differs, redrawing once.
                if (itemBean.getUsr_id().equals(event.userId)) {
                    if (event.winkState != itemBean.getIsWinked()) {
                        itemBean.setIsWinked(event.winkState);
                        mBaseAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    @Subscribe
    public void updateFavoriteState(FavoriteEvent event) {
        // Copies the favorite flag onto the first profile with the same user id.
        if (event.itemBean == null) return;
        if (userProfileList != null && userProfileList.size() > 0) {
            for (UserProfileItemBean itemBean : userProfileList) {
                if (itemBean.getUsr_id().equals(event.itemBean.getUsr_id())) {
                    itemBean.setIsFavorited(event.itemBean.getIsFavorited());
                    mBaseAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Subscribe
    public void updateBrowseListWhenBlock(UserProfileBlockEvent event) {
        if (event != null && userProfileList != null && userProfileList.size() > 0) {
            if (event.action.equals("action_block_user")) {
                // Removal relies on the list item's equals matching the event's bean. If the list
                // ends up empty, it switches to the custom empty view.
                userProfileList.remove(event.userProfileItemBean);
                mBaseAdapter.notifyDataSetChanged();
                showOrHideOff(mProgressCombineView);
                if (userProfileList == null || userProfileList.size() == 0) {
                    mProgressCombineView.showCustom();
                }
            }
        }
    }


    @Subscribe
    public void reLoginEvent(ReLoginEvent event) {
        // Acts only after a browse or profile load hit error code "100". A successful re-login
        // reloads from the first page; otherwise a retry screen is shown.
        if (isLoadFiled) {
            if (event.getLoginResult()) {
                mProgressCombineView.showLoading();
                onRefresh();
            } else {
                mProgressCombineView.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgressCombineView.showLoading();
                        onRefresh();
                    }
                });
            }
        }
    }

    @Subscribe
    public void updateWhenBlock(UserBlockEvent event) {
        if (event == null || userProfileList == null || userProfileList.size() <= 0) return;
        // The break right after remove is needed, because continuing a for-each loop after
        // removing from the list could throw ConcurrentModificationException.
        for (UserProfileItemBean itemBean : userProfileList) {
            if (event.userId.equals(itemBean.getUsr_id())) {
                userProfileList.remove(itemBean);
                mBaseAdapter.notifyDataSetChanged();
                if (userProfileList == null || userProfileList.size() == 0) {
                    mProgressCombineView.showCustom();
                }
                break;
            }
        }
    }

    @Subscribe
    public void onUpdateMyProfileEvent(UpdateMyProfileEvent event) {
        if (!event.action.equals("looking_for")) return;
    }

    @Subscribe
    public void goTop(MainMenuItemClickEvent event) {
        // Reacts only when the fragment is visible, has a list and gets the NONE menu item, by
        // jumping to the top.
        if (event == null || mRecyclerView == null || !realVisible())
            return;
        if (event.menuItem == MainMenuItemEnum.NONE) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    @Subscribe
    public void letMeetRemoveEventListener(LetMeetRemoveEvent event){
        for(int i = 0; i < userProfileList.size(); i++){
            if(userProfileList.get(i).getUsr_id().equals(event.user_id)){
                userProfileList.get(i).setMutually_like(0);
                mBaseAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Subscribe
    public void letsMeetMatchEventListener(LetsMeetMatchEvent event){
        for(int i = 0; i < userProfileList.size(); i++){
            if(userProfileList.get(i).getUsr_id().equals(event.user_id)){
                userProfileList.get(i).setMutually_like(1);
                mBaseAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Subscribe
    public void nearBySortChangeListener(NearBySortChangeEvent event){
    }

    @Override
    public void onDetach() {
        // onDestroy repeats both steps, so events stop and the pending browse request is cancelled
        // whichever runs first.
        EventUtils.unregisterEventBus(this);
        if (getBrowseListCall != null) {
            getBrowseListCall.cancel();
        }
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        EventUtils.unregisterEventBus(this);
        if (getBrowseListCall != null) {
            getBrowseListCall.cancel();
        }
        super.onDestroy();
    }

    /**
     * Replaces the localized no-preference choice for smoking, ethnicity and body type with an
     * empty string, so the request carries an empty value instead of that label. It must run
     * before the request is built.
     */
    private void cleanFilterBeanNullItem() {
        if (!TextUtils.isEmpty(mFilterBean.getSmoking()) && mFilterBean.getSmoking().equals(getString(R.string.Key_Smoking_No_Preference))) {
            mFilterBean.setSmoking("");
        }
        if (!TextUtils.isEmpty(mFilterBean.getEthnicity()) && mFilterBean.getEthnicity().equals(getString(R.string.Key_Ethnicity_No_Preference))) {
            mFilterBean.setEthnicity("");
        }
        if (!TextUtils.isEmpty(mFilterBean.getBodyType()) && mFilterBean.getBodyType().equals(getString(R.string.Key_Body_Type_No_Preference))) {
            mFilterBean.setBodyType("");
        }
    }

    public interface OnSwitchPage {
        void onSwitchPage(int position);
    }
}
