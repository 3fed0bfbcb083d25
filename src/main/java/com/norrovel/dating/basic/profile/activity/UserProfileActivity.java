/*
 * Shows another user's profile as one RecyclerView: HeaderLayout's view is the first row, and that
 * user's moments fill the rest, loaded page by page. initUI sets up the adapter, header and
 * listeners, then starts the profile request and the first moments page at the same time. A
 * successful profile load fills the header, rebuilds the options menu and may lead to a question
 * request. A bar of wink, favorite and message buttons appears only while the header's sticky view
 * is scrolled out of sight, and an album switch chosen while that view is hidden waits until it
 * returns. Like and comment events from EventBus update the shared moment list in place, and
 * finish and onDestroy cancel pending calls and unregister from the bus.
 */
package com.norrovel.dating.basic.profile.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.am.utility.utils.ViewUtil;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.profile.adapter.SwitchAlbumSpinnerAdapter;
import com.norrovel.dating.basic.profile.manager.QuestionManager;
import com.norrovel.dating.basic.profile.widget.HeaderLayout;
import com.norrovel.dating.basic.profile.widget.SwitchAlbumPopWindow;
import com.norrovel.dating.lib.adapter.BaseMomentsAdapter;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.baseenum.MainMenuItemEnum;
import com.norrovel.dating.lib.bean.ActivityBean;
import com.norrovel.dating.lib.bean.ActivityItemBean;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.MomentCommentBean;
import com.norrovel.dating.lib.bean.MomentLikeBean;
import com.norrovel.dating.lib.bean.QuestionBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.corepage.CorePageManager;
import com.norrovel.dating.lib.event.ActivityCommentEvent;
import com.norrovel.dating.lib.event.ActivityLikeEvent;
import com.norrovel.dating.lib.event.FavoriteEvent;
import com.norrovel.dating.lib.event.MainMenuItemClickEvent;
import com.norrovel.dating.lib.event.NoticeEvent;
import com.norrovel.dating.lib.event.UserProfileItemBeanEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.IntentUtils;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.view.ThemeImageView;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.ControlScrollLinearLayoutManager;
import com.norrovel.dating.lib.widget.LinearLayoutRecycleView;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

@BindLayoutById(layoutId = "activity_user_profile")
public class UserProfileActivity extends ToolbarActivity implements IntentExtraDataKeyConfig {
    /**
     * Result extras written by updateBlockStatus, so the launching screen can learn which user was
     * blocked or unblocked.
     */
    public static final String EXTRA_USER_ID = "extraUserId";
    public static final String EXTRA_USER_UNBLOCK = "extraUserUnblock";
    /**
     * Popup width in dp; initSwitchAlbumPopup converts it with ViewUtil.dip2px before applying it.
     */
    private static final int SUBMENU_WIDTH = 200;
    /**
     * Passed to CustomItemDecoration as a raw pixel gap, with no dp conversion.
     */
    protected final int VERTICAL_ITEM_SPACE = 20;
    @BindViewById
    private FrameLayout fl_user_profile;
    @BindViewById(id = "mProgressCombineView")
    private ProgressCombineView mProgressCombineView;
    /**
     * Floating action bar. The scroll listener in initUI shows it only while the header's sticky
     * view is not visible, and hides the sticky view while it shows.
     */
    @BindViewById(id = "user_profile_actions")
    private View userActions;
    @BindViewById(id = "chat_stick_icon")
    private ThemeImageView chat_stick_icon;
    @BindViewById(id = "user_profile_recycleview")
    private LinearLayoutRecycleView mRecyclerView;
    @BindViewById(id = "ivWink_t")
    private ThemeImageView ivWinkT;
    @BindViewById(id = "ivWinkText_t")
    private TextView ivWinkTextT;
    @BindViewById(id = "ivFavorite_t")
    private ThemeImageView ivFavoriteT;
    @BindViewById(id = "ivFavoriteText_t")
    private TextView ivFavoriteTextT;
    @BindViewById(id = "ivMessage_t")
    private View ivMessageT;
    @BindViewById(id = "empty_content")
    private TextView mEmptyContent;
    /**
     * Set only by initArguments; requestUserProfile does nothing while this is empty.
     */
    public String userId;
    protected boolean isProfileLoaded = false;
    /**
     * Set by error code "125" and cleared on success; onPrepareOptionsMenu hides the message and
     * more items while it is true.
     */
    protected boolean isProfileDelete = false;
    /**
     * Stays null until onCreateOptionsMenu runs, and dealProfileHidden skips its menu changes
     * while it is null.
     */
    protected Menu menu_2;
    protected UserProfileItemBean userProfileItemBean;
    private boolean isFinished = false;
    /**
     * viewPopItem, mSwitchAlbumOptionArray and mPositionSwitchAlbum hold a pending album switch
     * while needSwitchAlbum is true. lastAlbumOptionView is the popup row currently marked as
     * selected.
     */
    private View viewPopItem;
    private View lastAlbumOptionView;
    private HeaderLayout headerLayout;
    private View headView;
    private UserProfileBean userProfileBean;
    private String fromPage;
    private MenuItem messageMenuItem;
    private SwitchAlbumSpinnerAdapter mSwitchAlbumadapter = null;
    private Call callQuestion;
    private Call callProfile;
    private Call callMoments;
    /**
     * Starts true and is overwritten on each successful profile load. Album flags are read when
     * the menu builds the switch popup, so a menu built before the profile arrives uses these
     * defaults until invalidateOptionsMenu rebuilds it.
     */
    private boolean hasPrivateAlbum = true;
    private boolean hasLuxuryAlbum;
    private SwitchAlbumPopWindow mSwitchAlbumPopWindow;
    private int mPositionSwitchAlbum;
    private boolean needSwitchAlbum;
    private int screenWidth = 0, screenHeight = 0;
    private BaseMomentsAdapter momentsAdapter;
    /**
     * Given to the adapter in initUI. getMoreMoments and the like and comment handlers change this
     * list and then call notifyDataSetChanged.
     */
    private List<ActivityItemBean> activityList = new LinkedList<>();
    /**
     * Guards getMoreMoments so that only one page request is in flight at a time.
     */
    private boolean isLoading = false;
    /**
     * Passed unchanged as the type filter of every getMoments call.
     */
    private String activityType = "2,53,21";
    /**
     * pageNum counts non-empty pages received. offset is the page size: a reply with fewer than
     * offset items turns load-more off.
     */
    private int pageNum = 0, offset = 15;
    private String[] mSwitchAlbumOptionArray;
    /**
     * Its scrolling is turned off in onResume and on the header's request, and turned back on by
     * every touch that passes through dispatchTouchEvent.
     */
    private ControlScrollLinearLayoutManager layoutManager;
    /**
     * Forwards state changes reported by the header to the floating action bar and to the activity
     * result. A block report is inverted: isBlock true calls updateBlockStatus(false).
     */
    private HeaderLayout.HeaderLayoutListener headerListener = new HeaderLayout.HeaderLayoutListener() {

        @Override
        public void onDisableScroll() {
            if (layoutManager != null) {
                layoutManager.setEnableScroll(false);
            }
        }

        @Override
        public void updateUserBlockStatus(boolean isBlock) {
            updateBlockStatus(!isBlock);
        }

        @Override
        public void updateFavorite(boolean isFavorite) {
            showFavorite(isFavorite);
        }

        @Override
        public void updateWink(boolean isWinked) {
            showWink(isWinked);
        }

        @Override
        public void updateFriend(boolean isAdd, int text) {
            setFiendsText(isAdd, text);
        }
    };

    public UserProfileActivity() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Requires the launching intent to carry extras, because the bundle is used without a null
     * check. A bean found here is broadcast as a UserProfileItemBeanEvent.
     */
    @Override
    protected void getExtraData() {
        Bundle bundle = getIntent().getExtras();
        userProfileItemBean = (UserProfileItemBean) bundle.getSerializable("user_profile");
        fromPage = bundle.getString("profile_from");
        if (userProfileItemBean != null) {
            EventUtils.post(new UserProfileItemBeanEvent(userProfileItemBean));
        }

    }

    /**
     * Reads userProfileItemBean, so it depends on the bean being set by getExtraData before it
     * runs.
     */
    @Override
    protected void initTopBar() {
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
        mToolbar.setTitle("");

        // While the toolbar's first child is pressed, its navigation icon takes the disabled text
        // color, and on release it takes the theme color. Returning false leaves the touch to the
        // normal click handling.
        mToolbar.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mToolbar != null && mToolbar.getNavigationIcon() != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mToolbar.getNavigationIcon().setColorFilter(ViewUtils.getColor(R.color.text_theme_disable), PorterDuff.Mode.SRC_IN);
                            break;

                        case MotionEvent.ACTION_UP:
                            mToolbar.getNavigationIcon().setColorFilter(ViewUtils.getColor(R.color.text_theme), PorterDuff.Mode.SRC_IN);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            break;
                    }
                }
                return false;
            }
        });
        setCenterTitle(userProfileItemBean.getUsername());
    }

    /**
     * The adapter class is looked up by name through CorePageManager. If creating it fails, the
     * adapter stays null and everything in the if block is skipped: no header, no requests and no
     * EventBus registration.
     */
    @Override
    protected void initUI() {

        try {
            momentsAdapter = (BaseMomentsAdapter) CorePageManager.getInstance().getClazzByName("ActivityAdapter").newInstance();

        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (momentsAdapter != null) {
            mRecyclerView.addItemDecoration(new CustomItemDecoration(VERTICAL_ITEM_SPACE));
            // The header is built around the adapter before its view is handed to the adapter as
            // mHeaderView, which makes it the first row.
            headerLayout = new HeaderLayout(mContext, fl_user_profile, mToolbar, momentsAdapter, mActivity, userProfileItemBean);
            headView = headerLayout.getHeaderView();
            momentsAdapter.mHeaderView = headView;
            momentsAdapter.setContext(mContext);
            momentsAdapter.setActivityList(activityList);
            // The adapter gets the profile owner's id, a limit of 3 comments per moment, titles
            // and times on, and the toolbar and inflater it needs to build rows.
            momentsAdapter.setProfileID(userProfileItemBean.getUsr_id());
            momentsAdapter.setLimitCommentCnt(3);
            momentsAdapter.setIfNeedTitle(true);
            momentsAdapter.setProfileneedshowTime(true);
            momentsAdapter.setToolbar(getToolBar());
            momentsAdapter.setLayoutInflater(LayoutInflater.from(mContext));
            momentsAdapter.isAvatar = false;
            momentsAdapter.setPageTag(2);
            momentsAdapter.setOnclickBlockUserListener(new BaseMomentsAdapter.onClickBlockUserListener() {

                @Override
                public void onClickBlockUser() {
                    if (headerLayout != null) {
                        headerLayout.showUnblockDialog();
                    }

                }
            });
            // From here on, header state changes reach headerListener.
            headerLayout.setUserProfileHeaderListener(headerListener);
            layoutManager = new ControlScrollLinearLayoutManager(mContext);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(momentsAdapter);
            setCenterTitleOnclick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the title of one's own profile jumps to the profile tab
                    if (userProfileItemBean.getUsr_id().equals(App.getUser_2().getUsr_id())) {
                        EventBus.getDefault().post(new MainMenuItemClickEvent(MainMenuItemEnum.PROFILE));
                        finish();
                    }
                }
            });
            // Must run before requestUserProfile, because it sets userId and requestUserProfile
            // returns early while userId is empty.
            initArguments();
            setToolBar();
            // When the sticky view scrolls into sight, the floating bar is hidden and the sticky
            // view is made opaque. When it leaves, the reverse happens. Each swap runs only if the
            // bar is in the opposite state, so repeated scroll callbacks do not redo it.
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (headerLayout != null && headerLayout.getStickyView() != null) {
                        boolean stickIsVisiblePosition = checkIsVisible(headerLayout.getStickyView());
                        if (stickIsVisiblePosition) {
                            if (userActions.getVisibility() == View.VISIBLE) {
                                showView(headerLayout.getStickyView());
                                userActions.setVisibility(View.GONE);
                                // apply an album switch that was deferred while the sticky view was hidden
                                if (needSwitchAlbum) {
                                    switchAlbum(viewPopItem, mSwitchAlbumOptionArray, mPositionSwitchAlbum);
                                    viewPopItem = null;
                                    mSwitchAlbumOptionArray = null;
                                    needSwitchAlbum = false;
                                }
                            }
                        } else {
                            if (userActions.getVisibility() == View.GONE) {
                                userActions.setVisibility(View.VISIBLE);
                                hideView(headerLayout.getStickyView());
                            }
                        }
                    }

                }
            });
            // Load-more is the only paging trigger. onRefresh is left empty because pull refresh
            // is disabled just below.
            mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                }

                @Override
                public void onLoadMore() {
                    getMoreMoments();
                }
            });
            mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
            // Pull refresh is turned off when set up here; load-more stays on for later pages.
            mRecyclerView.setPullRefreshEnabled(false);
            mRecyclerView.setLoadingMoreEnabled(true);

            // The profile and the first moments page are requested at the same time; the moments
            // request does not wait for the profile.
            requestUserProfile();
            getMoreMoments();


            // Swaps the chat icon to its pressed image with a white tint on down, and back on up
            // or cancel. Returning false keeps the click handler working.
            ivMessageT.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        chat_stick_icon.setImageResource(R.drawable.user_profile_chat_profile_selected);
                        chat_stick_icon.setColorFilter(ViewUtils.getColor(R.color.white), PorterDuff.Mode.SRC_IN);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        chat_stick_icon.setImageResource(R.drawable.user_profile_chat_profile);
                    }
                    return false;
                }
            });

            // The registration check keeps a second pass through initUI from registering twice,
            // which EventBus rejects.
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scrolling stays off until the next touch, when dispatchTouchEvent turns it back on.
        if (layoutManager != null)
            layoutManager.setEnableScroll(false);
    }

    /**
     * Routes the bottom bar buttons and their header twins to the header's actions. The favorite
     * buttons do one of two things, chosen by the is_friend resource bool: add a friend when it is
     * set, otherwise toggle the favorite.
     */
    @Override
    @OnClickEvent(ids = {"ivMessage_t", "ivWink_t", "ivFavorite_t", "wink_layout", "fave_layout", "btnBrowse"})
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.ivMessage_t) {
            IntentUtils.toChat(mContext, userProfileItemBean);

        } else if (i == R.id.ivWink_t || i == R.id.wink_layout) {
            if (headerLayout != null) {
                headerLayout.wink();
            }
        } else if (i == R.id.ivFavorite_t || i == R.id.fave_layout) {
            boolean isFriend = getResources().getBoolean(R.bool.is_friend);
            if (isFriend) {
                headerLayout.addFriend();
            } else {
                headerLayout.addDelFavorite();
            }
        } else if (i == R.id.btnBrowse) {
            openMatch();
        }
    }

    /**
     * Every touch first turns list scrolling back on. A down event also goes to the header
     * together with the focused view, then takes the normal dispatch. Other events go straight to
     * the window and then to onTouchEvent, which matches the default path apart from the
     * user-interaction callback that the default only makes on down.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (layoutManager != null)
            layoutManager.setEnableScroll(true);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (headerLayout != null) {
                headerLayout.dispatchTouchEvent(ev, getCurrentFocus());
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * The menu's action views are cast to ViewGroup, and their first child takes the click. The
     * switch-album popup is rebuilt here on each menu creation, so it reflects hasLuxuryAlbum and
     * hasPrivateAlbum as they are at that moment.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_user_profile_more, menu);
        messageMenuItem = menu.findItem(R.id.action_message);
        messageMenuItem.setVisible(true);

        View actionView = MenuItemCompat.getActionView(menu.findItem(R.id.action_user_switch_album));
        View view = ((ViewGroup) actionView).getChildAt(0);
        initSwitchAlbumPopup();
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                View anchor = menu.findItem(R.id.action_user_switch_album).getActionView();
                if (anchor != null) {
                    // The x offset places the popup's right edge 25dp to the right of the anchor's
                    // centre. For example, with a 600px popup, a 120px anchor and 25dp equal to
                    // 75px, the offset is -(600 - 60 - 75) = -465. The popup's right edge then
                    // sits 135px right of the anchor's left edge, which is 75px past its centre at
                    // 60px.
                    mSwitchAlbumPopWindow.showAsDropDown(anchor, -(mSwitchAlbumPopWindow.getWidth() - anchor.getWidth() / 2 - (int) ViewUtil.dip2px(mContext, 25)), 0);
                    // mark the album that the pager currently shows
                    int publicLength = 1, luxuryLength, currentIndex;
                    if (headerLayout != null) {
                        publicLength = headerLayout.getAlbumPublicLength();
                    }

                    if (headerLayout != null && headerLayout.getAlbum() != null) {
                        currentIndex = headerLayout.getAlbum().vpAlbum.getCurrentItem();
                        if (hasLuxuryAlbum) {

                            if (headerLayout != null)
                                luxuryLength = headerLayout.getAlbumLuxuryLength();
                            else
                                luxuryLength = 0;
                            if (currentIndex < publicLength)
                                mSwitchAlbumadapter.selectedIndex = 0;
                            else if (currentIndex < publicLength + luxuryLength)
                                mSwitchAlbumadapter.selectedIndex = 1;
                            else
                                mSwitchAlbumadapter.selectedIndex = 2;
                        } else {
                            if (currentIndex < publicLength)
                                mSwitchAlbumadapter.selectedIndex = 0;
                            else
                                mSwitchAlbumadapter.selectedIndex = 1;
                        }
                    }
                    // Redraws the list so the new selectedIndex is shown, even when the header or
                    // album is missing and the index is unchanged.
                    mSwitchAlbumadapter.notifyDataSetChanged();
                }
            }
        });


        if (headerLayout != null) {
            headerLayout.onCreateOptionsMenu(menu);
        }
        // The menu is kept for later error handling, which hides items.
        menu_2 = menu;
        return super.onCreateOptionsMenu(menu);

    }


    /**
     * The switch-album item is always hidden here. The header may then adjust the menu further,
     * and refreshRedDot rebinds the message action on each menu preparation.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_user_switch_album).setVisible(false);
        menu.findItem(R.id.action_message).setVisible(!isProfileDelete);
        menu.findItem(R.id.action_menu).setVisible(!isProfileDelete);
        if (headerLayout != null) {
            headerLayout.onPrepareOptionsMenu(menu);
        }
        refreshRedDot();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScreenUtils.hideSoftKeyboardIfShow(this);
    }

    /**
     * Runs the same cleanup as finish, so pending calls are cancelled whether the activity
     * finishes itself or is destroyed by the system. The isRegistered check keeps the second pass
     * from unregistering twice.
     */
    @Override
    protected void onDestroy() {
        if (headerLayout != null) {
            headerLayout.onDestroy();
        }

        if (callQuestion != null) callQuestion.cancel();
        if (callProfile != null) callProfile.cancel();
        if (callMoments != null) callMoments.cancel();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Cancels the profile, question and moments calls before the activity closes, so their
     * callbacks do not reach a closing screen.
     */
    @Override
    public void finish() {
        if (headerLayout != null) {
            headerLayout.onDestroy();
        }

        if (callQuestion != null) callQuestion.cancel();
        if (callProfile != null) callProfile.cancel();
        if (callMoments != null) callMoments.cancel();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.finish();
    }

    /**
     * Runs on the main thread because refreshRedDot touches menu views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showOrHideRedPoint(NoticeEvent event) {
        refreshRedDot();
    }

    /**
     * Delivered on the posting thread. Every moment whose id matches gets the like inserted at the
     * front of its list, its like count raised by one (for example "4" becomes "5") and its liked
     * flag set to "1". The like count must be a numeric string for parseInt.
     */
    @Subscribe
    public void eventLike(ActivityLikeEvent event) {
        if (event.likeBean != null && activityList != null) {
            int length = activityList.size();
            for (int i = 0; i < length; i++) {
                if (event.likeBean.getActivity_id().equals(activityList.get(i).getActivity_id())) {
                    if (activityList.get(i).getLike_list() != null) {
                        activityList.get(i).getLike_list().add(0, event.likeBean);
                        activityList.get(i).setLike_cnt("" + (Integer.parseInt(activityList.get(i).getLike_cnt()) + 1));
                    } else {
                        List<MomentLikeBean> likeList = new ArrayList<>();
                        likeList.add(event.likeBean);
                        activityList.get(i).setLike_list(likeList);
                        activityList.get(i).setLike_cnt("" + (Integer.parseInt(activityList.get(i).getLike_cnt()) + 1));
                    }
                    activityList.get(i).setLiked("1");
                    if (mRecyclerView != null && momentsAdapter != null) {
                        momentsAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Every matching moment gets the comment at the front of its list. An empty comment count is
     * treated as 0, so "" becomes "1" and "2" becomes "3".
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

                    if (mRecyclerView != null && momentsAdapter != null) {
                        momentsAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * text is a string resource id. Both branches set it; isAdd only chooses the icon, the
     * selected state and the color.
     */
    private void setFiendsText(boolean isAdd, int text) {
        if (isAdd) {
            ivFavoriteT.setImageResource(R.drawable.addfriend_clicked);
            ivFavoriteT.setSelected(true);
            ivFavoriteTextT.setTextColor(ContextCompat.getColor(mContext, R.color.main_tab_text_color_selected));
            ivFavoriteTextT.setText(text);
        } else {
            ivFavoriteT.setImageResource(R.drawable.addfriend);
            ivFavoriteT.setSelected(false);
            ivFavoriteTextT.setTextColor(ContextCompat.getColor(mContext, R.color.theme_primary_text_color));
            ivFavoriteTextT.setText(text);
        }
    }

    /**
     * The launching intent is reused as the result data and sent with RESULT_OK, and the bean's
     * blocked flag is set to the opposite of unblock. For example, unblock false stores the extra
     * false and marks the bean blocked.
     */
    private void updateBlockStatus(boolean unblock) {
        Intent intent = getIntent();
        intent.putExtra(EXTRA_USER_ID, userProfileItemBean.getUsr_id());
        intent.putExtra(EXTRA_USER_UNBLOCK, unblock);
        setResult(RESULT_OK, intent);
        userProfileItemBean.setBlocked(!unblock);
    }

    /**
     * Only the un-favorited branch writes to the bean and posts a FavoriteEvent; the favorited
     * branch changes only the views. Any exception is printed and swallowed.
     */
    protected void showFavorite(boolean isFavorite) {
        try {
            if (ivFavoriteT == null || ivFavoriteTextT == null || mContext == null)
                return;
            if (isFavorite) {
                ivFavoriteT.setImageResource(R.drawable.user_profile_favorite_profile_selected);
                ivFavoriteT.setSelected(true);
                ivFavoriteTextT.setTextColor(ViewUtils.getColor(R.color.main_tab_text_color_selected));
                ivFavoriteTextT.setText(mContext.getString(R.string.Faved));
            } else {
                ivFavoriteT.setImageResource(R.drawable.user_profile_favorite_normal);
                ivFavoriteT.setSelected(false);
                ivFavoriteTextT.setTextColor(ViewUtils.getColor(R.color.theme_primary_text_color));
                userProfileItemBean.setFavorite(false);
                EventUtils.post(new FavoriteEvent(userProfileItemBean));
                ivFavoriteTextT.setText(R.string.Fave);
            }
        } catch (Exception ex) {
            if (ex != null)
                ex.printStackTrace();
        }
    }

    /**
     * Switches the wink button between its winked and plain image, color and label. Exceptions are
     * printed and swallowed.
     */
    protected void showWink(boolean isWinked) {
        try {
            if (ivWinkT == null || ivWinkTextT == null || mContext == null)
                return;
            if (isWinked) {
                ivWinkT.setImageResource(R.drawable.user_profile_wink_profile_selected);
                ivWinkT.setSelected(true);
                ivWinkTextT.setTextColor(ViewUtils.getColor(R.color.main_tab_text_color_selected));
                ivWinkTextT.setText(mContext.getString(R.string.Winked));
            } else {
                ivWinkT.setImageResource(R.drawable.user_profile_wink_normal);
                ivWinkT.setSelected(false);
                ivWinkTextT.setTextColor(ViewUtils.getColor(R.color.theme_primary_text_color));
                ivWinkTextT.setText(mContext.getString(R.string.say_hi_wink));
            }
        } catch (Exception ex) {
            if (ex != null)
                ex.printStackTrace();
        }
    }

    /**
     * Reads the same bean as getExtraData, but tolerates missing extras. It also sets userId and
     * posts the UserProfileItemBeanEvent again.
     */
    protected void initArguments() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userProfileItemBean = (UserProfileItemBean) bundle.getSerializable("user_profile");
            if (userProfileItemBean != null) {
                EventUtils.post(new UserProfileItemBeanEvent(userProfileItemBean));
                userId = userProfileItemBean.getUsr_id();
            }
        }
    }

    /**
     * Repeats the navigation setup from initTopBar, and also gives the icon an initial
     * colorPrimary tint.
     */
    private void setToolBar() {
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
            mToolbar.getNavigationIcon().setColorFilter(ViewUtils.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            mToolbar.setTitle("");

            mToolbar.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mToolbar != null && mToolbar.getNavigationIcon() != null) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                mToolbar.getNavigationIcon().setColorFilter(ViewUtils.getColor(R.color.text_theme_disable), PorterDuff.Mode.SRC_IN);
                                break;

                            case MotionEvent.ACTION_UP:
                                mToolbar.getNavigationIcon().setColorFilter(ViewUtils.getColor(R.color.text_theme), PorterDuff.Mode.SRC_IN);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                break;
                        }
                    }
                    return false;
                }
            });
        }
        setCenterTitle(userProfileItemBean.getUsername());
    }

    /**
     * Albums of type "9" are requested alongside the profile. needLoadFrom is true only when the
     * profile_from extra equals "NearByFragment".
     */
    private void requestUserProfile() {
        if (!TextUtils.isEmpty(userId)) {
            mProgressCombineView.showLoading();
            String[] albumType = new String[]{"9"};
            boolean needLoadFrom = !TextUtils.isEmpty(fromPage) && fromPage.equals("NearByFragment");
            callProfile = RestClient.getUserProfile(userId, albumType, needLoadFrom);
            callProfile.enqueue(new CustomCallBack<UserProfileBean>() {
                @Override
                public void onSuccess(Call<UserProfileBean> call, UserProfileBean response) {
                    if (mContext == null || response == null)
                        return;
                    userProfileBean = response;
                    isProfileLoaded = true;
                    isProfileDelete = false;
                    // hasLuxuryAlbum becomes true only when the app_support_luxury_show resource
                    // is set and the "9" entry of extra_pictures is a non-empty list. Nothing here
                    // sets it back to false.
                    if (response.getExtra_pictures() != null && mContext.getResources().getBoolean(R.bool.app_support_luxury_show)) {
                        if (response.getExtra_pictures().get("9") != null && ((LinkedList) response.getExtra_pictures().get("9")).size() > 0) {//有与提倡相册
                            hasLuxuryAlbum = true;
                        }
                    }

                    if (response.getPrivate_pictures() != null && response.getPrivate_pictures().size() > 0)//有私人相册
                    {
                        hasPrivateAlbum = true;
                    } else {
                        hasPrivateAlbum = false;
                    }

                    // Content is shown only when the privacy flag equals "1"; with any other value
                    // the progress view is left as it was. getPrivacy is assumed to be non-null.
                    boolean isOpenProfile = response.getPrivacy().getIsOpenProfile().equals("1");
                    if (isOpenProfile) {
                        mProgressCombineView.showContent();
                    }
                    // Rebuilds the menu, so the switch-album popup picks up the album flags just
                    // set.
                    invalidateOptionsMenu();
                    // Checks headView but calls headerLayout; initUI always sets the two together.
                    if (headView != null) {
                        headerLayout.showUserInfo(response, userId);
                    }
                    // The question request runs only after a successful profile load.
                    httpGetQuestion();
                }

                @Override
                public void onFailure(Call<UserProfileBean> call, Throwable t) {
                    super.onFailure(call, t);
                    isProfileLoaded = false;
                    if (mContext == null || isFinished) {
                        return;
                    }
                    // The error view's retry button runs the whole profile request again.
                    mProgressCombineView.showNetworkError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestUserProfile();
                        }
                    });
                }

                @Override
                public void onError(BaseBean errorBean) {
                    isProfileLoaded = false;
                    if (mContext == null || isFinished) {
                        return;
                    }
                    // The deleted flag is set before requestProfileError, which depends on it.
                    if ("125".equals(errorBean.getErrcode())) {
                        isProfileDelete = true;
                    }
                    requestProfileError(errorBean.getErrcode(), errorBean);
                }

            });
        }
    }

    /**
     * No request is made unless QuestionManager allows asking. The question is ignored when its
     * action is empty, or when the action appears anywhere in the off_question_actions string,
     * since the check is a substring test. Otherwise the dialog is shown only when isMatched
     * accepts the action, and the ask count is then raised.
     */
    private void httpGetQuestion() {
        final QuestionManager questionManager = new QuestionManager(mContext);
        if (questionManager.canAskQuestion(mContext)) {
            callQuestion = RestClient.question();
            callQuestion.enqueue(new CustomCallBack<QuestionBean>() {

                @Override
                public void onSuccess(Call<QuestionBean> call, QuestionBean questionBean) {
                    if (mContext == null) {
                        return;
                    }
                    String actions = mContext.getResources().getString(com.norrovel.dating.lib.R.string.off_question_actions);
                    if (questionBean == null || isFinished || TextUtils.isEmpty(questionBean.getAction()) || actions.contains(questionBean.getAction())) {
                        return;
                    }
                    if (questionManager.isMatched(questionBean.getAction())) {
                        questionManager.showDialog(questionBean);
                        questionManager.increaseAskTimes();
                    }
                }

                @Override
                public void onError(BaseBean errorBean) {
                }
            });
        }
    }

    /**
     * Only codes "125" and "121" change the screen; any other code leaves the progress view as it
     * is. For "121", errorBean must actually be a UserProfileBean for the cast to succeed.
     */
    private void requestProfileError(String errorCode, BaseBean errorBean) {
        if ("125".equals(errorCode)) {
            mProgressCombineView.showCustom();
            if (isProfileDelete) {
                // the menu may not be built yet: onPrepareOptionsMenu hides its items
                invalidateOptionsMenu();
                mEmptyContent.setText(getResources().getString(R.string.profile_delete_tips));
                ToolbarActivity activity = (ToolbarActivity) mActivity;
                activity.setCenterTitle(R.string.Oops);
            }
        } else if ("121".equals(errorCode)) {
            UserProfileBean profileBean = null;
            if (errorBean != null) {
                profileBean = (UserProfileBean) errorBean;
            }
            dealProfileHidden(profileBean);
        }
    }

    /**
     * Asks for page pageNum of offset items. pageNum advances only on non-empty pages. For
     * example, with offset 15, a full page of 15 moves pageNum from 0 to 1 and keeps load-more on;
     * a next page of 6 moves it to 2 and sets no-more. An empty reply leaves pageNum as it is and
     * also sets no-more, since 0 is less than 15.
     */
    public void getMoreMoments() {
        if (!isLoading && userProfileItemBean != null) {//防止重复提交
            isLoading = true;
            callMoments = RestClient.getMoments(userProfileItemBean.getUsr_id(), activityType, "", 10, pageNum, offset, null);
            callMoments.enqueue(new CustomCallBack<ActivityBean>() {
                @Override
                public void onSuccess(Call<ActivityBean> call, ActivityBean response) {
                    if (mContext != null) {
                        if (response != null) {
                            List<ActivityItemBean> allItem = response.getRes();
                            // getRes is used without a null check, so a response must carry a
                            // list, even an empty one.
                            int size = allItem.size();
                            if (size > 0) {
                                activityList.addAll(response.getRes());
                                momentsAdapter.notifyDataSetChanged();
                                pageNum++;
                            }
                            if (size < offset && mRecyclerView != null) {
                                mRecyclerView.setNoMore(true);
                            }
                        }
                        if (mRecyclerView != null)
                            mRecyclerView.loadMoreComplete();
                        isLoading = false;
                    }
                }

                @Override
                public void onFinish(Call<ActivityBean> call) {
                    super.onFinish(call);
                    if (mRecyclerView != null)
                        mRecyclerView.loadMoreComplete();
                    isLoading = false;
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    super.onFailure(call, t);
                }

                @Override
                public void onError(BaseBean errorBean) {
                }

            });
        }
    }

    /**
     * Options are added in the order public, luxury if present, private. This is why array[2]
     * comes before array[1], and it matches the selectedIndex mapping in onCreateOptionsMenu. Each
     * option string must contain "_", because switchAlbum takes the part after the first
     * underscore as the sort type.
     */
    private void initSwitchAlbumPopup() {//公开相册、提倡相册、私人相册
        String[] array = getResources().getStringArray(R.array.switchAlbumOptions);
        ArrayList<String> nameList = new ArrayList<String>();
        nameList.add(array[0]);//公开相册
        if (hasLuxuryAlbum) {
            nameList.add(array[2]);//提倡相册
        }
        if (hasPrivateAlbum) {
            nameList.add(array[1]);//私人相册
        }
        final String[] switchAlbumOptionArray = new String[nameList.size()];
        nameList.toArray(switchAlbumOptionArray);
        mSwitchAlbumadapter = new SwitchAlbumSpinnerAdapter(getApplicationContext(), nameList);
        mSwitchAlbumPopWindow = new SwitchAlbumPopWindow(getApplicationContext(), mSwitchAlbumadapter, false, false);
        mSwitchAlbumPopWindow.setItemListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, int position, long id) {
                // With the sticky view in sight, the switch happens at once. Otherwise the choice
                // is stored, and the scroll listener applies it when the view returns. Without a
                // header, the switch is attempted directly.
                if (headerLayout != null && headerLayout.getStickyView() != null) {
                    if (checkIsVisible(headerLayout.getStickyView())) {
                        switchAlbum(view, switchAlbumOptionArray, position);
                        needSwitchAlbum = false;
                    } else {
                        // switch later, once scrolling brings the sticky view back
                        viewPopItem = view;
                        mSwitchAlbumOptionArray = switchAlbumOptionArray;
                        mPositionSwitchAlbum = position;
                        needSwitchAlbum = true;
                    }
                } else {
                    switchAlbum(view, switchAlbumOptionArray, position);
                }
                // Scrolling to the top brings the header into view, which is what lets a deferred
                // switch fire in onScrolled.
                mRecyclerView.smoothScrollToPosition(0);
            }
        });
        mSwitchAlbumPopWindow.setWidth((int) ViewUtil.dip2px(getApplicationContext(), SUBMENU_WIDTH));
        mSwitchAlbumPopWindow.setContentViewBackground(R.drawable.bg_switch_album_pop);
        mSwitchAlbumPopWindow.setListViewBackground(R.drawable.bg_null);
    }

    /**
     * Clears the mark on the previously chosen popup row, marks this one, and hands the header the
     * text after the first "_" in the option. For example, an option of the form name_type yields
     * type. A null view or an empty option array does nothing.
     */
    private void switchAlbum(View viewPopItem, String[] switchAlbumOptionArray, int position) {
        if (viewPopItem != null && switchAlbumOptionArray != null && switchAlbumOptionArray.length != 0) {
            if (lastAlbumOptionView != null) {
                TextView tvLastOption = (TextView) lastAlbumOptionView.findViewById(R.id.tvContent);
                tvLastOption.setSelected(false);
                ImageView imageView = (ImageView) lastAlbumOptionView.findViewById(R.id.ivSelected);
                imageView.setVisibility(View.INVISIBLE);
            }
            TextView tvOption = (TextView) viewPopItem.findViewById(R.id.tvContent);
            tvOption.setSelected(true);
            ImageView selected = (ImageView) viewPopItem.findViewById(R.id.ivSelected);
            selected.setVisibility(View.VISIBLE);
            lastAlbumOptionView = viewPopItem;
            // Throws if the chosen option has no underscore.
            String sortType = switchAlbumOptionArray[position].split("_")[1];
            if (headerLayout != null)
                headerLayout.switchAlbum(sortType);
        }
    }

    /**
     * Alpha is used instead of visibility, so the sticky view keeps its place in the layout while
     * hidden. Before Honeycomb, a zero-length animation that keeps its final state reaches the
     * same result.
     */
    private void showView(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            v.setAlpha(1);
        } else {
            AlphaAnimation anim = new AlphaAnimation(0, 1);
            anim.setDuration(0);// 设置动画显示时间
            anim.setFillAfter(true);//保持动画状态
            v.startAnimation(anim);
        }
    }

    /**
     * Makes the view transparent but keeps its layout space, using the same alpha-or-animation
     * split as showView.
     */
    private void hideView(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            v.setAlpha(0);
        } else {
            AlphaAnimation anim = new AlphaAnimation(1, 0);
            anim.setDuration(0);// 设置动画显示时间
            anim.setFillAfter(true);//保持动画状态
            v.startAnimation(anim);
        }
    }

    /**
     * True only when the view's top is at or below the status bar plus toolbar height and some
     * part of it is on screen. For example, with a 72px status bar and a 168px toolbar, the limit
     * is 240: a top at y 300 counts as visible, but y 200 does not. A y of 0 always counts as not
     * visible. The screen size is cached on first use, and getLocalVisibleRect overwrites the
     * rect.
     */
    private boolean checkIsVisible(@NonNull View view) {
        if (mToolbar != null) {
            if (screenWidth == 0) {
                screenWidth = ScreenUtils.getScreenWidth(App.getInstance());
            }
            if (screenHeight == 0) {
                screenHeight = ScreenUtils.getScreenHeight(App.getInstance());
            }
            int statusHeight = ScreenUtils.getStatusBarHeight(mContext);
            Rect rect = new Rect(0, 0, screenWidth, screenHeight);
            int[] location = new int[2];

            view.getLocationInWindow(location);

            // visible only when the view sits below the status bar and toolbar
            if (location[1] != 0) {
                int topHeight = statusHeight + mToolbar.getHeight();
                if (location[1] >= topHeight && view.getLocalVisibleRect(rect)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Menu changes happen only if the menu has been built, and the custom progress view is shown
     * only in that case too. The header gets the hidden profile either way.
     */
    private void dealProfileHidden(UserProfileBean profileBean) {
        if (menu_2 != null) {
            menu_2.findItem(R.id.action_user_switch_album).setVisible(false);
            mProgressCombineView.showCustom();
            menu_2.findItem(R.id.action_menu).setVisible(true);
        }
        if (headerLayout != null) {
            headerLayout.setHiddenUserProfile(profileBean);
        }
    }

    /**
     * Rebinds the message action each time. A tap posts MESSAGE_RESET, opens the Main page with
     * MESSAGE as the target and finishes this activity. The badge shows the cached message count,
     * and 0 for anything not positive.
     */
    private void refreshRedDot() {
        if (messageMenuItem != null) {
            View actionView = MenuItemCompat.getActionView(messageMenuItem);
            View view = ((ViewGroup) actionView).getChildAt(0);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("extra_taeget_menu_item", MainMenuItemEnum.MESSAGE);
                    bundle.putBoolean("is_ignore_profile_hidden", true);
                    EventUtils.post(new MainMenuItemClickEvent(MainMenuItemEnum.MESSAGE_RESET));
                    openPage("Main", bundle);
                    mActivity.finish();
                }
            });
            if (App.getInstance().cache_noticeBean.message_count > 0) {
                showNumRedPoint(view, App.getInstance().cache_noticeBean.message_count);
            } else {
                showNumRedPoint(view, 0);
            }

        }
    }

    /**
     * Brings the existing Main page to the front rather than starting a new one, then posts
     * MATCH_RESET.
     */
    private void openMatch() {
        CorePageManager.getInstance().openPage(mContext, "Main", null, Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        EventUtils.post(new MainMenuItemClickEvent(MainMenuItemEnum.MATCH_RESET));
    }

    /**
     * The header at position 0 gets no bottom gap; every other row gets mVerticalSpaceHeight
     * pixels below it, which is 20 as created in initUI.
     */
    public class CustomItemDecoration extends RecyclerView.ItemDecoration {

        private int mVerticalSpaceHeight = 0;

        public CustomItemDecoration(int verticalItem) {
            mVerticalSpaceHeight = verticalItem;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildLayoutPosition(view);
            if (pos == 0) {
                outRect.bottom = 0;
            } else {
                outRect.bottom = mVerticalSpaceHeight;
            }
        }
    }
}
