/*
 * Shows one paged list of spark members from the meet_list endpoint, with pull-to-refresh and
 * load-more from XRecyclerView. Subclasses supply the list type and the empty-state text, and may
 * override what a tap and a long press do; confirmUnlike is there for long presses. Each load
 * cancels the previous request, so one request runs at a time. Page 0 replaces meetList, later
 * pages append to it, and mPageNum holds the next page to ask for. ProgressCombineView switches
 * between loading, content, empty and network-error states depending on whether meetList holds
 * anything.
 */
package com.norrovel.dating.spark.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.spark.LetsMeetGameBean;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.event.LetMeetRemoveEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.IntentUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.norrovel.dating.spark.R;
import com.norrovel.dating.spark.adapter.MeetListAdapter;
import com.norrovel.dating.spark.http.MeetApiClient;
import com.norrovel.dating.spark.model.LetsMeetGameListBean;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * One paged spark list of MatchActivity; the subclass names the list and what a tap does.
 */
public abstract class MeetListFragment extends BaseFragment implements XRecyclerView.LoadingListener {

    /**
     * Page size sent as offset; a page shorter than this ends paging.
     */
    private static final int OFFSET = 20;

    @BindViewById
    private XRecyclerView rvMeetList;
    @BindViewById
    private ProgressCombineView mProgressCombineView;

    /**
     * The adapter holds this same list, so changes here show after notifyDataSetChanged.
     */
    protected List<LetsMeetGameBean> meetList = new ArrayList<>();
    protected MeetListAdapter mAdapter;
    /**
     * Set to page + 1 after each successful load: after page 0 arrives, a load-more asks for page
     * 1.
     */
    private int mPageNum = 0;
    /**
     * The request in flight, kept so that a new load or onDestroy can cancel it.
     */
    private Call<LetsMeetGameListBean> listCall;

    /**
     * MeetApiClient list type.
     */
    protected abstract String getListType();

    protected abstract int getEmptyTips();

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meet_list, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvMeetList.setLayoutManager(layoutManager);
        mAdapter = new MeetListAdapter(mContext, meetList);
        mAdapter.setOnItemListener(new MeetListAdapter.OnItemListener() {
            @Override
            public void onItemClick(int position) {
                // A tap is dropped when ViewUtils.isFastClick returns true.
                if (!ViewUtils.isFastClick()) {
                    onMeetClick(meetList.get(position));
                }
            }

            @Override
            public boolean onItemLongClick(int position) {
                return onMeetLongClick(meetList.get(position));
            }
        });
        rvMeetList.setAdapter(mAdapter);
        rvMeetList.setLoadingListener(this);
        // The loading state stays until the first page arrives or fails.
        mProgressCombineView.showLoading();
        onRefresh();
    }

    /**
     * Opens the member's profile.
     */
    protected void onMeetClick(LetsMeetGameBean bean) {
        IntentUtils.toUserProfile(mContext, bean);
    }

    /**
     * Default: the long press is not handled; MatchesFragment and YouLikeFragment override this to
     * offer the unlike.
     */
    protected boolean onMeetLongClick(LetsMeetGameBean bean) {
        return false;
    }

    @Override
    public void onRefresh() {
        load(0);
    }

    @Override
    public void onLoadMore() {
        load(mPageNum);
    }

    private void load(final int page) {
        // Cancelling the older call keeps a slow refresh from overwriting a newer load-more, or
        // the reverse.
        if (listCall != null) {
            listCall.cancel();
        }
        listCall = MeetApiClient.getMeetList(getListType(), page, OFFSET);
        listCall.enqueue(new CustomCallBack<LetsMeetGameListBean>() {
            @Override
            public void onSuccess(Call<LetsMeetGameListBean> call, LetsMeetGameListBean response) {
                // Results arriving when mActivity is null are dropped without touching the views.
                if (mActivity == null) return;
                // A missing res counts as an empty page.
                List<LetsMeetGameBean> res = response.getRes() == null
                        ? new ArrayList<LetsMeetGameBean>() : response.getRes();
                if (page == 0) {
                    meetList.clear();
                }
                meetList.addAll(res);
                mPageNum = page + 1;
                // With OFFSET 20, a page of 12 sets no-more; a page of exactly 20 allows one more
                // load-more, which may then return 0 rows.
                rvMeetList.setNoMore(res.size() < OFFSET);
                mAdapter.notifyDataSetChanged();
                showView();
            }

            @Override
            public void onError(BaseBean errorBean) {
                if (mActivity == null) return;
                // The server's message is shown only when there is one; the retry state follows
                // either way.
                if (errorBean != null && !TextUtils.isEmpty(errorBean.getErrmsg())) {
                    ToastUtils.textToast(mContext, errorBean.getErrmsg());
                }
                showRetry();
            }

            @Override
            public void onFailure(Call<LetsMeetGameListBean> call, Throwable t) {
                super.onFailure(call, t);
                // A cancelled call was replaced by a newer load or stopped in onDestroy, so it
                // shows no error.
                if (mActivity == null || call.isCanceled()) return;
                showRetry();
            }

            @Override
            public void onFinish(Call<LetsMeetGameListBean> call) {
                super.onFinish(call);
                if (mActivity == null) return;
                // Page 0 came from a refresh and any other page from load-more, so the matching
                // indicator is stopped.
                if (page == 0) {
                    rvMeetList.refreshComplete();
                } else {
                    rvMeetList.loadMoreComplete();
                }
            }
        });
    }

    private void showRetry() {
        // Rows already shown are kept after a failed load instead of being replaced by an error.
        if (!meetList.isEmpty()) {
            mProgressCombineView.showContent();
            return;
        }
        // Only an empty list shows the network error; its button reloads from page 0.
        mProgressCombineView.showNetworkError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressCombineView.showLoading();
                onRefresh();
            }
        });
    }

    protected void showView() {
        // An empty list shows the custom state, with the subclass's empty text put in its
        // empty_tip view when that view exists.
        if (meetList.isEmpty()) {
            mProgressCombineView.showCustom();
            TextView emptyTip = (TextView) mProgressCombineView.findViewById(R.id.empty_tip);
            if (emptyTip != null) {
                emptyTip.setText(getEmptyTips());
            }
        } else {
            mProgressCombineView.showContent();
        }
    }

    /**
     * Asks, then takes back my like of the member; the row goes when the server agrees.
     */
    protected void confirmUnlike(final LetsMeetGameBean bean) {
        new CustomAlertDialog(getActivity()).builder()
                .setMsg(getString(R.string.spark_unlike_confirm, bean.getUsername()))
                .setPositiveButton(R.string.spark_unlike, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HttpApiClient.unLike(bean.getUsr_id()).enqueue(new CustomCallBack<BaseBean>() {
                            @Override
                            public void onSuccess(Call<BaseBean> call, BaseBean response) {
                                // The remove event is posted before the mActivity check, so it
                                // goes out even when this fragment's views are gone.
                                EventUtils.post(new LetMeetRemoveEvent(bean.getUsr_id()));
                                if (mActivity == null) return;
                                // Removes the first entry equal to the bean the dialog was built
                                // for.
                                meetList.remove(bean);
                                mAdapter.notifyDataSetChanged();
                                showView();
                            }

                            @Override
                            public void onError(BaseBean errorBean) {
                                // Without a server message the failure passes silently and the row
                                // stays.
                                if (errorBean != null && !TextUtils.isEmpty(errorBean.getErrmsg())) {
                                    ToastUtils.textToast(errorBean.getErrmsg());
                                }
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.spark_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    @Override
    public void onDestroy() {
        // Cancels the pending page request; its failure callback then sees isCanceled and returns
        // early.
        if (listCall != null) {
            listCall.cancel();
        }
        super.onDestroy();
    }
}
