/*
 * Shows one moment (activity item) with its full comment list and lets the current user post a
 * comment, keeping the toolbar's message badge and the block state in step with app-wide events.
 * getExtraData reads the launch extras before initUI runs, since initUI reads activityId and
 * mActivityItemBean. initUI either loads the item by id through retRefresh or uses the passed
 * bean, and both paths end in httpGetComments. activityList and commentsList are shared by
 * reference with ActivityAdapter and CommentsAdapter, so every change is followed by
 * notifyDataSetChanged. submitComment and doComment insert the new comment locally at once, then
 * post it and roll it back if the request fails; EventBus subscribers update likes, block state
 * and the badge, or close the page.
 */
package com.norrovel.dating.moments.activity;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.am.utility.utils.ToastHelper;
import com.norrovel.dating.lib.adapter.BaseMomentsAdapter;
import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.baseenum.MainMenuItemEnum;
import com.norrovel.dating.lib.bean.ActivityBean;
import com.norrovel.dating.lib.bean.ActivityItemBean;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.MomentCommentBean;
import com.norrovel.dating.lib.bean.MomentLikeBean;
import com.norrovel.dating.lib.bean.OtherUserBean;
import com.norrovel.dating.lib.callback.UnBlockCallBack;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.event.ActivityCommentEvent;
import com.norrovel.dating.lib.event.ActivityDetailToMyProfileEvent;
import com.norrovel.dating.lib.event.ActivityLikeEvent;
import com.norrovel.dating.lib.event.BrowseRefreshEvent;
import com.norrovel.dating.lib.event.MainMenuItemClickEvent;
import com.norrovel.dating.lib.event.MomentsNotificationDeleteEvent;
import com.norrovel.dating.lib.event.NoticeEvent;
import com.norrovel.dating.lib.event.UserBlockEvent;
import com.norrovel.dating.lib.event.UserProfileBlockEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.listener.OnActivityItemOperateListener;
import com.norrovel.dating.lib.manager.ProfileManager;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.StringUtils;
import com.norrovel.dating.lib.utils.Utils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.NetworkRequestView;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.norrovel.dating.moments.R;
import com.norrovel.dating.moments.adapter.ActivityAdapter;
import com.norrovel.dating.moments.adapter.CommentsAdapter;
import com.norrovel.dating.moments.http.HttpApiClient;
import com.norrovel.dating.moments.model.MomentCommentListBean;
import com.norrovel.dating.moments.view.CustomLinearLayoutManager;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The layout is bound by resource name through the annotation; the class serves as
 * ActivityAdapter's item-operation listener (assigned in initUI) and as a layout-change listener
 * on mProgressCombineView.
 */
@BindLayoutById(layoutId = "moments_detail")
public class DetailActivity extends ToolbarActivity implements OnActivityItemOperateListener, View.OnLayoutChangeListener, IntentExtraDataKeyConfig {
    /**
     * Keys read by getExtraData from the launch intent; activity_id, enter_from_notification,
     * moments_comment_id and notification_id are read there as literal strings instead.
     */
    public static final String EXTRA_ACTIVITY_ITEM_BEAN = "activity_item_bean";
    public static final String EXTRA_OPEN_KEYBOARD = "open_keyboard";
    public static final String EXTRA_SHOW_COMMENT = "show_comments";
    public static final String EXTRA_IS_MOMENTS = "is_moments";
    /**
     * Read with getInt into momentsTag and passed to ActivityAdapter, so an absent extra gives 0.
     */
    public static final String EXTRA_IS_FROMME = "is_fromMe";
    public static final String EXTRA_USER_IS_BLOCK = "user_is_block";

    @BindViewById(id = "rvActivityList")
    private XRecyclerView rvActivityList;

    @BindViewById(id = "rvCommentsList")
    private XRecyclerView rvCommentsList;

    @BindViewById(id = "etComment")
    private EditText etComment;

    /**
     * When true, openOrHideSoftKeyBoard focuses the input and shows the keyboard after loading,
     * and onPause hides it again; when false, the keyboard is hidden after a short delay.
     */
    private Boolean needOpenKeyboard = false;
    private Boolean needShowComments = false;

    @BindViewById(id = "btnSubmit")
    private Button btnSubmit;

    @BindViewById(id = "rlRequestView")
    private RelativeLayout rlRequestView;
    private NetworkRequestView mRequestView;

    @BindViewById(id = "mProgressCombineView")
    private ProgressCombineView mProgressCombineView;

    @BindViewById(id = "svContent")
    private ScrollView svContent;

    @BindViewById(id = "rl_bottom")
    private RelativeLayout rl_bottom;
    @BindViewById(id="activity_first_text")
    private TextView activity_first_text;
    @BindViewById(id="activity_first_text_line")
    private View activity_first_text_line;

    private ActivityAdapter activityAdapter;
    private CommentsAdapter mCommentsAdapter;

    private boolean isMoments; //是否单条moment

    private int momentsTag;  //从me还是browse过来跳转的

    /**
     * Shared by reference with CommentsAdapter, and handed to activityAdapter after a post;
     * locally posted comments are inserted at index 0 so they appear first.
     */
    private List<MomentCommentBean> commentsList = new ArrayList<>();

    /**
     * Non-null only when the launch supplied activity_id; it makes initUI fetch the item from the
     * server, and doComment's failure path checks it through getActivityId to pick its rollback.
     */
    String activityId = null;
    /**
     * Replaced first by a placeholder and then by the server copy in retRefresh; the request
     * callbacks and the UI code both read it.
     */
    volatile ActivityItemBean mActivityItemBean;

    private boolean isEnterFromNotification = false;
    /**
     * Kept only for launches from a notification; retRefresh sends it to the server and looks up
     * its status in the response.
     */
    String commentId = "";
    /**
     * Holds at most one item: initUI adds the passed bean once, and retRefresh clears the list
     * before adding the server copy.
     */
    private List<ActivityItemBean> activityList = new ArrayList<>();

    private int screenHeight = 0;
    /**
     * Set in initUI to a third of the display height; for a 1920-pixel screen it is 640, the
     * threshold onLayoutChange compares against.
     */
    private int keyHeight = 0;
    private String notificationId = "";

    @BindViewById(id = "comment_view")
    private View mCommentView;

    /**
     * Holds the latest comments request so onDestroy can cancel it.
     */
    Call commentCall;

    /**
     * Null until onCreateOptionsMenu runs, so refreshRedDot does nothing before the menu exists.
     */
    private MenuItem messageMenuItem;

    /**
     * Initial block flag from the intent, handed to ActivityAdapter.setBlock; UserBlockEvent and a
     * successful unblock update the adapter later.
     */
    private boolean isBlock;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_moments_detail, menu);
        messageMenuItem = menu.findItem(R.id.action_message);
        messageMenuItem.setVisible(true);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Refreshes the badge each time the menu is prepared, so it reflects the cached unread
        // message count.
        refreshRedDot();
        return super.onPrepareOptionsMenu(menu);
    }

    private void refreshRedDot(){
        if(messageMenuItem != null){
            // The action view is cast to ViewGroup and its first child takes both the click
            // handler and the badge, so the menu layout must keep that structure.
            View actionView = MenuItemCompat.getActionView(messageMenuItem);
            View view = ((ViewGroup) actionView).getChildAt(0);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the keyboard, posts MESSAGE_RESET, opens the Main page aimed at the
                    // MESSAGE item and closes this page.
                    ScreenUtils.hideSoftKeyboardIfShow(DetailActivity.this);
                    etComment.clearFocus();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("extra_taeget_menu_item", MainMenuItemEnum.MESSAGE);
                    bundle.putBoolean("is_ignore_profile_hidden", true);

                    EventUtils.post(new MainMenuItemClickEvent(MainMenuItemEnum.MESSAGE_RESET));
                    openPage("Main", bundle);
                    finish();
                }
            });

            // A count above zero is shown as a number; any other value is passed as 0.
            if(App.getInstance().cache_noticeBean.message_count > 0){
                showNumRedPoint(view, App.getInstance().cache_noticeBean.message_count);
            }else {
                showNumRedPoint(view,0);
            }

        }

    }

    @Override
    public void getExtraData() {
        // getExtras is dereferenced for every read, so the activity must be started with an extras
        // bundle.
        mActivityItemBean = (ActivityItemBean) getIntent().getExtras().getSerializable(EXTRA_ACTIVITY_ITEM_BEAN);
        needOpenKeyboard = getIntent().getExtras().getBoolean(EXTRA_OPEN_KEYBOARD);
        needShowComments = getIntent().getExtras().getBoolean(EXTRA_SHOW_COMMENT);
        isMoments = getIntent().getExtras().getBoolean(EXTRA_IS_MOMENTS);
        momentsTag = getIntent().getExtras().getInt(EXTRA_IS_FROMME);

        activityId = getIntent().getExtras().getString("activity_id");
        isEnterFromNotification = getIntent().getExtras().getBoolean("enter_from_notification",false);
        // Outside the notification path commentId is forced to "", so retRefresh neither sends a
        // comment id nor parses a comment status.
        if(isEnterFromNotification){
            commentId = getIntent().getExtras().getString("moments_comment_id");
        }else{
            commentId = "";
        }
        isBlock = getIntent().getExtras().getBoolean(EXTRA_USER_IS_BLOCK, false);
        notificationId = getIntent().getExtras().getString("notification_id","");

        // Analytics is logged only for a bean with a non-empty activity type, which is sent under
        // the key moments_id.
        if(mActivityItemBean!=null && !TextUtils.isEmpty(mActivityItemBean.getActivity_type())){
            HashMap<String,String> map = new HashMap<>();
            map.put("moments_id", mActivityItemBean.getActivity_type());
            AnalyticsHelper.logEvent("moments_click",map);
        }

    }

    @Override
    protected void initTopBar() {
        // A launch without a serialized bean finishes the activity; the toolbar setup below still
        // runs in this call.
        if (mActivityItemBean == null){
            finish();
        }
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
        mToolbar.setTitle("");
        // Tints the navigation icon with the disabled colour on press and restores the theme
        // colour on release; returning false leaves the touch to the normal click handling.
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
        setCenterTitle(R.string.activity_details_title);
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus and cancels the last comments request before the base class
        // tears down.
        EventUtils.unregisterEventBus(this);

        if(commentCall != null){
            commentCall.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Hiding is done only when the page was opened with the keyboard request.
        if (needOpenKeyboard) {
            ScreenUtils.hideSoftKeyboardIfShow(this);
            etComment.clearFocus();
        }
    }

    /**
     * Loads the item by activityId: shows the loading state, builds a placeholder bean from the
     * current user and activityId, then asks the server for details with "1" and commentId;
     * success swaps in the server item and loads comments, while an empty result or an error shows
     * the deleted-content message.
     */
    private  void retRefresh(){
        mProgressCombineView.showLoading();
        mActivityItemBean = new ActivityItemBean();
        mActivityItemBean.setUsr_id(getUser_2().getUsr_id());
        mActivityItemBean.setActivity_id(activityId);
        // The first picture of the current user's profile, if any, is set on the bean; the same is
        // repeated on the server copy.
        if(getUser_2().getComplete_profile_info().getPictures() != null && getUser_2().getComplete_profile_info().getPictures().size() > 0){
            mActivityItemBean.setPicture(getUser_2().getComplete_profile_info().getPictures().getFirst());
        }
        // Turns a null commentId into "" before it is sent as a request argument.
        if (TextUtils.isEmpty(commentId)){
            commentId = "";
        }
        HttpApiClient.getActivityDetails(activityId, "1",commentId).enqueue(new CustomCallBack<ActivityBean>() {
            @Override
            public void onSuccess(Call<ActivityBean> call, ActivityBean activityBean) {
                // All UI work is skipped when mContext is gone.
                if(mContext != null){
                    String ifCommentDelete = "";
                    // activity_comment_status is parsed as a JSON object keyed by comment id; e.g.
                    // with commentId "c42" and status {"c42":"0"}, ifCommentDelete becomes "0".
                    if(!TextUtils.isEmpty(commentId)){
                        JSONObject jsonObject = JSONObject.parseObject(activityBean.getActivity_comment_status());
                        ifCommentDelete = jsonObject.getString(commentId);
                    }
                    // Only the first element of res is used.
                    if(activityBean.getRes().size() > 0){
                        mActivityItemBean = (ActivityItemBean) activityBean.getRes().get(0);
                        if(getUser_2().getComplete_profile_info().getPictures() != null && getUser_2().getComplete_profile_info().getPictures().size() > 0){
                            mActivityItemBean.setPicture(getUser_2().getComplete_profile_info().getPictures().getFirst());
                        }
                        activityList.clear();
                        activityList.add(mActivityItemBean);
                        // Only a status of "0" gives the adapter the comment id and posts
                        // MomentsNotificationDeleteEvent with "1".
                        if("0".equals(ifCommentDelete)){
                            activityAdapter.setCommentId(commentId);
                            EventBus.getDefault().post(new MomentsNotificationDeleteEvent(commentId,"1"));
                        }
                        activityAdapter.notifyDataSetChanged();
                        rl_bottom.setVisibility(View.VISIBLE);
                        mProgressCombineView.showContent();
                        rl_bottom.setVisibility(View.VISIBLE);
                        // Comments are loaded only after the server copy is in mActivityItemBean,
                        // because httpGetComments reads its activity id and user id.
                        openOrHideSoftKeyBoard();
                        httpGetComments();
                    }else{
                        mProgressCombineView.showEmpty(ViewUtils.getDrawable(R.drawable.loading_failed),
                                "", ViewUtils.getString(R.string.comment_delete));
                        // The input bar stays hidden, so no comment can be typed for a missing
                        // item.
                        rl_bottom.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<ActivityBean> call, Throwable t) {
                super.onFailure(call, t);
                // The retry button reruns the whole retRefresh, placeholder and all.
                mProgressCombineView.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    retRefresh();
                        }
                });
            }

            @Override
            public void onFinish(Call<ActivityBean> call) {
                super.onFinish(call);
            }

            @Override
            public void onError(BaseBean errorBean) {
                // The delete event carries notificationId with "0", unlike the "1" event sent from
                // onSuccess with the comment id.
                String tempActivityId = notificationId;

                mProgressCombineView.showEmpty(ViewUtils.getDrawable(R.drawable.loading_failed),
                        "", ViewUtils.getString(R.string.comment_delete));
                EventBus.getDefault().post(new MomentsNotificationDeleteEvent(tempActivityId,"0"));
            }
        });
    }

    /**
     * Both branches post to a Handler instead of acting inline, so focus and keyboard changes run
     * after the current message; hiding waits a further 100 ms.
     */
    private void openOrHideSoftKeyBoard(){

        if(needOpenKeyboard){
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    etComment.requestFocus();
                    ScreenUtils.showSoftKeyboard(DetailActivity.this);
                }
            });
        }else{
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ScreenUtils.hideSoftKeyboardIfShow(DetailActivity.this);
                    etComment.clearFocus();
                }
            }, 100);
        }
    }

    @Override
    protected void initUI() {
        EventUtils.registerEventBus(this);
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        keyHeight = screenHeight / 3;
        // Adds this activity as the layout-change listener, which drives onLayoutChange.
        mProgressCombineView.addOnLayoutChangeListener(this);
        // Lets the comment input wrap onto up to five lines instead of scrolling sideways.
        etComment.setHorizontallyScrolling(false);
        etComment.setMaxLines(5);
        // The input bar and the first-comment prompt stay hidden until a load finishes and shows
        // them.
        rl_bottom.setVisibility(View.GONE);
        activity_first_text.setVisibility(View.GONE);
        activity_first_text_line.setVisibility(View.GONE);

        CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(mActivity);
        // Scrolling is turned off in both lists so the outer ScrollView svContent scrolls the item
        // and comments together.
        linearLayoutManager.setScrollEnabled(false);
        rvActivityList.setLayoutManager(linearLayoutManager);

        // Requests start before the adapters below are created; their callbacks arrive
        // asynchronously after initUI returns, by which time the adapters exist.
        if (activityId != null) {
            retRefresh();
        } else {
            activityList.add(mActivityItemBean);
            httpGetComments();
        }

        // The adapter shares activityList by reference, and its comments are hidden because
        // rvCommentsList shows them on this page.
        activityAdapter = new ActivityAdapter(mActivity, isMoments, momentsTag, activityList, null, true,  false, false, false, mToolbar);
        activityAdapter.hideAllComments();
        activityAdapter.mListener = this;
        activityAdapter.setPageTag(2);
        activityAdapter.setBlock(isBlock);
        // Tapping the blocked-user control opens the unblock dialog instead of acting on the item.
        activityAdapter.setOnclickBlockUserListener(new BaseMomentsAdapter.onClickBlockUserListener() {
            @Override
            public void onClickBlockUser() {
                showUnblockDialog();
            }
        });

        rvActivityList.setAdapter(activityAdapter);
        // setNoMore(true) turns off the load-more footer of the single-item list.
        rvActivityList.setNoMore(true);

        CustomLinearLayoutManager linearLayoutManagerComments = new CustomLinearLayoutManager(mActivity);
        linearLayoutManagerComments.setScrollEnabled(false);
        rvCommentsList.setLayoutManager(linearLayoutManagerComments);
        rvCommentsList.setArrowImageView(R.drawable.iconfont_downgrey);

        // Shares commentsList by reference, so inserts and removals appear after
        // notifyDataSetChanged.
        mCommentsAdapter = new CommentsAdapter(mContext, mActivityItemBean, commentsList, 0, true,true);
        rvCommentsList.setAdapter(mCommentsAdapter);

        // The submit button starts disabled and is enabled only while the input is non-empty;
        // whitespace-only text enables it, but submitComment trims it and ignores the tap.
        btnSubmit.setEnabled(false);
        etComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    btnSubmit.setEnabled(false);
                    etComment.setTextColor(ViewUtils.getColor(R.color.text_light_gray));
                } else {
                    btnSubmit.setEnabled(true);
                    etComment.setTextColor(ViewUtils.getColor(R.color.text_black));
                }
            }
        });

        // Tapping the comment area focuses the input and opens the keyboard.
        mCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etComment.requestFocus();
                ScreenUtils.showSoftKeyboard(DetailActivity.this);
            }
        });
    }

    /**
     * Loads comments for the current item with the arguments 0 and Integer.MAX_VALUE; pull-refresh
     * and load-more are turned off after the first success, so the list is fetched once per call.
     */
    private void httpGetComments() {
        rvCommentsList.refresh();
        commentCall = HttpApiClient.getMomentComments(mActivityItemBean.getActivity_id(), 0, Integer.MAX_VALUE, "", mActivityItemBean.getUsr_id());
        commentCall.enqueue(new CustomCallBack<MomentCommentListBean>() {
            @Override
            public void onSuccess(Call<MomentCommentListBean> call, MomentCommentListBean response) {
                List<MomentCommentBean> dataList = response.getRes();
                // The list is replaced only by a non-empty result; an empty one keeps the current
                // entries and shows the first-comment prompt.
                if (dataList != null && dataList.size() > 0) {
                    commentsList.clear();
                    commentsList.addAll(dataList);
                    mCommentsAdapter.notifyDataSetChanged();
                    activity_first_text.setVisibility(View.GONE);
                    activity_first_text_line.setVisibility(View.GONE);
                } else {
                    activity_first_text.setVisibility(View.VISIBLE);
                    activity_first_text_line.setVisibility(View.GONE);
                }

                rvCommentsList.refreshComplete();
                rl_bottom.setVisibility(View.VISIBLE);
                // The keyboard is handled again here because the launch path without activityId
                // reaches this point without retRefresh.
                openOrHideSoftKeyBoard();
                rvCommentsList.setPullRefreshEnabled(false);
                rvCommentsList.setLoadingMoreEnabled(false);
            }

            @Override
            public void onFailure(Call<MomentCommentListBean> call, Throwable t) {
                super.onFailure(call, t);
                // The retry button reruns httpGetComments.
                mProgressCombineView.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        httpGetComments();
                    }
                });
            }

            @Override
            public void onFinish(Call<MomentCommentListBean> call) {
                super.onFinish(call);
            }

            @Override
            public void onError(BaseBean errorBean) {
                // After a server error the retry button only restores the content view and does
                // not request again.
                mProgressCombineView.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgressCombineView.showContent();
                    }
                });
            }
        });
    }

    private void scrollToComments() {
        // Delayed by 100 ms so the comment list is laid out before its top is read for the scroll
        // target.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                svContent.smoothScrollTo(0, rvCommentsList.getTop());
            }
        }, 100);
    }

    /**
     * If the keyboard is hidden, it is shown and the input takes focus; otherwise it is hidden.
     */
    @Override
    public void onActivityComment(View view) {
        if (!ScreenUtils.isImeShow(this)) {
            ScreenUtils.showSoftKeyboard(this);
            etComment.requestFocus();
        } else {
            ScreenUtils.hideSoftKeyboardIfShow(this);
        }
    }

    /**
     * Read by doComment's failure path to tell a launch by activity id from one with a passed
     * bean.
     */
    public String getActivityId() {
        return activityId;
    }

    @Override
    public void onPictureClick(View view) {

    }


    @OnClickEvent(ids = "btnSubmit")
    public void submitComment(View view) {
        // Trims the text and removes extra line breaks with StringUtils; the button is made
        // non-clickable until doComment has updated the list.
        final String commentStr = StringUtils.deleteUselessEnter(etComment.getText().toString().trim());
        if (!TextUtils.isEmpty(commentStr)) {
            etComment.setText("");
            btnSubmit.setClickable(false);
            doComment(mActivityItemBean.getActivity_id(), commentStr);
        }
    }

    /**
     * Adds the comment locally first, then posts it; success stores the server comment id,
     * broadcasts ActivityCommentEvent and scrolls to the comments, and failure removes the local
     * entry and puts the text back.
     */
    private void doComment(final String activityId, final String commentContent) {

        if(mActivityItemBean!=null && !TextUtils.isEmpty(mActivityItemBean.getActivity_type())){
            HashMap<String,String> map = new HashMap<>();
            map.put("moments_id", mActivityItemBean.getActivity_type());
            AnalyticsHelper.logEvent("moments_comment",map);
        }

        final MomentCommentBean commentBean = new MomentCommentBean();
        commentBean.setActivity_id(mActivityItemBean.getActivity_id());
        commentBean.setText(commentContent);
        commentBean.setUser_item(new OtherUserBean());
        commentBean.getUser_item().setUsername(App.getUser_2().getUsername());
        commentBean.getUser_item().setUsr_id(App.getUser_2().getUsr_id());
        commentBean.getUser_item().setGender(App.getUser_2().getGender());
        // When age is empty it is derived from the birth year, month and day strings;
        // Integer.parseInt throws NumberFormatException if any of them is empty or not numeric.
        if (!TextUtils.isEmpty(App.getUser_2().getAge())) {
            commentBean.getUser_item().setAge(App.getUser_2().getAge());
        } else {
            Integer year = Integer.parseInt(App.getUser_2().getAge_year());
            Integer month = Integer.parseInt(App.getUser_2().getAge_month());
            Integer day = Integer.parseInt(App.getUser_2().getAge_day());
            Integer age = Utils.calculateAge(year, month, day);
            commentBean.getUser_item().setAge(String.valueOf(age));
        }

        // A new comment starts with like count "0" and not liked.
        commentBean.setLike_cnt("0");
        commentBean.setLiked("0");

        etComment.setText("");
        commentsList.add(0, commentBean);
        mCommentsAdapter.notifyDataSetChanged();
        // activityAdapter receives the same list reference, so the rollback in onFailure updates
        // both views.
        activityAdapter.setDetailsCommentsList(commentsList);
        activityAdapter.notifyDataSetChanged();
        // Clickability is restored before the server replies, so a second comment can be sent
        // while the first is pending.
        btnSubmit.setClickable(true);
        activity_first_text.setVisibility(View.GONE);
        activity_first_text_line.setVisibility(View.GONE);

        ScreenUtils.hideSoftKeyboardIfShow(this);

        HttpApiClient.postActivityComment(activityId, commentContent).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A response body that parses to null is treated as a failure through the same
                // rollback path.
                JSONObject jsonObj = JSONObject.parseObject(response.body());
                if (jsonObj != null) {
                    // Without a comment_id key the comment keeps the id "".
                    String commentId = "";
                    if(jsonObj.containsKey("comment_id")){
                        commentId = jsonObj.getString("comment_id");
                    }
                    commentBean.setId(commentId);
                    EventBus.getDefault().post(new ActivityCommentEvent(commentBean, activityId));
                    scrollToComments();
                } else {
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                btnSubmit.setClickable(true);
                // The sent text is put back into the input so it can be resent.
                etComment.setText(commentContent);

                // The comments list is always rolled back; when the page was opened by activity
                // id, the first item's own comment_list is also rolled back if it exists.
                if (getActivityId() == null) {
                    commentsList.remove(commentBean);
                    mCommentsAdapter.notifyDataSetChanged();;
                } else {
                    commentsList.remove(commentBean);
                    mCommentsAdapter.notifyDataSetChanged();
                    if (activityList.get(0).getComment_list() != null) {
                        activityList.get(0).getComment_list().remove(commentBean);
                    }
                    activityAdapter.notifyDataSetChanged();
                }

                // The keyboard is hidden and a failure toast is shown in both rollback branches.
                ScreenUtils.hideSoftKeyboardIfShow(DetailActivity.this);
                ToastHelper.showToast(DetailActivity.this, R.string.toast_comment_failed);
            }
        });
    }

    /**
     * Applies a like made elsewhere: each matching item gets the like prepended (a new list is
     * created when none exists) and is marked liked "1"; like_cnt is left as is.
     */
    @Subscribe
    public void eventLike(ActivityLikeEvent event) {
        if (event.likeBean != null && activityList != null) {
            int length = activityList.size();
            for (int i = 0; i < length; i++) {
                if (event.likeBean.getActivity_id().equals(activityList.get(i).getActivity_id())) {
                    if (activityList.get(i).getLike_list() != null) {
                        activityList.get(i).getLike_list().add(0, event.likeBean);
                    } else {
                        List<MomentLikeBean> likeList = new ArrayList<>();
                        likeList.add(event.likeBean);
                        activityList.get(i).setLike_list(likeList);
                    }
                    activityList.get(i).setLiked("1");
                    if (rvActivityList != null) {
                        activityAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Fires when the bottom edge rises by more than keyHeight; e.g. oldBottom 1800 and bottom
        // 1000 differ by 800, which exceeds 640 on a 1920-pixel screen.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean dispatchTouchEvent;
        // On a press, the keyboard is hidden when ScreenUtils reports that the focused view should
        // give up input and the touch is outside the input bar, so taps on the bar keep the
        // keyboard open.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (ScreenUtils.isShouldHideInput(v, ev) && !isTouchPublishRegin(ev)) {
                ScreenUtils.hideSoftKeyboardIfShow(this);
                etComment.clearFocus();
            }
            dispatchTouchEvent = super.dispatchTouchEvent(ev);
        } else {
            // Other actions follow the Activity default dispatch (window first, then
            // onTouchEvent), which differs only by skipping the press-only user-interaction hook.
            dispatchTouchEvent = getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
        }
        return dispatchTouchEvent;
    }

    /**
     * Compares the touch point with rl_bottom's window position and size, using strict bounds;
     * e.g. with the bar at y 1700 and height 120, y 1750 is inside and y 1700 is not.
     */
    private boolean isTouchPublishRegin(MotionEvent event) {
        int leftPublish, rightPublish, topPublish, bottomPblish;
        int[] publishLayout = {0, 0};
        rl_bottom.getLocationInWindow(publishLayout);
        leftPublish = publishLayout[0];
        topPublish = publishLayout[1];
        bottomPblish = topPublish + rl_bottom.getHeight();
        rightPublish = leftPublish + rl_bottom.getWidth();
        return event.getX() > leftPublish && event.getX() < rightPublish && event.getY() > topPublish && event.getY() < bottomPblish;
    }

    /**
     * When a user is blocked, the page closes if that user owns the item; otherwise that user's
     * first like is removed and like_cnt is decreased, e.g. "5" becomes "4".
     */
    @Subscribe
    public void onBlockEvent(UserProfileBlockEvent event) {
        if (event.action.equals("action_block_user")) {
            if (mActivityItemBean.getUsr_id().equals(event.userProfileItemBean.getUsr_id())) {
                finish();
            } else {
                if (mActivityItemBean != null) {
                    if (mActivityItemBean.getLike_list() != null) {
                        if (mActivityItemBean.getLike_list().size() > 0) {
                            List<MomentLikeBean> likelist = mActivityItemBean.getLike_list();
                            if (likelist != null) {
                                for (int j = 0; j < likelist.size(); j++) {
                                    if (likelist.get(j).getUsr_id().equals(event.userProfileItemBean.getUsr_id())) {
                                        likelist.remove(j);
                                        mActivityItemBean.setLike_cnt("" + (Integer.parseInt(mActivityItemBean.getLike_cnt()) - 1));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                activityAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Runs on the main thread because it changes menu views; the other subscribers here use
     * EventBus's default posting-thread mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showOrHideRedPoint(NoticeEvent event){
        refreshRedDot();
    }

    /**
     * Any navigation to the user's own profile closes this page.
     */
    @Subscribe
    public void goToMyProfile(ActivityDetailToMyProfileEvent event){
        finish();
    }


    @Subscribe
    public void userBlock(UserBlockEvent event){
        // Only "1" marks the user as blocked; any other state clears the flag.
        if (event.blockState.equals("1")){
            activityAdapter.setBlock(true);
        }else{
            activityAdapter.setBlock(false);
        }
    }

    /**
     * A successful unblock asks browse lists to refresh and clears the adapter's block flag so the
     * item is shown normally again.
     */
    protected void showUnblockDialog() {
        ProfileManager.getInstance(mContext).showUnblockDialog(mActivityItemBean.getUsr_id(), new UnBlockCallBack() {
            @Override
            public void onSuccess() {
                notifyRefreshBrowserDataAfterBlockAction();
                activityAdapter.setBlock(false);
            }
        });
    }

    /**
     * Posts BrowseRefreshEvent(true) so listening browse screens reload after a block change.
     */
    protected void notifyRefreshBrowserDataAfterBlockAction() {
        EventBus.getDefault().post(new BrowseRefreshEvent(true));
    }

}
