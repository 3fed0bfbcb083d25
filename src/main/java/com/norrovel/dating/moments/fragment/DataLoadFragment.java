/*
 * Abstract base fragment that shows a paged feed of moments in an XRecyclerView, keeps it in step
 * with app-wide EventBus events, and uploads moments the user publishes. Subclasses supply the
 * views, adapter, layout manager and filter; viewCreated reads the arguments, wires those views
 * together and starts the first page request. Pull-to-refresh reloads from page 0 through
 * getMoments, and load-more appends through getMoreMoments; both share activityList and pageNum
 * and are guarded by the isRefresh and isLoading flags. Publish events are cached in the
 * LocalCacheHeadView header, uploaded through uploadPhoto, and finished by uploadSuccess,
 * uploadError or uploadFailure, which update that header and post follow-up events.
 */
package com.norrovel.dating.moments.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norrovel.dating.lib.adapter.BaseMomentsAdapter;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.baseenum.MainMenuItemEnum;
import com.norrovel.dating.lib.bean.ActivityBean;
import com.norrovel.dating.lib.bean.ActivityItemBean;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.ErrorBean;
import com.norrovel.dating.lib.bean.MomentCommentBean;
import com.norrovel.dating.lib.bean.MomentLikeBean;
import com.norrovel.dating.lib.bean.MomentTextResultBean;
import com.norrovel.dating.lib.bean.MomentsFilterBean;
import com.norrovel.dating.lib.bean.PicturesBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.callback.UnBlockCallBack;
import com.norrovel.dating.lib.config.ActivityIntentConfig;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.event.ActivityCommentEvent;
import com.norrovel.dating.lib.event.ActivityLikeEvent;
import com.norrovel.dating.lib.event.ApprovalEvent;
import com.norrovel.dating.lib.event.AvatarUpdatedEvent;
import com.norrovel.dating.lib.event.MainMenuItemClickEvent;
import com.norrovel.dating.lib.event.MomentReturnTopEvent;
import com.norrovel.dating.lib.event.MomentSuccessEvent;
import com.norrovel.dating.lib.event.MomentsDeleteEvent;
import com.norrovel.dating.lib.event.MomentsPublishEvent;
import com.norrovel.dating.lib.event.NetworkChangeEvent;
import com.norrovel.dating.lib.event.PhotoUploadSuccessEvent;
import com.norrovel.dating.lib.event.ReportsMomentsEvent;
import com.norrovel.dating.lib.event.UpdateLocationEvent;
import com.norrovel.dating.lib.event.UserProfileBlockEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.listener.OnRecycleListener;
import com.norrovel.dating.lib.manager.ProfileManager;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.norrovel.dating.moments.R;
import com.norrovel.dating.moments.adapter.ActivityAdapter;
import com.norrovel.dating.moments.adapter.CachedMomentsAdapter;
import com.norrovel.dating.moments.http.HttpApiClient;
import com.norrovel.dating.moments.model.MomentsStatusBean;
import com.norrovel.dating.moments.utils.MomentsCantSeekUtils;
import com.norrovel.dating.moments.view.LocalCacheHeadView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * Description:数据加载公用类
 */
public abstract class DataLoadFragment extends BaseFragment
        implements XRecyclerView.LoadingListener, ActivityIntentConfig, IntentExtraDataKeyConfig {

    /**
     * Request code for the filter screen; when it returns RESULT_OK with this code,
     * onActivityResult marks the next load as filtered and triggers a refresh.
     */
    public static final int REQUEST_CODE_FILTER = 0x20;
    private ProgressCombineView mProgressCombineView;
    private Button btn_changeFilter;
    private TextView tv_EmptyTips;
    private XRecyclerView mRecyclerView;
    private ActivityAdapter activityAdapter;
    private LocalCacheHeadView mLocalCacheHeadView;

    protected final int VERTICAL_ITEM_SPACE = 20;

    protected final int COMMENTS_LIMIT_COUNT = 4;

    /**
     * Loaded moments. The first-page response replaces its contents, load-more appends to it, and
     * the event handlers edit it in place, each calling notifyDataSetChanged afterwards.
     */
    protected List<ActivityItemBean> activityList = new ArrayList<>();

    /**
     * Page size sent with every feed request. A response whose page_record_count differs from it
     * is taken as the last page. It defaults to 8 and is replaced by the "activity_offset"
     * argument only when that argument is positive.
     */
    protected int offset = 8;

    /**
     * Read from the "EXTRA_FROM_ME" argument; onPhotoUploading ignores publish events whose
     * momentTag differs, so only the matching fragment caches and uploads a new moment.
     */
    protected int MOMENTTAG = 0;

    /**
     * Kept in step by onHiddenChanged; the publish, return-to-top and goTop handlers do nothing
     * while it is true.
     */
    protected boolean isHidden = false;

    /**
     * Index of the next page to request. onRefresh resets it to 0, and each successful feed
     * response increments it.
     */
    private int pageNum = 0;

    /**
     * True while a first-page request started by onRefresh is running; it makes repeated refresh
     * gestures no-ops until onFinish clears it.
     */
    private boolean isRefresh = false;

    /**
     * Last connectivity state reported through NetworkChangeEvent.
     */
    private boolean hasNetwork = true;

    /**
     * Blocks overlapping load-more requests; set in onLoadMore, cleared in the load-more onFinish,
     * and also reset by onRefresh.
     */
    private volatile boolean isLoading = false;

    /**
     * Set when the filter screen returns OK. If the next first-page response is empty, it shows
     * the change-filter button and the filter-specific empty text, then clears itself.
     */
    private boolean isFilter = false;


    /**
     * Filter taken from the subclass when the view is created and handed to MomentsCantSeekUtils;
     * each feed request calls getFilter again instead of reading this field.
     */
    protected MomentsFilterBean mFilterBean;
    protected String profileId;
    protected String activityType;
    protected boolean needFooter;
    protected boolean needMenu = true;

    private boolean needTitle = false;
    protected String activityTime;
    protected String activityMatchGender;
    protected boolean isBlock;
    /**
     * Holds the current first-page call, but uploadPhoto also stores the photo upload call here,
     * so it only ever refers to the most recent of the two.
     */
    private Call call1;
    private Call call2;
    private Call callUploadMomentText;

    /**
     * Subscribes to EventBus as soon as the fragment is attached, so events posted before the view
     * exists still reach the handlers; handlers that touch views check for null or rely on the
     * view already being created.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventUtils.registerEventBus(this);
    }

    /**
     * Set to false only when the arguments name a profileId that differs from the current user's
     * id; subclasses can read it to hide publishing controls.
     */
    protected boolean isShowPublishButton = true;

    //初始化参数
    private void initPageParam() {
        // Without arguments every field keeps its declared default; in that case activityType
        // stays null, because the fallback list below is only applied inside this block.
        if (getArguments() != null) {
            MOMENTTAG = getArguments().getInt("EXTRA_FROM_ME");
            profileId = getArguments().getString("activity_profile_id");
            activityType = getArguments().getString("activity_type");

            // A missing or empty "activity_type" is replaced with a fixed comma-separated list of
            // type codes.
            if (TextUtils.isEmpty(activityType)) {
                activityType = "2,11,12,21,31,46,53";
            }

            needFooter = getArguments().getBoolean("need_footer", false);
            needMenu = getArguments().getBoolean("activity_need_menu", true);
            needTitle = getArguments().getBoolean("activity_need_title", false);
            activityTime = getArguments().getString("activity_time");
            isBlock = getArguments().getBoolean("profile_blocked", false);
            // A missing time or gender argument becomes an empty string, so requests receive ""
            // instead of null.
            if (TextUtils.isEmpty(activityTime)) {
                activityTime = "";
            }
            activityMatchGender = getArguments().getString("activity_match_gender");
            if (TextUtils.isEmpty(activityMatchGender)) {
                activityMatchGender = "";
            }
            // getInt returns 0 when the key is absent, which the check below turns back into the
            // default of 8.
            offset = getArguments().getInt("activity_offset");
            if (offset <= 0) {
                offset = 8;
            }
//          不是自己的moments不显示发布按钮
            if (!TextUtils.isEmpty(profileId) && !profileId.equals(App.getUser_2().getUsr_id())) {
                isShowPublishButton = false;
            } else {
                isShowPublishButton = true;
            }
        }
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        // Must run first, because changeVisible, the adapter setup and getMoments all read the
        // fields it fills.
        initPageParam();
        //改变界面显示
        changeVisible();
        mFilterBean = getFilter();
        MomentsCantSeekUtils.setSeekFilter(mFilterBean);
        // Each abstract getter's result is used immediately, so subclasses must return non-null
        // views by the time viewCreated runs.
        mProgressCombineView = getProgressCombineView();
        mProgressCombineView.showLoading();
        btn_changeFilter = getChangeFilter();
        tv_EmptyTips = getEmptyTips();
        mRecyclerView = getRecyclerView();
        activityAdapter = getAdapter();
        mLocalCacheHeadView = getLocalCacheHeadView();
        initLayoutManager();
        mRecyclerView.addOnScrollListener(new OnRecycleListener(true, true));
        mRecyclerView.setLoadingListener(this);
        // Retry starts only when the header view reports that an upload may begin; the cached
        // MomentsStatusBean is converted to a publish event by the uploadPhoto overload.
        mLocalCacheHeadView.setListener(new CachedMomentsAdapter.OnButtonClickListener() {
            @Override
            public void onRetryClick(int position, MomentsStatusBean momentsStatusBean) {
                if (mLocalCacheHeadView.canStartUploading()) {
                    mLocalCacheHeadView.startUploading(momentsStatusBean);
                    uploadPhoto(momentsStatusBean);
                }
            }

            @Override
            public void onDeleteClick(int position, MomentsStatusBean momentsStatusBean) {
                mLocalCacheHeadView.deleteAmomentAcache(momentsStatusBean);
            }
        });
        activityAdapter.mHeaderView = mLocalCacheHeadView;
        activityAdapter.setBlock(isBlock);
        // Tapping the blocked notice opens the unblock dialog for profileId; when unblocking
        // succeeds the adapter leaves blocked mode.
        activityAdapter.setOnclickBlockUserListener(new BaseMomentsAdapter.onClickBlockUserListener() {
            @Override
            public void onClickBlockUser() {
                ProfileManager.getInstance(mContext).showUnblockDialog(profileId, new UnBlockCallBack() {
                    @Override
                    public void onSuccess() {
                        activityAdapter.setBlock(false);
                    }
                });
            }
        });
        mRecyclerView.setAdapter(activityAdapter);
        activityAdapter.setPageTag(1);
        mRecyclerView.setLoadingListener(this);
        mProgressCombineView.showLoading();
        // Hides the soft keyboard on any touch; returning false leaves the event to the
        // RecyclerView, so scrolling still works.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ScreenUtils.hideSoftKeyboardIfShow(getActivity());
                return false;
            }
        });
        // First page request; pageNum is still 0 here.
        getMoments();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden = hidden;
        if (mToolbar != null) {
            if (hidden) {
                mToolbar.setClickable(false);
            } else {
                mToolbar.setClickable(true);
            }
        }

    }

    @Override
    public void onRefresh() {
        if (!isRefresh) {
            isRefresh = true;
            pageNum = 0;
            isLoading = false;
            getMoments();
        }
    }

    @Override
    public void onLoadMore() {
        if (!isLoading) {
            isLoading = true;
            isRefresh = false;
            getMoreMoments();
        }
    }


    /**
     * Method description 获取更多mements动态列表
     */
    private void getMoreMoments() {
        // The local variable hides the field of the same name, so the filter is read fresh from
        // the subclass for every page.
        MomentsFilterBean mFilterBean = getFilter();
        // Same query as getMoments with the current pageNum, so the response continues after the
        // pages already loaded.
        call2 = HttpApiClient.getMoments(profileId, activityType, activityTime, 4, pageNum, offset, mFilterBean);
        call2.enqueue(new CustomCallBack<ActivityBean>() {
            @Override
            public void onSuccess(Call<ActivityBean>call, ActivityBean response) {
                // Example with offset 8: a page of 5 records ends paging with setNoMore and shows
                // the footer if needFooter is set; a page of exactly 8 hides the footer and leaves
                // load-more enabled, so a final full page costs one more request that returns
                // fewer.
                if (response.getPage_record_count() != offset) {
                    activityAdapter.setNeedFooter(needFooter);
                    mRecyclerView.setNoMore(true);
                } else {
                    activityAdapter.setNeedFooter(false);
                }

                // Advanced before the items are appended, so the next load-more asks for the
                // following page.
                pageNum++;
                activityList.addAll(response.getRes());
                activityAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish(Call<ActivityBean> call) {
                super.onFinish(call);
                mRecyclerView.loadMoreComplete();
                isLoading = false;
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                EventBus.getDefault().post(new NetworkChangeEvent(false));
            }

            @Override
            public void onError(BaseBean errorBean) {
                ToastUtils.textToast(errorBean.getErrmsg());
                mProgressCombineView.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgressCombineView.showContent();
                    }
                });
            }
        });
    }

    /**
     * Method description 获取mements动态列表
     */
    private void getMoments() {
        MomentsFilterBean filterBean = getFilter();
        call1 = HttpApiClient.getMoments(profileId, activityType, activityTime, 4, pageNum, offset, filterBean);

        call1.enqueue(new CustomCallBack<ActivityBean>() {
            @Override
            public void onSuccess(Call<ActivityBean> call,ActivityBean response) {
                // Cleared only on success, so a failed refresh keeps the items already on screen.
                activityList.clear();
                if (response.getPage_record_count() != offset) {
                    activityAdapter.setNeedFooter(needFooter);
                    mRecyclerView.setNoMore(true);
                } else {
                    activityAdapter.setNeedFooter(false);
                }
                // After the first page pageNum becomes 1, which is the page getMoreMoments
                // requests next.
                pageNum++;
                activityList.addAll(response.getRes());
                if (activityList.size() > 0) {
                    mProgressCombineView.showContent();
                    activityAdapter.notifyDataSetChanged();
                } else {
                    // An empty first page swaps the list for the custom empty state; the adapter
                    // is still notified so no stale rows remain.
                    mProgressCombineView.showCustom();
                    activityAdapter.notifyDataSetChanged();
                    if (isFilter) {
                        isFilter = false;
                        btn_changeFilter.setVisibility(View.VISIBLE);
                        tv_EmptyTips.setText(R.string.tips_empty_filter);
                    } else {
                        btn_changeFilter.setVisibility(View.GONE);
                        tv_EmptyTips.setText(R.string.tips_empty_moments);
                    }

                }
            }

            @Override
            public void onFinish(Call<ActivityBean> call) {
                super.onFinish(call);
                // Ends the pull-to-refresh spinner and clears isRefresh so another refresh can
                // start.
                mRecyclerView.refreshComplete();
                isRefresh = false;
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                // With nothing loaded yet, it shows an error whose click shows the loading state
                // and retries getMoments; with items already loaded it keeps showing them.
                if (activityList == null || activityList.size() <= 0) {
                    mProgressCombineView.showNetworkError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mProgressCombineView.showLoading();
                            getMoments();
                        }
                    });
                } else {
                    mProgressCombineView.showContent();
                }
                EventBus.getDefault().post(new NetworkChangeEvent(false));
            }

            @Override
            public void onError(BaseBean errorBean) {
                // Server errors show the content state with a toast and no retry.
                mProgressCombineView.showContent();
                ToastUtils.textToast(errorBean.getErrmsg());
            }
        });
    }

    @Override
    public void onDestroy() {
        EventUtils.unregisterEventBus(this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        EventUtils.unregisterEventBus(this);
        super.onDetach();
    }

    /**
     * Method description 更新like
     *
     * @param event event
     */
    @Subscribe
    public void eventLike(ActivityLikeEvent event) {
        if (event.likeBean != null && activityList != null) {

            int length = activityList.size();
            for (int i = 0; i < length; i++) {
                if (event.likeBean.getActivity_id().equals(activityList.get(i).getActivity_id())) {

                    if (activityList.get(i).getLike_list() != null) {
                        activityList.get(i).getLike_list().add(0, event.likeBean);
                        activityList.get(i)
                                .setLike_cnt("" + (Integer.parseInt(activityList.get(i).getLike_cnt()) + 1));
                    } else {
                        List<MomentLikeBean> likeList = new ArrayList<>();
                        likeList.add(event.likeBean);
                        activityList.get(i).setLike_list(likeList);
                        activityList.get(i)
                                .setLike_cnt("" + (Integer.parseInt(activityList.get(i).getLike_cnt()) + 1));
                    }
                    activityList.get(i).setLiked("1");
                    // mRecyclerView is null until viewCreated, so events that arrive earlier only
                    // change the data.
                    if (null != mRecyclerView) {
                        activityAdapter.notifyDataSetChanged();
                    }

                }
            }

        }
    }

    /**
     * Method description 更新评论
     *
     * @param event event
     */
    @Subscribe
    public void eventComment(ActivityCommentEvent event) {
        if (event.commentBean != null && activityList != null) {

            int length = activityList.size();
            for (int i = 0; i < length; i++) {
                if (event.commentBean.getActivity_id().equals(activityList.get(i).getActivity_id())) {
                    if (activityList.get(i).getComment_list() != null) {
                        activityList.get(i).getComment_list().add(0, event.commentBean);
                    } else {
                        List<MomentCommentBean> commentList = new ArrayList<>();
                        commentList.add(0, event.commentBean);
                        activityList.get(i).setComment_list(commentList);
                    }
                    int count = 0;
                    if (!TextUtils.isEmpty(activityList.get(i).getComment_cnt())) {
                        count = Integer.parseInt(activityList.get(i).getComment_cnt());
                    }
                    activityList.get(i).setComment_cnt("" + (count + 1));
                    if (null != mRecyclerView) {
                        activityAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
    /**
     * 举报moment事件
     *
     */
    @Subscribe
    public void eventReportsMoments(ReportsMomentsEvent reportsMomentsEvent) {
        if (reportsMomentsEvent != null && activityList != null) {

            int length = activityList.size();
            for (int i = 0; i < length; i++) {
                if (reportsMomentsEvent.momentsId.equals(activityList.get(i).getActivity_id())) {
                    activityList.remove(i);
                    activityAdapter.notifyDataSetChanged();
                    return ;
                }
            }
        }
    }

    /**
     * Method description 上传图片
     * @param momentsPublishEvent 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoUploading(final MomentsPublishEvent momentsPublishEvent) {
        // Only the visible fragment whose MOMENTTAG matches the event's tag caches and uploads the
        // new moment.
        if (momentsPublishEvent != null && !isHidden && momentsPublishEvent.momentTag == MOMENTTAG) {
            mLocalCacheHeadView.addCache(momentsPublishEvent, new LocalCacheHeadView.DataCacheListener() {
                @Override
                public void onDataCached(MomentsStatusBean statusBean) {
                    ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 10);
                    // The tag is stored on the cached entry so a later retry in onRetryClick
                    // carries the same tag.
                    statusBean.setMomentTag(MOMENTTAG);
                    uploadPhoto(statusBean);

                }
            });
        }

    }

    /**
     * Method description 上传图片
     * @param momentsPublishEvent 事件
     */
    private void uploadPhoto(MomentsPublishEvent momentsPublishEvent) {

        // Copies into final locals so the anonymous callbacks can capture them.
        final MomentsPublishEvent momentsPublishEvent1 = momentsPublishEvent;

        final Bitmap sendBitmap = momentsPublishEvent1.imageBitmap;

        // Text moments go through the text endpoint, and the new activity id is passed on (empty
        // if the response is null). Every other type uploads the bitmap with its photo type,
        // caption and luxury category.
        if ("text".equals(momentsPublishEvent1.momentType)) {
            callUploadMomentText = RestClient.uploadMomentText(momentsPublishEvent1.about);
            callUploadMomentText.enqueue(new CustomCallBack<MomentTextResultBean>() {
                @Override
                public void onSuccess(Call call,MomentTextResultBean response) {
                   // Text uploads have no picture, so an empty PicturesBean is passed on.
                   uploadSuccess(new PicturesBean(), sendBitmap, momentsPublishEvent1, response!=null?response.getActivity_id():"");
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    super.onFailure(call, t);
                    uploadFailure(momentsPublishEvent1);
                }

                @Override
                public void onError(BaseBean errorBean) {
                    uploadError(errorBean,momentsPublishEvent1);
                }
            });
        } else {
            call1 = RestClient.uploadPhoto(momentsPublishEvent1.photoType, momentsPublishEvent1.about, momentsPublishEvent1.imageBitmap, momentsPublishEvent1.luxuryCategory);
            call1.enqueue(new CustomCallBack<PicturesBean>() {
                @Override
                public void onSuccess(Call<PicturesBean> call,PicturesBean picturesBean) {
                    uploadSuccess(picturesBean, sendBitmap, momentsPublishEvent1, "");
                }

                @Override
                public void onFinish(Call<PicturesBean> call) {
                    super.onFinish(call);
                }

                @Override
                public void onFailure(Call<PicturesBean> call, Throwable t) {
                    super.onFailure(call, t);
                    uploadFailure(momentsPublishEvent1);
                }

                @Override
                public void onError(BaseBean errorBean) {
                    uploadError(errorBean,momentsPublishEvent1);

                }
            });
        }
    }


    /**
     * Method description 上传成功后更新缓存状态
     * @param momentSuccessEvent momentSuccessEvent
     */
    @Subscribe
    public void onMomentSucessFlush(MomentSuccessEvent momentSuccessEvent) {
        if (momentSuccessEvent != null && mLocalCacheHeadView != null) {
            mLocalCacheHeadView.uploadingSuccessful(momentSuccessEvent.getMomentId());
        }
    }

    /**
     * Method description 回到顶部
     * @param momentReturnTopEvent momentReturnTopEvent
     */
    @Subscribe
    public void onMomentReturntTop(MomentReturnTopEvent momentReturnTopEvent) {
        // Animated scroll to the first position; ignored while hidden.
        if (momentReturnTopEvent != null && !isHidden) {
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    @Subscribe
    public void onBlockEvent(UserProfileBlockEvent event) {
        if (event.action.equals("action_block_user")) {
            Iterator<ActivityItemBean> it_activity = activityList.iterator();
            while (it_activity.hasNext()) {
                ActivityItemBean activityItemBean = it_activity.next();
                if (activityItemBean.getUsr_id().equals(event.userProfileItemBean.getUsr_id())) {
                    it_activity.remove();
                } else {
                    List<MomentLikeBean> likelist = activityItemBean.getLike_list();
                    if (likelist != null && likelist.size() > 0) {
                        Iterator<MomentLikeBean> it_moments = likelist.iterator();
                        while (it_moments.hasNext()) {
                            MomentLikeBean momentLikeBean = it_moments.next();
                            if (momentLikeBean.getUsr_id().equals(event.userProfileItemBean.getUsr_id())) {
                                it_moments.remove();
                                activityItemBean.setLike_cnt(
                                        "" + (Integer.parseInt(activityItemBean.getLike_cnt()) - 1));
                                break;
                            }
                        }
                    }
                }
            }

            activityAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void goTop(MainMenuItemClickEvent event) {
        if (realVisible() && event != null && !isHidden) {
            if (mRecyclerView != null && event.menuItem == MainMenuItemEnum.NONE) {
                mRecyclerView.scrollToPosition(0);
            }
        }
    }


    /**
     * Called right after the arguments are read and before any view getter, so the subclass can
     * adjust visibility from fields such as needMenu or needTitle.
     */
    protected abstract void changeVisible();


    /**
     * Called when the view is created and again before every feed request.
     */
    protected abstract MomentsFilterBean getFilter();

    /**
     * Method description 上传图片
     * @param momentsStatusBean 事件
     */
    private void uploadPhoto(MomentsStatusBean momentsStatusBean) {

        com.norrovel.dating.lib.bean.MomentsStatusBean momentsStatusBean2 = new com.norrovel.dating.lib.bean.MomentsStatusBean();
        momentsStatusBean2.setUserId(momentsStatusBean.getUserId());
        momentsStatusBean2.setMomentTag(momentsStatusBean.getMomentTag());
        momentsStatusBean2.setStatus(momentsStatusBean.getStatus());
        momentsStatusBean2.setId(momentsStatusBean.getId());
        momentsStatusBean2.setImageBitmap(momentsStatusBean.getImageBitmap());
        momentsStatusBean2.setLuxuryCategory(momentsStatusBean.getLuxuryCategory());
        momentsStatusBean2.setLuxuryShow(momentsStatusBean.getIsLuxuryShow());
        momentsStatusBean2.setPhotoType(momentsStatusBean.getPhotoType());
        momentsStatusBean2.setProgress(momentsStatusBean.getProgress());
        momentsStatusBean2.setText(momentsStatusBean.getText());
        momentsStatusBean2.setType(momentsStatusBean.getType());
        MomentsPublishEvent momentsPublishEvent = new MomentsPublishEvent(momentsStatusBean2);
        uploadPhoto(momentsPublishEvent);

    }

    /**
     * 更换地址
     *
     * @param event event
     */
    @Subscribe
    public void updateProfileSuccess(UpdateLocationEvent event) {
        // Only redraws the list so the adapter can show the new location.
        activityAdapter.notifyDataSetChanged();
    }
    /**
     * 删除Moments动态事件
     *
     * @param event event
     */
    @Subscribe
    public void onDeleteMomentsEvent(MomentsDeleteEvent event) {
        // Removes the first item with the deleted id and stops, so the loop's index never passes a
        // removed slot.
        if (event != null && activityList != null) {
            for (int i = 0; i < activityList.size(); i++) {
                if (event.momentId.equals(activityList.get(i).getActivity_id())) {
                    activityList.remove(i);
                    if (null != mRecyclerView) {
                        activityAdapter.notifyDataSetChanged();
                    }
                    return;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode, data);
        if (requestCode == REQUEST_CODE_FILTER && resultCode == Activity.RESULT_OK) {
            if (mRecyclerView != null) {
                isFilter = true;
                mRecyclerView.smoothScrollToPosition(0);
                mRecyclerView.refresh();
            }
        }
    }

    /**
     * 接收网络状态变化
     *
     * @param event event
     */
    @Subscribe
    public void onNetworkChangeEvent(NetworkChangeEvent event) {
        // Only records the reported state; the fragment itself posts false from its failure
        // callbacks.
        if (event != null) {
            hasNetwork = event.networkAvailable;
        }
    }

    protected abstract TextView getTvPublishLuxury();

    protected abstract TextView getTvPublishMoments();

    /**
     * Must set a LinearLayoutManager on the recycler view, because onPhotoUploading casts the
     * layout manager to that type.
     */
    protected abstract void initLayoutManager();

    protected abstract LocalCacheHeadView getLocalCacheHeadView();

    protected abstract ActivityAdapter getAdapter();

    protected abstract XRecyclerView getRecyclerView();

    protected abstract TextView getEmptyTips();

    protected abstract Button getChangeFilter();

    protected abstract ProgressCombineView getProgressCombineView();

    /**
     * Posts MomentSuccessEvent first so the header marks the entry as done, then builds a
     * PhotoUploadSuccessEvent. Only text moments carry the caption and new activity id, and every
     * upload carries the bitmap, picture and photo type as code.
     */
    private void uploadSuccess(PicturesBean picturesBean, Bitmap sendBitmap, MomentsPublishEvent momentsPublishEvent1, String activityId) {

        EventUtils.post(new MomentSuccessEvent(momentsPublishEvent1.momentsId));
        PhotoUploadSuccessEvent photoUploadSuccessEvent = new PhotoUploadSuccessEvent();

        if (TextUtils.isEmpty(momentsPublishEvent1.momentType) || !momentsPublishEvent1.momentType.equals("text")) {
        } else {
            photoUploadSuccessEvent.content = momentsPublishEvent1.about;
            photoUploadSuccessEvent.activityId = activityId;
        }
        photoUploadSuccessEvent.cropedBitmap = sendBitmap;
        photoUploadSuccessEvent.picturesBean = picturesBean;
        photoUploadSuccessEvent.code = momentsPublishEvent1.photoType;
        photoUploadSuccessEvent.uploadPhotoFrom = "moment";
        // Creates the profile info if it is missing, so the picture updates below do not hit null.
        UserProfileBean userProfileBean = getUser().getComplete_profile_info();
        if (userProfileBean == null) {
            userProfileBean = new UserProfileBean();
            getUser().setComplete_profile_info(userProfileBean);
        }
        // Photo type code 2 inserts the picture at the head of the main pictures, 1 goes through
        // addPicturesStackFromMain, 9 prepends to the extra_pictures list under key "9", and 11
        // prepends to the private pictures; any other code leaves the profile unchanged.
        if (photoUploadSuccessEvent.code == 2) {
            getUser().getComplete_profile_info().addPictures(0,
                    photoUploadSuccessEvent.picturesBean.getPicture());
        } else if (photoUploadSuccessEvent.code == 1) {
            getUser().getComplete_profile_info()
                    .addPicturesStackFromMain(photoUploadSuccessEvent.picturesBean.getPicture());
        } else if (photoUploadSuccessEvent.code == 9) {
            ((LinkedList) userProfileBean.getExtra_pictures().get("9")).add(0, photoUploadSuccessEvent.picturesBean.getPicture());
        } else if(photoUploadSuccessEvent.code == 11){

            userProfileBean.getPrivate_pictures().add(0,photoUploadSuccessEvent.picturesBean.getPicture());
        }

        // Saves the updated user before other listeners receive the success event.
        saveUser();
        EventUtils.post(photoUploadSuccessEvent);
        // An approval event is posted for every photo type except 25 and 89.
        if(photoUploadSuccessEvent.code!=25&&photoUploadSuccessEvent.code != 89) {
            ApprovalEvent approvalEvent = new ApprovalEvent();
            approvalEvent.setApprovalTag(ApprovalEvent.MainActivityApproval);
            EventUtils.post(approvalEvent);
        }

        // Posts AvatarUpdatedEvent for photo type 2, or for type 1 when the main pictures list now
        // holds exactly one entry.
        if (momentsPublishEvent1.photoType == 2 || ((momentsPublishEvent1.photoType == 1 ) && (getUser().getComplete_profile_info().getPictures() != null && getUser().getComplete_profile_info().getPictures() != null && getUser().getComplete_profile_info().getPictures().size() == 1))) {
            EventUtils.post(new AvatarUpdatedEvent());
        }
    }

    /**
     * Marks the header entry as failed, then picks a message: the top-level errmsg when it is not
     * empty, otherwise the first ErrorBean's errmsg when the errs list has entries, otherwise the
     * generic request-failed text when the list is empty.
     */
    private void uploadError(BaseBean errorBean,MomentsPublishEvent momentsPublishEvent) {
        mLocalCacheHeadView.uploadingFailed(momentsPublishEvent.momentsId);
        if (!TextUtils.isEmpty(errorBean.getErrmsg())) {
            ToastUtils.textToast(App.getInstance(), errorBean.getErrmsg());
        } else if (errorBean.getErrs() == null) {
            ToastUtils.textToastOnce(App.getInstance(), errorBean.getErrmsg());
        } else if (errorBean.getErrs().size() > 0) {
            ToastUtils.textToastOnce(App.getInstance(), ((ErrorBean) errorBean.getErrs().get(0)).getErrmsg());
        } else {
            ToastUtils.textToastOnce(App.getInstance(), com.norrovel.dating.lib.R.string.request_failed);
        }
    }

    /**
     * Transport failures always show the network-unavailable toast and mark the header entry as
     * failed, so the user can retry it from the header.
     */
    private void uploadFailure(MomentsPublishEvent momentsPublishEvent) {
        ToastUtils.textToast(App.getInstance(), R.string.network_unavailable);
        mLocalCacheHeadView.uploadingFailed(momentsPublishEvent.momentsId);
    }
}
