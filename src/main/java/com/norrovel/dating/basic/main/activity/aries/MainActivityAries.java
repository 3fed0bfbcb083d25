/*
 * The app's main screen. It swaps content fragments into one frame as left-menu clicks, toolbar
 * tabs and EventBus events arrive, and floats popups over the toolbar and left menu. Menu clicks
 * go through onLeftMenuItemClickEvent and tab changes through openPageForSub. Both pass the
 * previous page name to gotoPage, then store the new name in currentPageStr, and they remember a
 * last page per tab in the targetForTab fields so a later MATCH, MESSAGE or BLOG click returns
 * there. ShowOrHideBannerEvent builds a swipeable strip of new-activity counts from the cached
 * notice bean, and NetworkChangeEvent toggles an offline bar. initBanner runs from initUI and
 * creates the popup and banner that the banner handlers use.
 */
package com.norrovel.dating.basic.main.activity.aries;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.main.activity.MainBaseActivity;
import com.norrovel.dating.basic.main.cache.ProfileCompletionPreferences;
import com.norrovel.dating.basic.main.dialog.ProfileCompletionDialog;
import com.norrovel.dating.basic.main.widget.LeftMenuView;
import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.baseenum.MainMenuItemEnum;
import com.norrovel.dating.lib.bean.BannerShowBean;
import com.norrovel.dating.lib.bean.profile.BannerUserProfileInfo;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.config.ActivityIntentConfig;
import com.norrovel.dating.lib.config.FragmentPageConfig;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.event.ApprovalEvent;
import com.norrovel.dating.lib.event.BannerTouchListener;
import com.norrovel.dating.lib.event.ConnectionChangePageEvent;
import com.norrovel.dating.lib.event.ConnectionRefreshPageEvent;
import com.norrovel.dating.lib.event.MainMenuItemClickEvent;
import com.norrovel.dating.lib.event.NetworkChangeEvent;
import com.norrovel.dating.lib.event.ShowOrHideBannerEvent;
import com.norrovel.dating.lib.event.TopTabChangeEvent;
import com.norrovel.dating.lib.event.UserGoldServiceEvent;
import com.norrovel.dating.lib.utils.CacheUtils;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.widget.SimpleImageBanner;
import com.norrovel.dating.lib.widget.SnackTopPopup;
import com.flyco.banner.anim.select.ZoomInEnter;
import com.flyco.banner.widget.Banner.base.BaseBanner;
import com.githang.statusbar.StatusBarCompat;

import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The layout is chosen by resource name through the annotation; no setContentView call appears in
 * this class.
 */
@BindLayoutById(layoutId = "activity_main_aries")
public class MainActivityAries extends MainBaseActivity
        implements FragmentPageConfig, ActivityIntentConfig, IntentExtraDataKeyConfig {

    /**
     * Set once showTips has displayed its tip, so the tip shows at most once per activity
     * instance.
     */
    private boolean hasShowPopupWindow = false;

    /**
     * Page that a MATCH menu click reopens. setContentBefore can set it from the default-tab
     * resource, SEARCH and MATCH_RESET change it, and the MATCH and LET_MEET tabs reset it.
     */
    private String targetForTabBrowse = "Browse";
    /**
     * Page that BLOG menu items reopen. The ACTIVITY tab sets it to "Moments", so later blog
     * clicks land on Moments until a blog tab or BLOG_TO_MY_BLOG sets it back.
     */
    private String targetForTabBlog = "BlogMain";
    /**
     * Page that a MESSAGE menu click reopens. The CHAT_ROOM tab sets it to "Chatroom", and
     * MESSAGE_RESET or the MESSAGE tab restore "Message".
     */
    private String targetForTabMessage = "Message";
    /**
     * Popup that hosts the daily banner. It is created once in initBanner and dismissed in onStop.
     */
    private PopupWindow popWnd;
    private View popView;
    private SimpleImageBanner mBanner;
    private int screenWidth;
    /**
     * Toggled by the banner's touch listener. While it is false, banner item clicks are ignored,
     * so a drag does not also open a page.
     */
    private boolean isBannerClickable = true;
    private boolean isNetworkAvailable = true;
    /**
     * Set true as soon as dismissBanner schedules a fade, and never cleared in this class. After
     * the first dismissal in this instance, showOrHideBanner shows no further banner.
     */
    private boolean isShowBanner;
    /**
     * Slides rebuilt by each showOrHideBanner call. Banner positions in onPageSelected and
     * onItemClick index into this list.
     */
    private ArrayList<SimpleImageBanner.BannerBean> mBannerSrc;

    @Override
    protected void setContentBefore() {
        // The comparison ignores case. Only the MATCH or LET_MEET names change the field; any
        // other resource value keeps "Browse".
        String defaultTab = mResources.getString(R.string.app_default_tab);
        if (defaultTab.equalsIgnoreCase(MainMenuItemEnum.MATCH.toString())) {
            targetForTabBrowse = "Browse";
        } else if (defaultTab.equalsIgnoreCase(MainMenuItemEnum.LET_MEET.toString())) {
            targetForTabBrowse = "LetsMeet";// 设置默认标签
        }
    }

    @Override
    protected void initTopBar() {
        // Also called from onResume, so the toolbar returns to no navigation icon and an empty
        // title whenever the activity comes back.
        mToolbar.setNavigationIcon(null);
        mToolbar.setTitle("");
    }

    @Override
    protected void onToolBarTabChange(MainMenuItemEnum itemEnum) {
        // Toolbar tab changes take the same path as TopTabChangeEvent.
        openPageForSub(itemEnum);
    }

    @Override
    protected void initUI() {
        super.initUI();
        initBanner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initTopBar();
        // Replaced on every resume. The dialog shows only while the current item is MATCH, the
        // user has agreed to the service and privacy terms, and the preferences report it not yet
        // shown.
        mRequestProfileSuccessCallback = new RequestProfileSuccessCallback() {
            @Override
            public void requestProfileSuccess(UserProfileBean userProfileBean) {
                // 首次进入Match页面
                if (currentMenuItem == MainMenuItemEnum.MATCH) {
                    // 已同意隐私协议
                    if (getUser_2().isAgreeServiceAndPrivacy()) {
                        if (ProfileCompletionPreferences.shouldShow(MainActivityAries.this)) {
                            // Recorded before the dialog opens, so a dialog the user closes does
                            // not come back on the next profile response.
                            ProfileCompletionPreferences.store(mContext);// 缓存首次进入Match
                            showCompleteProfileDialog(userProfileBean);
                        }
                    }
                }
            }
        };
    }

    /**
     * 完善资料弹窗
     */
    protected void showCompleteProfileDialog(UserProfileBean userProfileBean) {
        // The "Got it" button posts PROFILE_WITH_SCROLL on the event bus. That event returns
        // through onLeftMenuItemClickEvent and opens MyProfile with its scroll flag set.
        ProfileCompletionDialog dialog = new ProfileCompletionDialog(this, userProfileBean);
        dialog.setGotItOnClickListener(new ProfileCompletionDialog.GotItOnClickListener() {
            @Override
            public void onClick() {
                // profile页向上滚动
                EventUtils.post(new MainMenuItemClickEvent(MainMenuItemEnum.PROFILE_WITH_SCROLL));
            }
        });
        dialog.show();
    }

    @Subscribe
    public void onUserGoldServiceEvent(UserGoldServiceEvent event) {
    }

    /**
     * Central menu router. NONE is ignored, and UPGRADE or SETTING open separate screens while
     * focus returns to the item still shown. Every other item recolours the status bar, hides the
     * left image, focuses the item and swaps the frame. For example, after the CHAT_ROOM tab, a
     * MESSAGE click opens "Chatroom" because targetForTabMessage now holds that name.
     */
    @Override
    @Subscribe
    public void onLeftMenuItemClickEvent(MainMenuItemClickEvent event) {
        if (event.menuItem == MainMenuItemEnum.NONE) {
            return;
        }
        if (event.menuItem == MainMenuItemEnum.UPGRADE || event.menuItem == MainMenuItemEnum.SETTING) {
            // Upgrade and Settings are screens of their own: the page shown keeps its bar and focus.
            openPage(event.menuItem == MainMenuItemEnum.UPGRADE ? "Upgrade" : "Settings");
            mLeftMenuView.setItemFocus(currentMenuItem);
            return;
        }
        // API 22 and below take status_bar_bg; newer versions take the toolbar background colour.
        int statusBarColor = ViewUtils.getColor(R.color.theme_tool_bar_bg);
        int statusBarColorBelow23 = ViewUtils.getColor(R.color.status_bar_bg);
        if ( Build.VERSION.SDK_INT <= 22) {// 6.0以下使用status_bar_bg颜色
            StatusBarCompat.setStatusBarColor(this, statusBarColorBelow23, true);
        } else {
            StatusBarCompat.setStatusBarColor(this, statusBarColor, true);
        }
        setLeftImgVisible(View.GONE);
        if (event == null || event.menuItem == null) {
            return;
        }
        mLeftMenuView.setItemFocus(event.menuItem);
        switch (event.menuItem) {
            case SEARCH:
                // gotoPage receives the outgoing page name, so currentPageStr must be updated only
                // after the call. Its returned fragment is kept in currPage for onBackPressed.
                currPage = gotoPage(R.id.flContentFrame, "Search", currentPageStr);
                currentPageStr = "Search";
                // From now on, MATCH menu clicks come back to Search until MATCH_RESET or a MATCH
                // or LET_MEET tab resets the target.
                targetForTabBrowse = "Search";
                break;
            case MATCH:
                currPage = gotoPage(R.id.flContentFrame, targetForTabBrowse, currentPageStr);
                currentPageStr = targetForTabBrowse;
                break;
            case MATCH_RESET:
                currPage = gotoPage(R.id.flContentFrame, "Browse", currentPageStr);
                currentPageStr = "Browse";
                targetForTabBrowse = "Browse";
                break;

            case LET_MEET:
                currPage = gotoPage(R.id.flContentFrame, "LetsMeet", currentPageStr);
                currentPageStr = "LetsMeet";
                break;
            case LET_MEET_MATCH:
                // Opens a separate screen. The frame and currentPageStr stay as they are, but
                // currentMenuItem still becomes LET_MEET_MATCH below.
                openPageForSub(event.menuItem);
                break;
            case ACTIVITY:
                currPage = gotoPage(R.id.flContentFrame, "Moments", currentPageStr);
                currentPageStr = "Moments";
                break;
            case MESSAGE:
                currPage = gotoPage(R.id.flContentFrame, targetForTabMessage, currentPageStr);
                currentPageStr = targetForTabMessage;
                break;
            case MESSAGE_RESET:
                currPage = gotoPage(R.id.flContentFrame, "Message", currentPageStr);
                currentPageStr = "Message";
                targetForTabMessage = "Message";
                break;
            case CONNECTION:
                // When Connection is already showing, its fragment is told to refresh. Otherwise a
                // sub-page is picked from cached counts, and this check runs before currentPageStr
                // changes.
                currPage = gotoPage(R.id.flContentFrame, "Connection", currentPageStr);
                if ("Connection".equals(currentPageStr)) {
                    // 通知ConnectionFragment刷新页面
                    EventUtils.post(new ConnectionRefreshPageEvent());
                } else {
                    if (getResources().getBoolean(R.bool.is_friend)) {
                        // Friend builds use friend requests first, then viewed. For example, 0
                        // requests and 2 new views post index 1. With neither count, no event is
                        // posted and the page keeps its own default.
                        if (App.getInstance().cache_noticeBean.friend_request_count > 0) {
                            EventUtils.post(new ConnectionChangePageEvent(0));// 默认friend request
                        } else if (App.getInstance().cache_noticeBean.friend_request_count == 0 && App.getInstance().cache_noticeBean.viewed_count.getNew_count() > 0) {
                            EventUtils.post(new ConnectionChangePageEvent(1));// 默认viewed
                        }
                    } else {
                        // Non-friend builds use viewed first, then interested. For example, 0
                        // views and 3 new favourites post index 2.
                        if (App.getInstance().cache_noticeBean.viewed_count.getNew_count() > 0) {
                            EventUtils.post(new ConnectionChangePageEvent(0));// 默认viewed
                        } else if (App.getInstance().cache_noticeBean.viewed_count.getNew_count() == 0 && App.getInstance().cache_noticeBean.interested_count.getNew_count() > 0) {
                            EventUtils.post(new ConnectionChangePageEvent(2));// 默认favourite me
                        }
                    }
                }
                currentPageStr = "Connection";
                break;
            case MY_PROFILE:
            case PROFILE:
                currPage = gotoPage(R.id.flContentFrame, "MyProfile", currentPageStr);
                currentPageStr = "MyProfile";
                break;
            case PROFILE_WITH_SCROLL:
                // The flag tells MyProfile to scroll; this is the item the profile dialog's button
                // posts.
                Bundle bundle = new Bundle();
                bundle.putBoolean("EXTRA_MY_PROFILE_NEED_SCROLL", true);
                currPage = gotoPage(R.id.flContentFrame, "MyProfile", currentPageStr, bundle);
                currentPageStr = "MyProfile";
                break;
            case BLOG:
                currPage = gotoPage(R.id.flContentFrame, targetForTabBlog, currentPageStr);
                currentPageStr = targetForTabBlog;
                break;
            case BLOG_ALL:
            case BLOG_RECOMMEND:
            case BLOG_MOST_ACTIVIE_POSTS:
            case BLOG_MOST_RECENT_POSTS:
            case BLOG_MY_BLOG:
            case BLOG_COMMENTS:
                // All blog sub-items open the remembered blog page alike; none of them selects a
                // sub-tab here.
                currPage = gotoPage(R.id.flContentFrame, targetForTabBlog, currentPageStr);
                currentPageStr = targetForTabBlog;
                break;
            case CHAT_ROOM:
                currPage = gotoPage(R.id.flContentFrame, "Chatroom", currentPageStr);
                currentPageStr = "Chatroom";
                break;
            case BLOG_TO_MY_BLOG:
                Bundle bd = new Bundle();
                // Tab 1 opens the My Blog tab. The blog target is also reset, so later BLOG clicks
                // return to BlogMain.
                bd.putInt("target_tab", 1);// 进入myBlog
                currPage = gotoPage(R.id.flContentFrame, "BlogMain", currentPageStr, bd);
                targetForTabBlog = "BlogMain";
                currentPageStr = "BlogMain";
                break;
        }
        // Set for every item that reaches the switch, including ones with no case.
        // onOptionsItemSelected later re-sends this value.
        currentMenuItem = event.menuItem;
    }

    /**
     * Tab path. Unlike the menu router, each case resets the matching remembered target, and it
     * does not touch left-menu focus or currentMenuItem. Items with no case only recolour the
     * status bar.
     */
    private void openPageForSub(MainMenuItemEnum itemEnum) {
        int statusBarColor = ViewUtils.getColor(R.color.theme_tool_bar_bg);
        int statusBarColorBelow23 = ViewUtils.getColor(R.color.status_bar_bg);
        if ( Build.VERSION.SDK_INT <= 22) {// 6.0以下使用status_bar_bg颜色
            StatusBarCompat.setStatusBarColor(this, statusBarColorBelow23, true);
        } else {
            StatusBarCompat.setStatusBarColor(this, statusBarColor, true);
        }
        switch (itemEnum) {
            case MATCH:
                currPage = gotoPage(R.id.flContentFrame, "Browse", currentPageStr);
                currentPageStr = "Browse";
                targetForTabBrowse = "Browse";
                break;
            case LET_MEET:
                currPage = gotoPage(R.id.flContentFrame, "LetsMeet", currentPageStr);
                currentPageStr = "LetsMeet";
                targetForTabBrowse = "LetsMeet";
                break;
            case LET_MEET_MATCH:
                Bundle bundle = new Bundle();
                // Opens a separate screen with label 1; the content frame is not changed.
                bundle.putInt("Lets_meet_match_activity_lABEL", 1);
                openPage("LetsmeetMatch", bundle);
                break;
            case ACTIVITY:
                currPage = gotoPage(R.id.flContentFrame, "Moments", currentPageStr);
                currentPageStr = "Moments";
                // Rebinds the blog target, so a later BLOG menu click reopens Moments.
                targetForTabBlog = "Moments";
                break;
            case MESSAGE:
                currPage = gotoPage(R.id.flContentFrame, "Message", currentPageStr);
                currentPageStr = "Message";
                targetForTabMessage = "Message";
                break;

            case BLOG:
            case BLOG_ALL:
            case BLOG_RECOMMEND:
            case BLOG_MOST_ACTIVIE_POSTS:
            case BLOG_MOST_RECENT_POSTS:
            case BLOG_MY_BLOG:
            case BLOG_COMMENTS:
                currPage = gotoPage(R.id.flContentFrame, "BlogMain", currentPageStr);
                currentPageStr = "BlogMain";
                targetForTabBlog = "BlogMain";
                break;
            case CHAT_ROOM:
                currPage = gotoPage(R.id.flContentFrame, "Chatroom", currentPageStr);
                currentPageStr = "Chatroom";
                // Rebinds the message target, so a later MESSAGE menu click reopens the chat room.
                targetForTabMessage = "Chatroom";
                break;
        }
    }

    @Override
    protected void createLeftMenu() {
        this.mLeftMenuView = new LeftMenuView(this, 2);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // On the user profile page, the home button acts as back: it clears the icon and
            // re-sends the current menu item to restore that page. Anywhere else it logs an
            // analytics event and opens Upgrade.
            case android.R.id.home:
                if (currentPageStr.equals("UserProfileFragment")) {// 屏蔽user profile页的返回按键
                    mToolbar.setNavigationIcon(null);
                    onLeftMenuItemClickEvent(new MainMenuItemClickEvent(currentMenuItem));
                } else {
                    AnalyticsHelper.logEvent("EVENT_UPGRADE_MAIN_ACTIVITY_LEFT_TOP_UPGRADE");
                    openPage("Upgrade");
                }
                break;
            default:
                // Every other item goes to the base class, and its result is returned; the home
                // button always reports true.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 1 shows the tip popup.
        if (requestCode == 1) {
            showTips();
        }
    }

    /**
     * Shows a tip just above the left menu that closes itself after 5 s. It is skipped if already
     * shown in this instance, or if the first-login toast is recorded, the about-page flags are
     * set, and this user has not skipped the photo upload.
     */
    public void showTips() {
        if (hasShowPopupWindow == true) {
            return;
        }
        boolean has_popupWindow = ViewUtils.getBoolean(R.bool.has_about_me)
                && ViewUtils.getBoolean(R.bool.has_about_mymatch) && ViewUtils.getBoolean(R.bool.has_about_me);
        // The skip flag is stored per user under "<usr_id>_isSkipped" and defaults to false.
        SharedPreferences pre = getSharedPreferences("is_upload_photo_skipped", Context.MODE_APPEND);
        boolean isSkipped = pre.getBoolean(getUser_2().getUsr_id() + "_isSkipped", false);
        if (CacheUtils.getInstance().isFirstLoginToastShown() && has_popupWindow && !isSkipped) {
            return;
        }

        View view = getLayoutInflater().inflate(R.layout.popup_toast, null);
        // Measuring with no limits gives the popup's natural size before it is shown, which the
        // placement below needs.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupHeight = view.getMeasuredHeight();
        int popupWidth = view.getMeasuredWidth();
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        int[] location = new int[2];
        mLeftMenuView.getLocationOnScreen(location);
        // x centres the tip on the first fifth of the menu; y puts its bottom edge on the menu's
        // top edge. For example, a 1000 px menu at top 1800 with a 200x80 tip gives x=200-100=100
        // and y=1720.
        popupWindow.showAtLocation(mLeftMenuView, Gravity.NO_GRAVITY, (mLeftMenuView.getWidth() / 5) - (popupWidth / 2),
                location[1] - popupHeight);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        }, 5000);
        // Written after the tip is shown, so on later calls the first-login check above can
        // suppress it.
        CacheUtils.getInstance().putFirstLoginToast("1");
        hasShowPopupWindow = true;

    }

    @Subscribe
    public void onTopTabChangeEvent(TopTabChangeEvent event) {
        // NONE is ignored; every other tab value is routed like a toolbar tab change.
        if (event.menuItem == MainMenuItemEnum.NONE) {
            return;
        }
        else{
            openPageForSub(event.menuItem);
        }
    }

    /**
     * Fragment returned by the latest gotoPage call; it is null until a page has been opened.
     */
    private Fragment currPage;


    @Override
    public void onBackPressed() {
        // A BaseFragment whose back() returns false consumes the press. A true result, a null page
        // or another fragment type falls through to the normal back behaviour.
        if (currPage != null && currPage instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) currPage;
            boolean ishandle = baseFragment.back();
            if (!ishandle) {
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Offline bar. It is created lazily on the first offline event and reused afterwards.
     */
    PopupWindow popupWindow;

    @Subscribe
    public void checkNetState(NetworkChangeEvent event) {
        if (!event.networkAvailable) {
            // 网络不可用，显示提示条
            isNetworkAvailable = false;
            // The availability flag is always updated, but the bar is not shown while Chatroom or
            // Message is the current page.
            if (!currentPageStr.equals("Chatroom") && !currentPageStr.equals("Message")) {
                showNetworkTip();
            }
        } else {
            isNetworkAvailable = true;
            dismissNetworkTip();
        }
    }

    /**
     * 显示提示条
     */
    private void showNetworkTip() {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(this);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            View view = LayoutInflater.from(this).inflate(R.layout.popup_snack_top, null);
            TextView tvPrompt = (TextView) view.findViewById(R.id.tvPrompt);
            tvPrompt.setText(getResources().getString(R.string.network_offline));
            popupWindow.setContentView(view);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Shown 200 ms later, and only if the activity is not finishing. Showing also starts the
        // 3-second timer, which hides the bar again even if the network is still down.
        if (!popupWindow.isShowing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (MainActivityAries.this == null || isFinished()) {
                        return;
                    }
                    timer.start();
                    // The negative y offset lifts the bar from below the toolbar to cover the
                    // toolbar itself.
                    popupWindow.showAsDropDown(mToolbar, 0, -mToolbar.getHeight());
                }
            }, 200);
        }
    }

    /**
     * 隐藏提示条
     *
     */
    private void dismissNetworkTip() {
        if (popupWindow != null && popupWindow.isShowing() && MainActivityAries.this != null && !isFinished()) {
            // Hiding is delayed 200 ms, matching the show delay, and cancels the timer so it does
            // not fire later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    timer.cancel();
                    popupWindow.dismiss();
                }
            }, 200);
        }
    }

    /**
     * Total 3 s with ticks ignored; when it finishes it asks for the bar to be dismissed.
     */
    private CountDownTimer timer = new CountDownTimer(3 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {}

        @Override
        public void onFinish() {
            dismissNetworkTip();
        }
    };

    /**
     * 初始化小白条
     */
    private void initBanner() {
        WindowManager wm = (WindowManager) getWindowManager();
        // Banner popup width is 10/11 of the screen. For example, 1080 px gives 10800/11 = 981 px
        // after integer division.
        screenWidth = wm.getDefaultDisplay().getWidth();

        popWnd = new PopupWindow(this);
        popView = View.inflate(this, R.layout.dialog_banner, null);
        mBanner = (SimpleImageBanner) popView.findViewById(R.id.banner);
        popWnd.setContentView(popView);
        popWnd.setWidth(screenWidth * 10 / 11);
        popWnd.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWnd.setBackgroundDrawable(ViewUtils.getDrawable(android.R.color.transparent));
        mBanner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // When the last slide is reached, scrolling stops and the banner fades out after 2
                // s, unless a fade is already scheduled.
                if (position == mBannerSrc.size() - 1) {
                    if (!isShowBanner) {
                        mBanner.setCanScroll(false);
                        dismissBanner(2000);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Closing hides the banner at once, moving drags the popup through setBannerPosition, and
        // setClickable gates item clicks during a drag.
        mBanner.setOnTouchTopListenter(new BannerTouchListener() {
            @Override
            public void onCloseBanner() {
                mBanner.setVisibility(View.GONE);
                popWnd.dismiss();
            }

            @Override
            public void moveBanner(float yOffset) {
                setBannerPosition((int) yOffset);
            }

            @Override
            public void setClickable(boolean isClickable) {
                isBannerClickable = isClickable;
            }
        });
        mBanner.setOnItemClickL(new BaseBanner.OnItemClickL() {
            @Override
            public void onItemClick(int position) {
                if (isBannerClickable) {
                    SimpleImageBanner.BannerBean item = mBannerSrc.get(position);
                    // Type 0 opens the meet screen in a new task. Type 1 opens Fav on friend
                    // builds and Connection otherwise. Types 2 and 3 open Connection through the
                    // menu router, which picks its sub-page from the counts.
                    switch (item.getType()) {
                        case 0://meet me
                            openPage("LetsmeetMatch", Intent.FLAG_ACTIVITY_NEW_TASK);
                            break;
                        case 1://fav me
                            if (ViewUtils.getBoolean(R.bool.is_friend)) {
                                openPage("Fav");
                            }else {
                                currentMenuItem = MainMenuItemEnum.CONNECTION;
                                onLeftMenuItemClickEvent(new MainMenuItemClickEvent(currentMenuItem));
                            }
                            break;
                        case 2://view
                        case 3://friend request
                            currentMenuItem = MainMenuItemEnum.CONNECTION;
                            onLeftMenuItemClickEvent(new MainMenuItemClickEvent(currentMenuItem));
                            break;
                        default:
                            break;
                    }
                }
            }
        });

    }

    /**
     * 小白条消失
     *
     * @param time 消失时间
     */
    private void dismissBanner(int time) {
        // Set before the delay, so the last-slide listener and showOrHideBanner stop scheduling or
        // showing another banner as soon as a fade is pending.
        isShowBanner = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fade lasts 500 ms after the delay, so a call with 2000 leaves the banner up
                // for about 2.5 s.
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(500);
                mBanner.startAnimation(alphaAnimation);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Hiding the view as well as the window means a later show must make it
                        // visible again, as showOrHideBanner does.
                        mBanner.setVisibility(View.GONE);
                        popWnd.dismiss();

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }, time);
    }

    /**
     * Runs on the main thread because it touches views. It returns early when the stored show
     * stamp equals today's stamp, when a fade has already happened, or when the terms are not
     * agreed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showOrHideBanner(ShowOrHideBannerEvent event) {
        String time = getNowTime();
        BannerShowBean bannerShowBean = CacheUtils.getInstance().getShowBanner();
        // The stored stamp is trimmed before comparing. An empty stamp never blocks, so the first
        // banner can always show.
        if (!TextUtils.isEmpty(bannerShowBean.getShowLastTime().trim())
                && time.equals(bannerShowBean.getShowLastTime().trim())
                ) {
            return;
        }

        if (isShowBanner) {
            return;
        }

        if (!getUser_2().isAgreeServiceAndPrivacy()){
            return;
        }

        mBannerSrc = new ArrayList<>();
        // Each source needs a count of at least 2, and its slide shows the count minus one. For
        // example, 4 new meet likes give a type 0 slide with count 3. Slides are added in the
        // order meet, viewed, favourite, friend request.
        if (App.getInstance().cache_noticeBean.getMeet_like_me_count() - 1 > 0) {//是否有meet头像
            if (App.getInstance().cache_noticeBean.getNew_list() != null && App.getInstance().cache_noticeBean.getNew_list().getMeet_like_me() != null) {
                // When the notice bean's new_list has an entry for this source, the slide also
                // gets that user's icon and name.
                createBannerBean(App.getInstance().cache_noticeBean.getMeet_like_me_count() - 1, 0, App.getInstance().cache_noticeBean.getNew_list().getMeet_like_me());
            } else {
                createBannerBean(App.getInstance().cache_noticeBean.getMeet_like_me_count() - 1, 0);
            }
        }
        if (App.getInstance().cache_noticeBean.viewed_count != null && App.getInstance().cache_noticeBean.viewed_count.getNew_count() - 1 > 0) {//是否有view头像
            if (App.getInstance().cache_noticeBean.getNew_list() != null && App.getInstance().cache_noticeBean.getNew_list().getViewed() != null) {
                createBannerBean(App.getInstance().cache_noticeBean.viewed_count.getNew_count() - 1, 2, App.getInstance().cache_noticeBean.getNew_list().getViewed());
            } else {
                createBannerBean(App.getInstance().cache_noticeBean.viewed_count.getNew_count() - 1, 2);
            }
        }
        if (App.getInstance().cache_noticeBean.interested_count != null && App.getInstance().cache_noticeBean.interested_count.getNew_count() - 1 > 0) {//是否有fav头像
            if (App.getInstance().cache_noticeBean.getNew_list() != null && App.getInstance().cache_noticeBean.getNew_list().getFavorite_me() != null) {
                createBannerBean(App.getInstance().cache_noticeBean.interested_count.getNew_count() - 1, 1, App.getInstance().cache_noticeBean.getNew_list().getFavorite_me());
            } else {
                createBannerBean(App.getInstance().cache_noticeBean.interested_count.getNew_count() - 1, 1);
            }
        }

        // Friend-request slides (type 3) never carry an avatar.
        int requestedFriendCount = App.getInstance().cache_noticeBean.friend_request_count - 1;
        if (requestedFriendCount > 0) {//是否有friend request头像
            createBannerBean(requestedFriendCount, 3);
        }

        if (mBannerSrc.size() > 0) {
            mBanner.setVisibility(View.VISIBLE);
            mBanner.setSource(mBannerSrc).setSelectAnimClass(ZoomInEnter.class).startScroll();
            // The x offset centres the popup: on a 1080 px screen with a 981 px popup it is
            // (1080-981)/2 = 49. The y offset overlays the toolbar.
            popWnd.showAsDropDown(mToolbar, (screenWidth - popWnd.getWidth()) / 2, -mToolbar.getHeight());

            BannerShowBean showBean = new BannerShowBean();
            showBean.setUserId(getUser_2().getUsr_id());
            // The stamp is written only when a banner actually shows, so a day with no slides can
            // still show one later that day.
            showBean.setShowLastTime(time);
            CacheUtils.getInstance().setShowBanner(showBean);

            // A single slide cannot swipe to a last page, so its fade is scheduled directly.
            if (mBannerSrc.size() == 1) {
                dismissBanner(2000);
                mBanner.setCanScroll(false);
            } else {
                mBanner.setCanScroll(true);
            }
        } else {
            mBanner.setVisibility(View.GONE);
            popWnd.dismiss();

        }

    }

    @Subscribe
    public void addWait_for_approvalWindow(ApprovalEvent event) {
        // Only approval events tagged for this activity show the "wait for approval" bar.
        if (event == null||event.getApprovalTag()!=ApprovalEvent.MainActivityApproval) {
            return;
        }
        SnackTopPopup popup = new SnackTopPopup(this, mContext.getResources().getString(R.string.successful_please_wait_for_approval));
        popup.setContentBackground(R.color.wait_for_approval_color);
        popup.showAsDropDown(mToolbar);

    }

    @NonNull
    private String getNowTime() {
        String time;
        Calendar calendar = Calendar.getInstance();
        String year = calendar.get(Calendar.YEAR) + "";
        // Calendar months start at 0, hence the +1. The parts are joined without zero padding, and
        // the result is compared only with the stamp stored by showOrHideBanner.
        String month = calendar.get(Calendar.MONTH) + 1 + "";
        String day = calendar.get(Calendar.DAY_OF_MONTH) + "";
        time = year + month + day;
        return time.trim();
    }

    private void setBannerPosition(int offset) {
        ViewGroup.LayoutParams lp = popView.getLayoutParams();
        // The drag offset shrinks the content height from 70 dp. For example, at density 3 (210
        // px) an offset of 20 px leaves 190 px.
        lp.height = ScreenUtils.dip2px(getBaseContext(),70) - offset;
        lp.width = screenWidth * 10 / 11;
        popView.setLayoutParams(lp);
        popView.setBackgroundColor(getResources().getColor(R.color.transparent));
        popWnd.setContentView(popView);
        popWnd.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWnd.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Re-showing with y shifted by the offset moves the popup with the finger, while x keeps
        // it centred.
        popWnd.showAsDropDown(mToolbar, (screenWidth - popWnd.getWidth()) / 2, -mToolbar.getHeight() - offset);
    }

    private void createBannerBean(int count, int type) {
        // BannerBean is an inner class of the banner, so it is created through the banner
        // instance; this form carries only a count and a type.
        SimpleImageBanner.BannerBean bannerBean = mBanner.new BannerBean();
        bannerBean.setCount(count);
        bannerBean.setType(type);
        mBannerSrc.add(bannerBean);
    }

    /**
     * Also copies the user's icon and username onto the slide.
     */
    private void createBannerBean(int count, int type, BannerUserProfileInfo userInfo) {
        SimpleImageBanner.BannerBean bannerBean = mBanner.new BannerBean();
        bannerBean.setCount(count);
        bannerBean.setType(type);
        bannerBean.setHeadImg(userInfo.getIcon());
        bannerBean.setName(userInfo.getUsername());
        mBannerSrc.add(bannerBean);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The banner popup is dismissed when the activity stops; the daily stamp still stops it
        // from showing again the same day.
        if (popWnd != null) {
            popWnd.dismiss();
        }
    }
}
