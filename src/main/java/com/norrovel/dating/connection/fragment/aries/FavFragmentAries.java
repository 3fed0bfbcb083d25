/*
 * The favourited me page: a DataLoadFragment that pages FavoriteBean answers from
 * FavoriteApiClient into a vertical list and adds click, long-press and block handling on top. The
 * base viewCreated must run first, because it builds mBaseAdapter, to which the listeners here are
 * attached. Removal is optimistic: removeRow drops the row and regroups the day headers with
 * dealTime, and putBack restores the row at its old index if the server refuses or the call fails.
 * connectionsList is the list the adapter shows, so each change here is made on that list and
 * followed by notifyDataSetChanged.
 */
package com.norrovel.dating.connection.fragment.aries;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrovel.dating.connection.R;
import com.norrovel.dating.connection.adapter.ConnectionAdapter;
import com.norrovel.dating.connection.adapter.ConnectionBaseAdapter;
import com.norrovel.dating.connection.fragment.DataLoadFragment;
import com.norrovel.dating.connection.http.FavoriteApiClient;
import com.norrovel.dating.connection.model.FavoriteBean;
import com.norrovel.dating.lib.adapter.BaseAdapter;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.event.UserProfileBlockEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.IntentUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.view.RecyclerViewVerticalDivider;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * Who added me to their favourites ("Fav" page): tapping a row opens the profile and marks it
 * seen, a long press offers to take the member off this list.
 */
public class FavFragmentAries extends DataLoadFragment<FavoriteBean, UserProfileItemBean> {

    /**
     * Bound from fragment_fav by these ids; getRecyclerView and getProgressCombineView hand them
     * to the base class.
     */
    @BindViewById(id = "fav_recycler_view")
    private XRecyclerView mXRecyclerView;
    @BindViewById(id = "mProgressCombineView")
    private ProgressCombineView mProgressView;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fav, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        // This must come first: it sets mBaseAdapter, which the listener calls below would
        // otherwise find null.
        super.viewCreated(view, savedInstanceState);
        EventUtils.registerEventBus(this);
        mBaseAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<UserProfileItemBean>() {
            @Override
            public void onItemClick(View v, UserProfileItemBean item, int position) {
                IntentUtils.toUserProfile(mContext, item);
                mBaseAdapter.hidePoint(position);
            }
        });
        mBaseAdapter.setOnItemLongClickListener(new BaseAdapter.OnItemLongClickListener<UserProfileItemBean>() {
            @Override
            public void onItemLongClick(View v, final UserProfileItemBean item, int position) {
                // isCanDelete is false while a refresh or load-more is running, because those
                // clear or extend connectionsList, and a removal then could work on an index that
                // no longer holds.
                if (!isCanDelete) {
                    return;
                }
                new CustomAlertDialog(getActivity()).builder()
                        .setMsg(R.string.connection_fav_confirm_remove)
                        .setPositiveButton(R.string.connection_yes, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                removeInterestedInMe(item);
                            }
                        })
                        .setNegativeButton(R.string.connection_no, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
            }
        });
    }

    /**
     * The row goes at once and comes back if the server refuses.
     */
    private void removeInterestedInMe(final UserProfileItemBean item) {
        // The index is taken before removal so putBack can return the row to the same place; an
        // item no longer in the list gives -1 and stops here.
        final int index = connectionsList.indexOf(item);
        if (index < 0) {
            return;
        }
        removeRow(item);
        // The request sends the session path and the member's usr_id; success needs no action
        // because the row is already gone.
        RestClient.getClient().removeInterestedInMe(RestClient.pathWithSession(), item.getUsr_id())
                .enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean response) {
            }

            @Override
            public void onError(BaseBean errorBean) {
                if (errorBean != null) {
                    ToastUtils.textToast(mContext, errorBean.getErrmsg());
                }
                // For example, a row removed from index 3 is inserted at 3 again when the server
                // answers with an error.
                putBack(item, index);
            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
                super.onFailure(call, t);
                // super.onFailure runs first so the shared failure handling of CustomCallBack
                // still happens.
                putBack(item, index);
            }
        });
    }

    private void removeRow(UserProfileItemBean item) {
        connectionsList.remove(item);
        // Removing a row can leave the next row of the same day without its day header, so
        // dealTime runs again and rebuilds the headers from the times it kept for each row.
        connectionsList = dealTime(connectionsList);
        mBaseAdapter.notifyDataSetChanged();
        showView();
    }

    private void putBack(UserProfileItemBean item, int index) {
        // Skips when the fragment has left its activity, or when the row is already back (for
        // example, after a refresh reloaded it), so it is never shown twice.
        if (mActivity == null || connectionsList.contains(item)) {
            return;
        }
        // Math.min keeps the index in range if the list shrank in the meantime; index 5 with 3
        // rows left appends at 3.
        connectionsList.add(Math.min(index, connectionsList.size()), item);
        connectionsList = dealTime(connectionsList);
        mBaseAdapter.notifyDataSetChanged();
        showView();
    }

    @Override
    protected Call getRequestConnectionsCall() {
        // mPageNum is 0 on a refresh and is raised by the base class after each answer, so
        // load-more asks for the next page of mOffset (20) members.
        return FavoriteApiClient.getFavoritedMeList(mPageNum, mOffset);
    }

    @Override
    protected ProgressCombineView getProgressCombineView() {
        return mProgressView;
    }

    @Override
    protected XRecyclerView getRecyclerView() {
        return mXRecyclerView;
    }

    @Override
    protected ConnectionBaseAdapter getAdapter() {
        // The adapter is given connectionsList itself, which is why the list must be changed in
        // place and never replaced.
        return new ConnectionAdapter(getActivity(), connectionsList);
    }

    @Override
    protected void initLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new RecyclerViewVerticalDivider(2));
    }

    @Override
    protected void setDatas(List<UserProfileItemBean> list, FavoriteBean response) {
        // A missing res adds no rows, and the base class then takes the page as the last one
        // because fewer than mOffset rows arrived.
        if (response.getRes() != null) {
            list.addAll(response.getRes());
        }
    }

    @Override
    protected void setHideValue(UserProfileItemBean userProfileItemBean) {
        // hideAllPoint applies this to every row when the user leaves this tab.
        userProfileItemBean.setSeen(true);
    }

    @Override
    public void showView() {
        super.showView();
        // After the base showView has shown the empty tip for an empty list that is not loading,
        // its text is replaced with this page's own message.
        if (mActivity != null && connectionsList.isEmpty() && !mProgressView.isLoading()) {
            TextView emptyTip = (TextView) mProgressView.findViewById(R.id.empty_tip);
            if (emptyTip != null) {
                emptyTip.setText(R.string.connection_no_favorited_me);
            }
        }
    }

    @Subscribe
    public void updateListWhenBlocked(UserProfileBlockEvent event) {
        if (event != null && event.userProfileItemBean != null) {
            // The match is by usr_id because the event carries its own bean, not necessarily the
            // object in this list.
            for (UserProfileItemBean item : connectionsList) {
                if (item.getUsr_id().equals(event.userProfileItemBean.getUsr_id())) {
                    removeRow(item);
                    // Stopping after the first match also matters because continuing the for-each
                    // over a list just changed would throw ConcurrentModificationException.
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the register in viewCreated, so block events stop reaching a destroyed page.
        EventUtils.unregisterEventBus(this);
        super.onDestroy();
    }
}
