/*
 * Shows the users who visited the current user's profile. It loads them page by page from the
 * server and shows them either as a list or behind an upgrade prompt. Refresh resets to page 0 and
 * replaces the list, while load-more fetches the next page and appends to it. Both turn off
 * long-press deletion until their request finishes. Each page merges unseen and seen visitors and
 * marks as unseen any user whose id is in the id string built by the last refresh. EventBus
 * handlers keep wink, chat, mutual-like and block state in step with other screens, and most paths
 * end in showView, which picks the empty state, the list or the upgrade layout.
 */
package com.norrovel.dating.connection.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norrovel.dating.connection.R;
import com.norrovel.dating.connection.adapter.ConnectionAdapter;
import com.norrovel.dating.connection.adapter.ConnectionBaseAdapter;
import com.norrovel.dating.connection.callback.OnPageLoadedListener;
import com.norrovel.dating.connection.http.HttpApiClient;
import com.norrovel.dating.connection.model.FavoriteBean;
import com.norrovel.dating.connection.model.VisitorBean;
import com.norrovel.dating.connection.widget.UpgradeLayout;
import com.norrovel.dating.lib.adapter.BaseAdapter;
import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.baseenum.MainMenuItemEnum;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.UnseeUserBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.event.ConnectionChangePageEvent;
import com.norrovel.dating.lib.event.LetMeetRemoveEvent;
import com.norrovel.dating.lib.event.MainMenuItemClickEvent;
import com.norrovel.dating.lib.event.NetworkChangeEvent;
import com.norrovel.dating.lib.event.NoticeEvent;
import com.norrovel.dating.lib.event.UpdateMessageIconEvent;
import com.norrovel.dating.lib.event.UserGoldServiceEvent;
import com.norrovel.dating.lib.event.UserProfileBlockEvent;
import com.norrovel.dating.lib.event.UserWinkEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.IntentUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.view.RecyclerViewVerticalDivider;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * Relies on inherited state: connectionsList, mPageNum, mBaseAdapter, mRecyclerView, isCanDelete,
 * unsee_user_ids and requestConnectionsCall are not declared here but are read and written
 * throughout.
 */
public class VisitorsFragment extends DataLoadFragment<FavoriteBean, UserProfileItemBean> {

    @BindViewById
    private FrameLayout flContainer;
    @BindViewById(id = "visitor_recycler_view")
    private XRecyclerView mXRecyclerView;
    @BindViewById(id = "mProgressCombineView")
    private ProgressCombineView mProgressCombineView;
    @BindViewById(id = "mUpgradeLayout")
    private UpgradeLayout mUpgradeLayout;

    private OnPageLoadedListener mListener;

    public void setListener(OnPageLoadedListener listener) {
        mListener = listener;
    }

    @Override
    protected Call getRequestConnectionsCall() {
        // Uses whatever mPageNum holds when called; onRefresh sets it to 0 first, so a refresh
        // always asks for the first page.
        return HttpApiClient.getVisitorList(mPageNum);
    }


    @Override
    protected ProgressCombineView getProgressCombineView() {
        return this.mProgressCombineView;
    }

    @Override
    protected XRecyclerView getRecyclerView() {
        return this.mXRecyclerView;
    }

    @Override
    protected ConnectionBaseAdapter getAdapter() {
        // The adapter gets the connectionsList reference held at creation time, and later code
        // calls notifyDataSetChanged on it after each change to the list.
        return new ConnectionAdapter(getActivity(), this.connectionsList);
    }

    @Override
    protected void initLayoutManager() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Adds a vertical divider between rows, built with the value 2.
        mRecyclerView.addItemDecoration(new RecyclerViewVerticalDivider(2));
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_visitors, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        super.viewCreated(view, savedInstanceState);
        // Registration happens here once the view exists; both onDetach and onDestroy unregister.
        EventUtils.registerEventBus(this);
        // Tags payments started from the upgrade layout's learn-more path with this source key,
        // and sets the tip text shown above it.
        mUpgradeLayout.setPaymentPayFrom("EVENT_UPGRADE_CONNECTING_VISITOR_LEARN_MORE");
        mUpgradeLayout.setPaymentTips(ViewUtils.getString(R.string.Connection_payment_tips_visitors));
        mBaseAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<UserProfileItemBean>() {
            @Override
            public void onItemClick(View v, final UserProfileItemBean item, int position) {
                // Only golden users may open a visitor's profile; others are logged as an upgrade
                // event and sent to the Upgrade page with the source key in the bundle.
                if (getUser().isGolden()) {
                    IntentUtils.toUserProfile(mContext, item);
                    // Clears the unseen marker at the tapped position once the profile has been
                    // opened.
                    mBaseAdapter.hidePoint(position);
                }else {
                    //跳转收费页
                    AnalyticsHelper.logEvent("EVENT_UPGRADE_CONNECTING_VISITOR_ITEM");
                    Bundle bundle = new Bundle();
                    bundle.putString("masonPayItFrom", "VisitorFragment");
                    openPage("Upgrade", bundle);
                }
            }
        });
        mBaseAdapter.setOnItemLongClickListener(new BaseAdapter.OnItemLongClickListener<UserProfileItemBean>() {
            @Override
            public void onItemLongClick(View v, final UserProfileItemBean item, int position) {
                // Deletion needs a golden user and no refresh or load-more in flight, because both
                // clear isCanDelete until their onFinish runs.
                if (getUser().isGolden() && isCanDelete) {
                    new CustomAlertDialog(getActivity()).builder()
                            .setMsg(R.string.Connnection_Confirm_Deletion)
                            .setPositiveButton(R.string.Yes, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The server removal is only enqueued; the item is removed
                                    // from the local list right away without waiting for the
                                    // reply, and on success showView runs again so an emptied list
                                    // can switch to the empty state.
                                    RestClient.removeVisitor(item.getUsr_id()).enqueue(new CustomCallBack<BaseBean>() {
                                        @Override
                                        public void onError(BaseBean errorBean) {

                                        }

                                        @Override
                                        public void onSuccess(Call<BaseBean> call, BaseBean response) {
                                            showView();
                                        }

                                        @Override
                                        public void onFailure(Call<BaseBean> call, Throwable t) {
                                            super.onFailure(call, t);
                                        }
                                    });
                                    if (connectionsList.contains(item)) {
                                        connectionsList.remove(item);
                                    }
                                    // Every change to the list is passed through dealTime again,
                                    // as in refresh and load more, and its result replaces
                                    // connectionsList.
                                    connectionsList = dealTime(connectionsList);
                                    mBaseAdapter.notifyDataSetChanged();
                                }
                            })
                            .setNegativeButton(R.string.No, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();

                }
            }
        });
    }

    @Override
    public void onRefresh() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Blocks long-press deletion while the list is being replaced; onFinish turns it back on.
        isCanDelete = false;
        mPageNum = 0;
        requestConnectionsCall = getRequestConnectionsCall();
        requestConnectionsCall.enqueue(new CustomCallBack<VisitorBean>() {
            // Set when an error arrives while the list is empty, so onFinish does not call
            // showView and replace the retry view that was just shown.
            private boolean retryShown = false;

            @Override
            public void onError(BaseBean errorBean) {
                retryShown = connectionsList.isEmpty();
                mProgressCombineView.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry button switches to the loading view and calls onRefresh again.
                        mProgressCombineView.showLoading();
                        onRefresh();
                    }
                });
            }

            @Override
            public void onSuccess(Call<VisitorBean> call, VisitorBean response) {
                // Builds a comma-separated string of unseen user ids; for example, ids 12 and 34
                // give "12,34,". sortList checks ids against this string, and load-more pages
                // reuse it.
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < response.getUnsee_list().size(); i++) {
                    sb.append(((UnseeUserBean) response.getUnsee_list().get(i)).getUsr_id()).append(",");
                }
                unsee_user_ids = sb.toString();
                connectionsList.clear();
                // sortList puts the unseen visitors before the seen ones.
                connectionsList.addAll(sortList(response.getUn_see(), response.getHad_see()));
                mProgressCombineView.showContent();
                connectionsList = dealTime(connectionsList);
                mBaseAdapter.notifyDataSetChanged();
                // Tells subscribers the network is reachable; onFailure posts false.
                EventBus.getDefault().post(new NetworkChangeEvent(true));
            }

            @Override
            public void onFailure(Call<VisitorBean> call, Throwable t) {
                super.onFailure(call, t);
                // On a transport failure the existing rows stay visible if there are any; the
                // error view with retry appears only when nothing is loaded.
                if (connectionsList != null && connectionsList.size() > 0) {
                    mProgressCombineView.showContent();
                } else {
                    mProgressCombineView.showNetworkError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mProgressCombineView.showLoading();
                            onRefresh();
                        }
                    });
                }
                EventBus.getDefault().post(new NetworkChangeEvent(false));
            }

            @Override
            public void onFinish(Call<VisitorBean> call) {
                super.onFinish(call);
                // Stops the pull-to-refresh indicator whatever the outcome.
                mRecyclerView.refreshComplete();
                if (!retryShown) {
                    showView();
                }
                isCanDelete = true;
            }
        });
    }

    @Override
    public void onLoadMore() {
        isCanDelete = false;
        // Asks for the next page without changing mPageNum, which only goes up on success, so a
        // failed load-more asks for the same page next time.
        requestConnectionsCall = HttpApiClient.getVisitorList(mPageNum + 1);
        requestConnectionsCall.enqueue(new CustomCallBack<VisitorBean>() {
            @Override
            public void onError(BaseBean errorBean) {

            }

            @Override
            public void onSuccess(Call<VisitorBean> call, VisitorBean response) {
                mPageNum++;
                // Appends the new page after the existing rows, again with unseen visitors first
                // within that page.
                connectionsList.addAll(sortList(response.getUn_see(), response.getHad_see()));
                connectionsList = dealTime(connectionsList);
                mBaseAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish(Call<VisitorBean> call) {
                super.onFinish(call);
                // Ends the load-more indicator and re-enables deletion, whether or not the request
                // succeeded.
                mRecyclerView.loadMoreComplete();
                isCanDelete = true;
            }
        });
    }

    /**
     * Joins the unseen list and then the seen list, skipping either one if it is null. Any item
     * whose usr_id occurs in unsee_user_ids is then marked unseen, whichever list it came from.
     */
    private List<UserProfileItemBean> sortList(List<UserProfileItemBean> mUnSeeListBean, List<UserProfileItemBean> mHadSeeListBean) {
        List<UserProfileItemBean> listBean = new ArrayList<>();
        if(mUnSeeListBean != null){
            listBean.addAll(mUnSeeListBean);
        }
        if(mHadSeeListBean != null){
            listBean.addAll(mHadSeeListBean);
        }
        for (int i = 0; i < listBean.size(); i++) {
            if (unsee_user_ids.contains(listBean.get(i).getUsr_id())) {
                listBean.get(i).setSeen(false);
            }
        }
        return listBean;
    }

    @Override
    public void showView() {
        // newcount stays "0" unless the cached notice data has a viewed count with a non-zero new
        // count; it is only used to decide on the empty state.
        String newcount = "0";
        if (App.getInstance().cache_noticeBean.getViewed_count() != null &&
                App.getInstance().cache_noticeBean.getViewed_count().getNew_count() != 0) {
            newcount = App.getInstance().cache_noticeBean.getViewed_count().getNew_count() + "";
        }
        final Activity activity = getActivity();
        // Returns early while the progress view is loading, so a refresh that is still running is
        // not overwritten.
        if (activity == null || mBaseAdapter == null || mProgressCombineView.isLoading()) {
            return;
        } else if (mBaseAdapter.getItemCount() == 0 && newcount.equals("0")) {
            mRecyclerView.setVisibility(View.GONE);
            mProgressCombineView.showCustom();
            TextView mEmptyTip = (TextView) mProgressCombineView.findViewById(R.id.empty_tip);
            mEmptyTip.setText(ViewUtils.getString(R.string.connection_no_vistor_title));
            mUpgradeLayout.setVisibility(View.GONE);

        } else {
            mProgressCombineView.showContent();
            // Golden users see the list. Everyone else gets the upgrade layout, fed with the
            // current visitors, in place of the list.
            if (getUser() != null && getUser().isGolden()) {
                mUpgradeLayout.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            } else {
                mUpgradeLayout.setProfileList(connectionsList);
                mUpgradeLayout.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }

        }
    }

    @Subscribe
    public void updateWinkState(UserWinkEvent event) {
        // The upgrade layout is only updated while it is showing.
        if (mUpgradeLayout.getVisibility() == View.VISIBLE) {
            mUpgradeLayout.updateWinkState(event);
        }
        for (int i = 0; i < connectionsList.size(); i++) {
            if (connectionsList.get(i).getUsr_id().equals(event.userId)) {
                // The scan stops at the first matching entry whose wink state actually changed; a
                // matching entry that already has that state lets the loop go on.
                if (event.winkState != connectionsList.get(i).getIsWinked()) {
                    connectionsList.get(i).setIsWinked(event.winkState);
                    mBaseAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }


    @Subscribe
    public void updateListWhenBlocked(UserProfileBlockEvent event) {
        // Only reacts to blocks made from the connection screen, removing that profile and then
        // re-evaluating the empty and upgrade views.
        if (event != null && event.action.equals("action_block_user_on_connection")) {
            connectionsList.remove(event.userProfileItemBean);
            connectionsList = dealTime(connectionsList);
            mBaseAdapter.notifyDataSetChanged();
            showView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void noticeEvent(NoticeEvent event) {
        // Golden users already see the list, so only non-golden users need the new-viewer count
        // re-evaluated.
        if (!getUser().isGolden()) {
            showView();
        }
    }

    @Subscribe
    public void connectionChangePage(ConnectionChangePageEvent event) {
        // Re-evaluates the view only when the connection pager switches to page 0.
        if (event.page == 0) {
            showView();
        }
    }

    @Subscribe
    public void updateMessageIcon(UpdateMessageIconEvent event) {
        for (int i = 0; i < connectionsList.size(); i++) {
            if (connectionsList.get(i).getUsr_id().equals(event.userId)) {
                // Marks the user as chatted (1) unless already set; a delete event resets it to 0.
                // Either way the scan stops at the first matching id.
                if (!event.isDelete) {
                    if (connectionsList.get(i).getIs_chatted() != 1) {
                        connectionsList.get(i).setIs_chatted(1);
                        mBaseAdapter.notifyDataSetChanged();
                    }
                } else {
                    connectionsList.get(i).setIs_chatted(0);
                    mBaseAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    @Subscribe
    public void goTop(MainMenuItemClickEvent event) {
        if ((event != null) && (mRecyclerView != null)) {
            // Scrolls to the top only when this fragment is really visible and the menu event
            // carries NONE.
            if (realVisible() && event.menuItem == MainMenuItemEnum.NONE) {
                mRecyclerView.scrollToPosition(0);
            }
        }
    }

    @Subscribe
    public void updateGoldStatus(UserGoldServiceEvent userGoldServiceEvent) {
        // A change in gold status decides between the list and the upgrade layout, so the view is
        // rebuilt.
        showView();
    }

    @Override
    @OnClickEvent(ids = "btnBrowse")
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btnBrowse) {
            Bundle bundle = new Bundle();
            // The browse button opens the Main page aimed at the MATCH_RESET menu item.
            bundle.putSerializable("extra_taeget_menu_item", MainMenuItemEnum.MATCH_RESET);
            openPage("Main", bundle);
        }
    }

    @Subscribe
    public void unMatchUser(LetMeetRemoveEvent letMeetRemoveEvent) {
        for (int i = 0; i < connectionsList.size(); i++) {
            if (connectionsList.get(i).getUsr_id().equals(letMeetRemoveEvent.user_id)) {
                // Clears the mutual-like flag of the first entry that matches the removed user.
                connectionsList.get(i).setMutually_like(0);
                mBaseAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onDetach() {
        // Unregisters here as well as in onDestroy, so the fragment stops getting events as soon
        // as it is detached.
        EventBus.getDefault().unregister(this);
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        mListener = null;
        super.onDestroy();
    }

    @Override
    protected void setDatas(List<UserProfileItemBean> list, FavoriteBean response) {
        // Used by the base class's loading path: it appends the response's res list to the given
        // list, and only when that list is not empty.
        List<UserProfileItemBean> resList = response.getRes();
        if (resList.size() > 0) {
            list.addAll(response.getRes());
        }
    }

    @Override
    protected void setHideValue(UserProfileItemBean userProfileItemBean) {
        // Marks a single profile as seen.
        userProfileItemBean.setSeen(true);
    }

    @Override
    public void refreshList() {
        // Refreshes the upgrade layout too, but only once its view has been bound.
        super.refreshList();
        if(mUpgradeLayout != null){
            mUpgradeLayout.refreshList();
        }
    }
}
