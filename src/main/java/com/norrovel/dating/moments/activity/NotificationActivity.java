/*
 * Shows the user's moment notifications in a pull-to-refresh list and lets entries be deleted.
 * initUI binds an adapter to the shared notificationList and starts a refresh. refresh fetches the
 * list through RestClient, clears the cached new-notification count, posts a NoticeEvent and
 * replaces the list contents. Items are removed either by a confirmed long-press (deleteItem) or
 * by a MomentsNotificationDeleteEvent; both update the list locally first and send the remove
 * request in the background. EventBus registration starts in initTopBar and ends in onDestroy,
 * which also cancels the stored calls; BlogMenu and BlogNotificationToMyBlogEvent both close the
 * screen.
 */
package com.norrovel.dating.moments.activity;

import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.ActivityBlogNotificationBean;
import com.norrovel.dating.lib.bean.ActivityBlogNotificationListBean;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.event.BlogMenu;
import com.norrovel.dating.lib.event.BlogNotificationToMyBlogEvent;
import com.norrovel.dating.lib.event.MomentsNotificationDeleteEvent;
import com.norrovel.dating.lib.event.NoticeEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.norrovel.dating.moments.R;
import com.norrovel.dating.moments.adapter.NotificationAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

@BindLayoutById(layoutId = "activity_notification")
public class NotificationActivity extends ToolbarActivity {

    @BindViewById(id = "rvNotificationList")

    private XRecyclerView rvNotificationList;
    private NotificationAdapter mActivityNotificationAdapter = null;

    /**
     * This same list instance is given to the adapter, so every change must be made in place and
     * followed by notifyDataSetChanged. deleteNotificationList returns the list it was given, so
     * the reassignment in deleteNotification keeps the adapter's reference.
     */
    private volatile List<ActivityBlogNotificationBean> notificationList = new ArrayList<>();

    private LinearLayoutManager mLayoutManager;
    /**
     * call1 holds the refresh request, call2 the load-more request, and call3 the latest remove
     * request. call3 is overwritten by each delete, so onDestroy can cancel only the most recent
     * one.
     */
    private Call call1;
    private Call call2;
    private Call call3;
    @BindViewById
    private ProgressCombineView mProgressCombineView;


    @Override
    protected void initTopBar() {
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
        mToolbar.setTitle("");
        // Gives the back icon pressed feedback: the disabled colour on press, the theme colour on
        // release. Returning false lets the click through.
        mToolbar.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mToolbar != null && mToolbar.getNavigationIcon() != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mToolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(mContext, R.color.text_theme_disable), PorterDuff.Mode.SRC_IN);
                            break;
                        case MotionEvent.ACTION_UP:
                            mToolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(mContext, R.color.text_theme), PorterDuff.Mode.SRC_IN);
                            break;

                    }
                }
                return false;
            }
        });
        setCenterTitle(R.string.Activity_notification_title);
        // Subscriptions become active here, after the toolbar is set up, and are matched by the
        // unregister in onDestroy.
        EventUtils.registerEventBus(this);
    }

    @Override
    public void onDestroy() {

        // Unregisters and then cancels whichever of the three calls were started, before the base
        // class tears down.
        EventBus.getDefault().unregister(this);
        if (call1 != null) {
            call1.cancel();
        }
        if (call2 != null) {
            call2.cancel();
        }
        if (call3 != null) {
            call3.cancel();
        }
        super.onDestroy();

    }


    @Override
    protected void initUI() {
        mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvNotificationList.setLayoutManager(mLayoutManager);
        rvNotificationList.setArrowImageView(R.drawable.iconfont_downgrey);
        // The adapter shares notificationList rather than holding its own copy.
        mActivityNotificationAdapter = new NotificationAdapter(mContext, notificationList);
        mActivityNotificationAdapter.setOnRecyclerViewListener(new NotificationAdapter.OnRecyclerViewListener() {
            @Override
            public boolean onItemLongClick(final int position) {
                final CustomAlertDialog confirmDialog = new CustomAlertDialog(NotificationActivity.this);
                confirmDialog.builder()
                        .setMsg(R.string.activity_notification_delete)
                        .setNegativeButton(ViewUtils.getString(R.string.No), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                confirmDialog.dismiss();
                            }
                        })
                        .setPositiveButton(ViewUtils.getString(R.string.Yes), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deleteItem(position);
                            }
                        }).show();
                return true;
            }
        });
        rvNotificationList.setAdapter(mActivityNotificationAdapter);

        rvNotificationList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onLoadMore() {
                // Load-more only closes the footer indicator at once; this listener makes no
                // paging request.
                rvNotificationList.loadMoreComplete();
            }
        });
        // Shows the loading overlay, then refresh() triggers onRefresh, which calls refresh().
        mProgressCombineView.showLoading();
        rvNotificationList.refresh();
    }

    private void deleteItem(final int position) {
        // The item is removed and the list redrawn before the server call, so the row disappears
        // immediately. A failed request only shows a toast and does not put the item back.
        ActivityBlogNotificationBean bean = notificationList.get(position);
        notificationList.remove(position);
        mActivityNotificationAdapter.notifyDataSetChanged();
        if(notificationList.size() ==0){
            // Switches to the custom view once the last item is gone.
            mProgressCombineView.showCustom();
        }

        call3 = RestClient.removeNotification(bean.getNotification_id());
        call3.enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call call, BaseBean response) {

            }

            @Override
            public void onError(BaseBean errorBean) {
                if (!TextUtils.isEmpty(errorBean.getErrmsg())) {
                    ToastUtils.textToast(errorBean.getErrmsg());
                }
            }

        });
    }

    private void refresh() {
        // Re-enables load-more on every refresh.
        rvNotificationList.setLoadingMoreEnabled(true);
        call1 = RestClient.getNotifications();
        call1.enqueue(new CustomCallBack<ActivityBlogNotificationListBean>() {
            @Override
            public void onSuccess(Call<ActivityBlogNotificationListBean> call, ActivityBlogNotificationListBean response) {
                // Zeroes the app-wide cached count of new moment notifications. The NoticeEvent
                // posted below lets subscribers update from that cache.
                App.getInstance().cache_noticeBean.setMoment_new_notification_count(0);
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < response.getUnsee_list().size(); i++) {
                    sb.append(response.getUnsee_list().get(i).getUsr_id())
                            .append(",");
                }
                EventUtils.post(new NoticeEvent());


                // An empty response shows the custom view and leaves the previous list contents
                // untouched. A non-empty one replaces the contents in place with clear then
                // addAll, so the adapter keeps the same list.
                if(response.getRes().size()==0){
                    mProgressCombineView.showCustom();
                }else{
                    mProgressCombineView.showContent();
                    notificationList.clear();
                    notificationList.addAll(response.getRes());
                    mActivityNotificationAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(BaseBean errorBean) {
                if (!TextUtils.isEmpty(errorBean.getErrmsg())) {
                    ToastUtils.textToast(errorBean.getErrmsg());
                }
                // The error view's retry action shows loading again and re-runs refresh. The
                // onFailure path below does the same.
                mProgressCombineView.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgressCombineView.showLoading();
                        refresh();
                    }
                });


            }

            @Override
            public void onFailure(Call<ActivityBlogNotificationListBean> call, Throwable t) {
                super.onFailure(call, t);
                mProgressCombineView.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgressCombineView.showLoading();
                        refresh();
                    }
                });
            }

            @Override
            public void onFinish(Call<ActivityBlogNotificationListBean> call) {
                super.onFinish(call);
                // Stops the pull-to-refresh spinner when the call finishes.
                rvNotificationList.refreshComplete();
            }
        });
    }

    /**
     * Requests the same endpoint as refresh but appends the results to the existing list instead
     * of replacing it. It then ends the load-more indicator in onFinish.
     */
    private void loadmore() {
        call2 = RestClient.getNotifications();
        call2.enqueue(new CustomCallBack<ActivityBlogNotificationListBean>() {
            @Override
            public void onSuccess(Call<ActivityBlogNotificationListBean> call, ActivityBlogNotificationListBean response) {
                mProgressCombineView.showContent();
                notificationList.addAll(response.getRes());
                mActivityNotificationAdapter.notifyDataSetChanged();

            }

            @Override
            public void onError(BaseBean errorBean) {
                if (!TextUtils.isEmpty(errorBean.getErrmsg())) {
                    ToastUtils.textToast(errorBean.getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ActivityBlogNotificationListBean> call, Throwable t) {
                super.onFailure(call, t);
            }

            @Override
            public void onFinish(Call<ActivityBlogNotificationListBean> call) {
                super.onFinish(call);
                rvNotificationList.loadMoreComplete();
            }
        });
    }

    @Subscribe
    public void deleteNotification(MomentsNotificationDeleteEvent event) {
        if (event != null) {
            ActivityBlogNotificationBean notificationBean = null;
            // event.type must be non-null here and in deleteNotificationList.
            if (event.type.equals("0")) {
                notificationBean = new ActivityBlogNotificationBean();
                String activityIdTwo;
                for (ActivityBlogNotificationBean bean : notificationList) {
                    activityIdTwo = bean.getNotification_id();
                    if (!TextUtils.isEmpty(event.activityId) && event.activityId.equals(activityIdTwo)) {
                        notificationBean = bean;
                        break;
                    }
                }
            } else {
                notificationBean = new ActivityBlogNotificationBean();
                String activityIdTwo;
                for (ActivityBlogNotificationBean bean : notificationList) {
                    // Every item must have non-null activity data in this branch.
                    activityIdTwo = bean.getActivity_data().getActivity_comment_id();
                    if (!TextUtils.isEmpty(event.activityId) && event.activityId.equals(activityIdTwo)) {
                        notificationBean = bean;
                    }
                }

            }

            call3 = RestClient.removeNotification(notificationBean.getNotification_id());
            call3.enqueue(new CustomCallBack<BaseBean>() {
                @Override
                public void onSuccess(Call call, BaseBean response) {

                }

                @Override
                public void onError(BaseBean errorBean) {
                    if (!TextUtils.isEmpty(errorBean.getErrmsg())) {
                        ToastUtils.textToast(errorBean.getErrmsg());
                    }
                }

            });


            notificationList = deleteNotificationList(notificationList, event);
            mActivityNotificationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Collects the items that match the event under the same rules as deleteNotification, then
     * removes them from the given list and returns that same list. Empty ids never match. For
     * example, with notification ids A, B, A and a type "0" event for A, newList holds both A
     * items and the list becomes just B.
     */
    private List<ActivityBlogNotificationBean> deleteNotificationList(List<ActivityBlogNotificationBean> list, MomentsNotificationDeleteEvent event) {
        List<ActivityBlogNotificationBean> newList = new ArrayList<>();
        if (event.type.equals("0")) {
            if (list != null) {
                String activityIdOne;
                String activityIdTwo;
                for (ActivityBlogNotificationBean bean : list) {
                    activityIdOne = bean.getNotification_id();
                    activityIdTwo = event.activityId;
                    if (!TextUtils.isEmpty(activityIdOne) && !TextUtils.isEmpty(activityIdTwo) && activityIdOne.equals(activityIdTwo)) {
                        newList.add(bean);
                    }
                }
            }
        } else {
            if (list != null) {
                for (ActivityBlogNotificationBean bean : list) {
                    final String commentId = bean.getActivity_data().getActivity_comment_id();
                    if (!TextUtils.isEmpty(commentId) && commentId.equals(event.activityId)) {
                        newList.add(bean);
                    }
                }
            }
        }
        list.removeAll(newList);
        return list;

    }


    @Subscribe
    public void finishActivity(BlogMenu menu) {
        // Any non-null BlogMenu closes the screen. The isFinished check avoids calling finish
        // twice.
        if (menu != null) {
            if (!isFinished()) {
                finish();
            }
        }
    }


    @Subscribe
    public void onBlogNotificationToMyBlog(BlogNotificationToMyBlogEvent event) {
        if (event != null) {
            finish();
        }
    }
}
