/*
 * Shows the user's blocked profiles in a pull-to-refresh, paged list and lets each entry be
 * unblocked. A refresh reloads page 0 and replaces the contents of the shared list, while
 * load-more appends the page held in pageNum. Both mark every loaded entry as blocked before
 * notifying the adapter, which reads the same list instance. Unblocking removes the row at once
 * and only then sends the request. Bus events keep the list in step with blocks made elsewhere: a
 * profile event caches a bean, a later non-"0" block event for that user inserts it at the top,
 * and a "0" event removes the matching row.
 */
package com.norrovel.dating.basic.settings.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.model.BlockBean;
import com.norrovel.dating.basic.settings.adapter.BlockListAdapter;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.callback.BlockedStateCallBack;
import com.norrovel.dating.lib.event.UserBlockEvent;
import com.norrovel.dating.lib.event.UserProfileItemBeanEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.IntentUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.Utils;
import com.norrovel.dating.lib.view.RecyclerViewVerticalDivider;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class BlockListFragment extends BaseFragment implements BlockedStateCallBack, XRecyclerView.LoadingListener {


    /*********************** NO.1 组件和视图相关 ********************/
    @BindViewById
    private XRecyclerView mRecyclerView;
    @BindViewById
    private ProgressCombineView mProgressCombineView;
    @BindViewById
    private LinearLayout lnlEmpty;
    private final int VERTICAL_ITEM_SPACE = 2;
    private BlockListAdapter mAdapter;

    /*******************数据相关*******************/
    private List<UserProfileItemBean> mListBean = new ArrayList<>();
    /**
     * Index of the next page to request. A refresh resets it to 0, and it advances by one only
     * after a page loads, so a failed load-more asks for the same page again. For example, after a
     * refresh succeeds it is 1, so the first load-more asks for page 1.
     */
    private int pageNum = 0;
    /**
     * Set by onRefresh just before hideOrShowListView, which reads it once and clears it, so it
     * only affects the very next empty-state decision.
     */
    private boolean isRefresh=false;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_block_list, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        // Registration lets updateBlock and getUserProfile receive bus events; unregistration
        // happens in onDestroy and again in onDetach.
        EventBus.getDefault().register(this);
        initView();
    }


    private void initView() {
        mRecyclerView.setLoadingListener(this);

        // consume clicks on the empty view
        lnlEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

        mAdapter = new BlockListAdapter(mContext, mListBean);
        mAdapter.setListener(new BlockListAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                // The position from the adapter is used directly as an index into mListBean.
                IntentUtils.toUserProfile(mContext,mListBean.get(position));
            }

            @Override
            public boolean onItemLongClick(int position) {
                // Returning true marks the long press as handled, with no other action.
                return true;
            }

            @Override
            public void onButtonClick(int position) {
                // The row is removed and the view updated before the request is sent, and none of
                // the callbacks put it back. The bean is kept final so the callbacks can read its
                // id.
                final UserProfileItemBean userProfileItemBean=mListBean.remove(position);
                mAdapter.notifyDataSetChanged();
                hideOrShowListView();

                RestClient.block("un_block", userProfileItemBean.getUsr_id()).enqueue(
                        new CustomCallBack<BaseBean>() {
                            @Override
                            public void onSuccess(Call<BaseBean> call, BaseBean bean) {
                                hideOrShowListView();
                                // Only a successful call updates the shared block status, passing
                                // 0 for this user. The id string goes through Integer.parseInt,
                                // which throws NumberFormatException for a non-numeric id.
                                Utils.upBlockStatus(Integer.parseInt(userProfileItemBean.getUsr_id()),0);
                            }

                            @Override
                            public void onFailure(Call<BaseBean> call, Throwable t) {
                                super.onFailure(call, t);
                            }

                            @Override
                            public void onFinish(Call<BaseBean> call) {
                                super.onFinish(call);
                            }

                            @Override
                            public void onError(BaseBean errorBean) {
                             hideOrShowListView();
                            }
                        }
                );
            }

        });

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new RecyclerViewVerticalDivider(VERTICAL_ITEM_SPACE));

        mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);

        // The loading state is replaced by content in onSuccess, or by a network-error view with a
        // retry in onFailure or onError.
        mProgressCombineView.showLoading();
        //第一次刷新
        sendRefreshHttp();
    }

    private void sendRefreshHttp() {
        pageNum = 0;
        HttpApiClient.getBlockList(pageNum).enqueue(new CustomCallBack<BlockBean>() {
            @Override
            public void onSuccess(Call<BlockBean> call, BlockBean mBlockBean) {
                // Clearing and re-adding keeps the same list instance the adapter holds, replacing
                // the old pages with page 0.
                mListBean.clear();
                mListBean.addAll(mBlockBean.getRes());
                for (UserProfileItemBean bean : mListBean) {
                    bean.setBlocked(true);
                }

                mAdapter.notifyDataSetChanged();
                hideOrShowListView();
                mRecyclerView.smoothScrollToPosition(0);
                // After a refresh this makes pageNum 1, so the next load-more requests the second
                // page.
                pageNum++;
                mProgressCombineView.showContent();
            }

            @Override
            public void onFailure(Call<BlockBean> call, Throwable t) {
                super.onFailure(call, t);
                // Retry shows the loading state again and reloads from page 0.
                mProgressCombineView.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgressCombineView.showLoading();
                        sendRefreshHttp();
                    }
                });
            }

            @Override
            public void onFinish(Call<BlockBean> call) {
                super.onFinish(call);
                // Both XRecyclerView indicators are ended because this method also runs from the
                // retry and toKnowBlockedState paths, not only from pull-to-refresh.
                mRecyclerView.refreshComplete();
                mRecyclerView.loadMoreComplete();
            }

            @Override
            public void onError(BaseBean errorBean) {
                ToastUtils.textToast(mContext, errorBean.getErrmsg());
                mProgressCombineView.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgressCombineView.showLoading();
                        sendRefreshHttp();
                    }
                });

            }
        });
    }

    /**
     * Picks between the progress container and the empty view from the adapter's item count. With
     * zero items and isRefresh true, the progress view stays visible. With zero items and
     * isRefresh false, the empty view shows instead. Any non-zero count shows the progress view.
     */
    private void hideOrShowListView(){
          if(mAdapter.getItemCount() == 0) {
              if(isRefresh) {
                  mProgressCombineView.setVisibility(View.VISIBLE);
                  lnlEmpty.setVisibility(View.GONE);
              }else{
                  mProgressCombineView.setVisibility(View.GONE);
                  lnlEmpty.setVisibility(View.VISIBLE);
              }
          } else {
              mProgressCombineView.setVisibility(View.VISIBLE);
              lnlEmpty.setVisibility(View.GONE);
          }
        // Because the flag is cleared here, later calls from the request callbacks use the plain
        // empty-state rule.
        isRefresh=false;
    }
    @Override
    public void toKnowBlockedState(boolean isBlocked) {
        // Any change of blocked state, whichever value it has, triggers a full reload from page 0;
        // the argument is ignored.
        sendRefreshHttp();
    }

    @Override
    public void onRefresh() {
        // Setting this before hideOrShowListView keeps the progress view visible instead of the
        // empty view when the list is already empty while the reload runs.
        isRefresh=true;
        hideOrShowListView();
        sendRefreshHttp();
    }

    @Override
    public void onLoadMore() {
        // The page held in pageNum is requested unchanged; it only advances on success.
        HttpApiClient.getBlockList(pageNum).enqueue(new CustomCallBack<BlockBean>() {
            @Override
            public void onSuccess(Call<BlockBean> call, BlockBean mBlockBean) {
                mListBean.addAll(mBlockBean.getRes());
                // Every entry in the list is flagged again, including rows from earlier pages, not
                // only the new page.
                for (UserProfileItemBean bean : mListBean) {
                    bean.setBlocked(true);
                }
                mAdapter.notifyDataSetChanged();
                pageNum++;
            }

            @Override
            public void onFailure(Call<BlockBean> call, Throwable t) {
                super.onFailure(call, t);
            }

            @Override
            public void onFinish(Call<BlockBean> call) {
                super.onFinish(call);
                // Only the load-more indicator is ended here; a failure leaves the list and
                // pageNum unchanged.
                mRecyclerView.loadMoreComplete();
            }

            @Override
            public void onError(BaseBean errorBean) {
                ToastUtils.textToast(mContext, errorBean.getErrmsg());
            }
        });

    }

    @Subscribe
    public void updateBlock(UserBlockEvent event) {
        // A blockState of "0" removes the first row whose user id equals the event's userId; if no
        // row matches, the list is left as it is.
        if (event.blockState.equals("0")) {
            for (int i = 0; i < mListBean.size(); i++) {
                if (event.userId.equals(mListBean.get(i).getUsr_id())) {
                    mListBean.remove(i);
                    break;
                }
            }
        } else {
                // Any other state inserts the bean last taken from a UserProfileItemBeanEvent,
                // but only when it is present and belongs to the user in this event.
                if (blockUserProfileItemBean != null
                        && event.userId.equals(blockUserProfileItemBean.getUsr_id())) {
                    mListBean.add(0, blockUserProfileItemBean);
                }
        }
        // The adapter and the empty state are refreshed in both branches, even when nothing
        // changed.
        mAdapter.notifyDataSetChanged();
        hideOrShowListView();

    }

    /**
     * Holds the most recent non-null profile from a UserProfileItemBeanEvent. updateBlock only
     * inserts it if that event arrived before the block event for the same user. It is not cleared
     * after use, so a repeated non-"0" block event for that user inserts it again.
     */
    private UserProfileItemBean blockUserProfileItemBean;

    @Subscribe
    public void getUserProfile(UserProfileItemBeanEvent userProfileItemBeanEvent) {
        if (userProfileItemBeanEvent.userProfileItemBean != null) {
            // A null profile is ignored, so the bean cached earlier stays in place.
            blockUserProfileItemBean = userProfileItemBeanEvent.userProfileItemBean;
        }
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }
}
