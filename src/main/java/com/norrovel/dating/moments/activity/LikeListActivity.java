/*
 * Shows the users who liked one activity, whose id comes from an intent extra, paging ten at a
 * time through XRecyclerView pull-to-refresh and load-more. One isLoading flag allows only one
 * request at a time, and isRefresh decides whether a page replaces the list or is appended to it.
 * The screen is registered on the EventBus in initUI and unregistered in onDestroy, which also
 * cancels the last request. A block event removes the blocked user from the list and closes the
 * screen once the list is empty.
 */
package com.norrovel.dating.moments.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.MomentLikeBean;
import com.norrovel.dating.lib.event.UserProfileBlockEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.view.RecyclerViewDivider;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.norrovel.dating.moments.R;
import com.norrovel.dating.moments.adapter.ActivityLikeListAdapter;
import com.norrovel.dating.moments.http.HttpApiClient;
import com.norrovel.dating.moments.model.MomentLikeListBean;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

@BindLayoutById(layoutId = "moment_like_list")
public class LikeListActivity extends ToolbarActivity implements XRecyclerView.LoadingListener {

    /**
     * Intent extra key under which the caller passes the activity id; getExtraData reads it.
     */
    public static final String EXTRA_ACTIVITY_ID = "activity_id";

    @BindViewById(id = "rvLikeList")
    private XRecyclerView rvLikeList;

    @BindViewById(id = "mProgressCombineView")
    private ProgressCombineView mProgressCombineView;

    private ActivityLikeListAdapter mActivityLikeListAdapter;
    /**
     * True from the start of a request until its success or error callback runs.
     */
    private volatile boolean isLoading = false;
    /**
     * The adapter holds this same list, so it is changed in place and then notifyDataSetChanged is
     * called.
     */
    private List<MomentLikeBean> likeBeanList = new ArrayList<>();
    private String activityId;
    private Boolean isShowluxury = false;
    private LinearLayoutManager linearLayoutManager;
    private int pageNum = 0;
    private boolean isRefresh = true;
    private final int VERTICAL_ITEM_SPACE = 2;
    /**
     * The last request is kept so onDestroy can cancel it.
     */
    Call likeListCall;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void getExtraData() {
        Intent intent = getIntent();
        activityId = intent.getStringExtra(EXTRA_ACTIVITY_ID);
    }

    @Override
    protected void initUI() {
        // This registration is paired with the unregister call in onDestroy.
        EventUtils.registerEventBus(this);
        isShowluxury = ViewUtils.getBoolean(R.bool.app_support_luxury_show);
        linearLayoutManager = new LinearLayoutManager(mActivity);
        rvLikeList.setLayoutManager(linearLayoutManager);
        rvLikeList.setArrowImageView(R.drawable.iconfont_downgrey);
        rvLikeList.addItemDecoration(new RecyclerViewDivider(mContext, LinearLayoutManager.VERTICAL, VERTICAL_ITEM_SPACE, R.color.list_divider_default_color));
        mActivityLikeListAdapter = new ActivityLikeListAdapter(mActivity, likeBeanList);
        rvLikeList.setAdapter(mActivityLikeListAdapter);
        rvLikeList.setLoadingMoreEnabled(true);
        rvLikeList.setLoadingListener(this);
        // Starts the first load by way of onRefresh.
        rvLikeList.refresh();
    }

    @Override
    protected void onDestroy() {
        // The pending request is cancelled so that it stops updating the list once the screen is
        // destroyed.
        EventBus.getDefault().unregister(this);
        if (likeListCall != null) {
            likeListCall.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void initTopBar() {
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
        mToolbar.setTitle("");
        // Tints the toolbar's first child with the disabled colour while it is pressed and
        // restores the normal colour on release. It returns false, so the normal click handling
        // still runs.
        mToolbar.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (mToolbar == null || mToolbar.getNavigationIcon() == null) {
                    return false;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mToolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(mContext, R.color.text_theme_disable), PorterDuff.Mode.SRC_IN);
                        break;

                    case MotionEvent.ACTION_UP:
                        mToolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(mContext, R.color.text_theme), PorterDuff.Mode.SRC_IN);
                        break;
                }
                return false;
            }
        });
        setCenterTitle(R.string.Activity_like_list_title);
    }


    private void httpGetLikeList() {
        // pageNum is advanced when its page arrives, so each request asks for the next page of 10;
        // onRefresh resets it to 0.
        likeListCall = HttpApiClient.getActivityLikeList(activityId, pageNum, 10, "1");
        likeListCall.enqueue(new CustomCallBack<MomentLikeListBean>() {
            @Override
            public void onSuccess(Call<MomentLikeListBean> call, MomentLikeListBean momentLikeListBean) {
                isLoading = false;
                pageNum++;
                if (isRefresh) {
                    rvLikeList.refreshComplete();
                    // Old rows are cleared only when the new first page arrives, so the list does
                    // not go blank while reloading.
                    likeBeanList.clear();
                } else {
                    rvLikeList.loadMoreComplete();
                }
                likeBeanList.addAll(momentLikeListBean.getRes());
                mActivityLikeListAdapter.notifyDataSetChanged();
                // The content view is shown only when there are rows, and an empty result leaves
                // the progress view as it was.
                if (mActivityLikeListAdapter.getItemCount() > 0) {
                    mProgressCombineView.showContent();
                }
            }

            @Override
            public void onError(BaseBean errorBean) {
                // On error pageNum stays, so the next load-more asks for the failed page again.
                isLoading = false;
                if (isRefresh) {
                    rvLikeList.refreshComplete();
                } else {
                    rvLikeList.loadMoreComplete();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // isLoading lets only one request run at a time; a refresh arriving during a load is
        // ignored and its header spinner is ended at once.
        if (!isLoading) {
            isLoading = true;
            pageNum = 0;
            isRefresh = true;
            httpGetLikeList();
        } else {
            rvLikeList.refreshComplete();
        }
    }

    @Override
    public void onLoadMore() {
        if (!isLoading) {
            isLoading = true;
            isRefresh = false;
            httpGetLikeList();
        } else {
            rvLikeList.loadMoreComplete();
        }
    }

    /**
     * Collects the entries whose user has is_profile_hidden equal to "1" and then removes them
     * with removeAll, which avoids changing the list while it is being iterated. It returns the
     * same list object, now changed.
     */
    private List<MomentLikeBean> selectedLikeList(List<MomentLikeBean> likeBeanList) {
        List<MomentLikeBean> newMomentLikeList = new ArrayList<>();
        if (likeBeanList != null) {
            for (MomentLikeBean momentLikeBean : likeBeanList) {
                String isProfileHidden = momentLikeBean.getUser_item().getIs_profile_hidden() + "";
                if (!TextUtils.isEmpty(isProfileHidden) && isProfileHidden.equals("1")) {
                    newMomentLikeList.add(momentLikeBean);
                }
            }
        }
        likeBeanList.removeAll(newMomentLikeList);
        return likeBeanList;
    }


    @Subscribe
    public void onBlockEvent(UserProfileBlockEvent event) {
        // Only "action_block_user" is handled. The first entry with the blocked user's id is
        // removed, and the loop stops there.
        if (event.action.equals("action_block_user")) {
            if (likeBeanList != null) {
                for (int i = 0; i < likeBeanList.size(); i++) {
                    if (likeBeanList.get(i).getUsr_id().equals(event.userProfileItemBean.getUsr_id())) {
                        likeBeanList.remove(i);
                        if (rvLikeList != null) {
                            mActivityLikeListAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }

            // The screen closes when the list is empty after the event, including when it was
            // already empty before.
            if (likeBeanList == null || likeBeanList.size() == 0) {
                finish();
            }
        }
    }
}
