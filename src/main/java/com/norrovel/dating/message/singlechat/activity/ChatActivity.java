/*
 * Runs a one-to-one chat screen. It binds a live Realm list of messages to ChatListAdapter, loads
 * older history in pages through syncMessage on pull-to-refresh, and reacts to EventBus events for
 * new messages, blocking, winks, profile visibility and private photo sharing. Several handlers
 * share mutable state: reportTypeList holds the action sheet labels, subMenuBlockUser and
 * subMenuShareUser record which block and share labels are in it, and isPull, isBottom and oldSize
 * decide where the list scrolls after a refresh. Images go from the gallery or camera to
 * ImagePreviewActivity, then back through onActivityResult, where a size check runs before
 * sending.
 */
package com.norrovel.dating.message.singlechat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.am.utility.cache.ACache;
import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseActivity;
import com.norrovel.dating.lib.app.LifeCycleHander;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.baseenum.MainMenuItemEnum;
import com.norrovel.dating.lib.bean.message.UserInfoXMPPBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.constant.im.MsgType;
import com.norrovel.dating.lib.constant.im.UserType;
import com.norrovel.dating.lib.dialog.ActionSheetDialog;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.event.IMChatUIEvent;
import com.norrovel.dating.lib.event.MainMenuItemClickEvent;
import com.norrovel.dating.lib.event.OpenProfileEvent;
import com.norrovel.dating.lib.event.RefuseApproveEvent;
import com.norrovel.dating.lib.event.ReportSendPhotoEvent;
import com.norrovel.dating.lib.event.SendMessageEvent;
import com.norrovel.dating.lib.event.UserBlockEvent;
import com.norrovel.dating.lib.event.UserGoldServiceEvent;
import com.norrovel.dating.lib.event.UserWinkEvent;
import com.norrovel.dating.lib.listener.OnReportListener;
import com.norrovel.dating.lib.report.ReportUtil;
import com.norrovel.dating.lib.sharedpreference.LockSharedpreferences;
import com.norrovel.dating.lib.utils.BeanPropertiesUtil;
import com.norrovel.dating.lib.utils.CustomAlertDialogUtil;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.FileUtil;
import com.norrovel.dating.lib.utils.IntentUtils;
import com.norrovel.dating.lib.utils.RateUsUtil;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.SnackTopPopup;
import com.norrovel.dating.lib.widget.TopReminder;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.im.IMManager;
import com.norrovel.dating.message.im.IMUtils;
import com.norrovel.dating.message.im.MsgChangedListener;
import com.norrovel.dating.message.im.Task.IMCommonTaskThread;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.repository.RealmHelper;
import com.norrovel.dating.message.singlechat.adapter.ChatListAdapter;
import com.norrovel.dating.message.singlechat.task.IMClearUnreadTask;
import com.norrovel.dating.message.util.AdapterUtils;
import com.norrovel.dating.message.widget.ChatInput;
import com.norrovel.dating.message.widget.ChatListView;
import com.norrovel.dating.message.widget.MessageRelativeLayout;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.chat.ChatMessageListener;

@BindLayoutById(layoutId = "activity_single_chat")
public class ChatActivity extends ChatDataActivity implements MsgChangedListener, ChatMessageListener, ChatInput.OnEditListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * These three distinct request codes let onActivityResult tell the results apart: 200 is a
     * gallery pick, 100 is a camera capture and 400 is a return from ImagePreviewActivity.
     */
    private static final int IMAGE_STORE = 200;
    private static final int IMAGE_PREVIEW = 400;
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;

    /**
     * The adapter is created in bindDataView. initUI calls bindDataView before syncMessage and
     * initActionSheet, because both read mAdapter (getShowSize and getCount) and would fail on
     * null.
     */
    public ChatListAdapter mAdapter;

    /**
     * This is the page size for history. It is the adapter's starting show size and the count
     * passed to every syncMessage call, so the first request asks for 16 messages.
     */
    private int pageSize = 16;
    /**
     * updatedUI sets this to true only when the other profile is open and not yet winked. The
     * adapter's updateWinkState callback and UserWinkEvent (winkState 1 makes it false) also
     * change it.
     */
    public boolean canWink = true;
    /**
     * updatedUI sets this to true on error code "125". onPrepareOptionsMenu then shows the delete
     * item instead of the profile item. The adapter receives the value only once, when it is
     * constructed.
     */
    private boolean isShowDelete = false;

    @BindViewById
    private ChatInput mChatInput;
    @BindViewById
    private Button btnBrowse;
    @BindViewById
    private TextView tvUpgrade, tvBlockedTips;
    @BindViewById
    private LinearLayout lnlTipsContainer;
    @BindViewById
    private Button btnFeedback;
    @BindViewById
    private TextView btnOpenProfile;
    @BindViewById
    private ChatListView mChatListView;

    @BindViewById
    private SwipeRefreshLayout mSwipeRefreshLayout;
    @BindViewById
    private TopReminder mTopReminder;
    /**
     * These parts of mTopReminder are cached by initTopReminder, which initUI calls first, so
     * showReminder can use them later.
     */
    private LinearLayout topReminderContent;
    private ImageView topReminderIcon;
    private TextView topReminderTv;
    @BindViewById
    private MessageRelativeLayout mMessageRelativeLayout;

    /**
     * initActionSheet rebuilds this dialog on each opening from the profile menu item, so the
     * dialog always lists the current contents of reportTypeList.
     */
    private ActionSheetDialog actionSheetDialog;
    //是否是拉到顶部
    public boolean isPull = false;
    /**
     * This is true while a finger is down on the message list and false again on up or cancel.
     */
    public boolean isStopUI = false;
    /**
     * sendMsg sets this to true. The next setListViewPosition consumes it, resets the adapter and
     * jumps to the last message.
     */
    public boolean isBottom = false;
    //是否屏蔽了别人
    public boolean isBlock = false;
    //是否消息历史已经初始化
    public boolean isInitMessageHistory = false;
    //获取新数据的时间参数
    private Date minDate = null;
    /**
     * The adapter keeps this same instance. updatedUI copies new values into it instead of
     * replacing it, so the adapter sees every update.
     */
    private UserInfoXMPPBean mUserInfoXMPPBean = new UserInfoXMPPBean();

    /**
     * handle image path for image sending
     */
    private Uri fileUri;
    private boolean isUnread = true;
    /**
     * onRefresh stores the item count here before a pull. setListViewPosition subtracts it from
     * the new count to find where the older messages end.
     */
    private int oldSize = 0;
    /**
     * This is a live Realm result. The change listener added in bindDataView fires whenever stored
     * messages for this chat change.
     */
    public RealmResults<Msg> mDataArrays;
    /**
     * These are the action sheet labels. They are built once from messageTypeOption and then
     * edited in place: block labels go before the last entry, share labels go at index 1 and the
     * delete label goes before the last entry. Clicks are matched by text, not by position.
     */
    private List<String> reportTypeList;
    /**
     * This is the block or unblock label currently in reportTypeList. It is null until first set,
     * and indexOf(null) returns -1, so the first label is inserted rather than replaced.
     */
    private String subMenuBlockUser;
    /**
     * This is the share or unshare label currently in reportTypeList. It works like
     * subMenuBlockUser: while it is null, the first label is inserted at index 1.
     */
    private String subMenuShareUser;

    /**
     * Tints the navigation icon while it is pressed. The toolbar's first child is treated as the
     * navigation button.
     */
    @Override
    protected void initTopBar() {
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
        // ACTION_DOWN applies the disabled text color and ACTION_UP restores the theme color.
        // SRC_IN keeps the icon's shape and replaces its color.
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
                        default:
                            break;
                    }
                }
                // Returning false leaves the touch unconsumed, so the navigation click still
                // reaches onOptionsItemSelected.
                return false;
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_message, menu);
        return true;
    }

    /**
     * Support, live support and counselor chats hide both the profile item and the delete item.
     * Other chats show exactly one of them, chosen by isShowDelete. This runs again after
     * invalidateOptionsMenu, which updatedUI calls on error "125".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        UserType userType = IMUtils.getImUserType(chatUser, getResources().getBoolean(R.bool.is_show_MMCounselor));
        if (userType == UserType.LIVESUPPORT || userType == UserType.SUPPORT || userType == UserType.MMCOUNSELOR) {
            menu.findItem(R.id.action_message_profile).setVisible(false);
            menu.findItem(R.id.action_message_delete).setVisible(false);
        } else {
            if (isShowDelete) {
                menu.findItem(R.id.action_message_profile).setVisible(false);
                menu.findItem(R.id.action_message_delete).setVisible(true);
            } else {
                menu.findItem(R.id.action_message_profile).setVisible(true);
                menu.findItem(R.id.action_message_delete).setVisible(false);
            }
        }

        //bind click
        MenuItem menuItem = menu.findItem(R.id.action_message_profile);
        // The profile item uses an action view, and its first child gets the click handler. The
        // handler is attached again each time the menu is prepared, and it toggles the action
        // sheet open or closed.
        View view = MenuItemCompat.getActionView(menuItem);
        ((ViewGroup) view).getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created in initUI, so before that a click does nothing. The sheet
                // is rebuilt before each showing so that label changes made by block and share
                // events appear.
                if (actionSheetDialog != null) {
                    if (actionSheetDialog.isShowing()) {
                        actionSheetDialog.dismissMenu();
                    } else {
                        initActionSheet();
                        actionSheetDialog.showMenu();
                    }
                }
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The soft keyboard is hidden first for both actions. Home goes through back(), which saves
     * the draft. Delete removes the conversation and then leaves the same way.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        int i = item.getItemId();
        if (i == android.R.id.home) {
            back();

        } else if (i == R.id.action_message_delete) {
            deleteConversion();
            back();

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The order matters here. The reminder parts are cached first, then bindDataView creates
     * mAdapter, and the EventBus is registered before syncMessage so that IMChatUIEvents posted
     * afterwards reach onEventUI.
     */
    @Override
    protected void initUI() {
        super.initUI();
        initTopReminder();
        initView();
        bindDataView();
        //注册event
        EventBus.getDefault().register(this);
        // The first request uses minDate null and the show size of pageSize that bindDataView set.
        syncMessage(chatUser, minDate, mAdapter.getShowSize(), pageSize);
        initActionSheet();
    }

    /**
     * Caches the reminder's container, icon and text view. The text is centered for the blocked
     * notice that showReminder writes.
     */
    private void initTopReminder() {
        topReminderContent = mTopReminder.getContent();
        topReminderIcon = mTopReminder.getIcon();
        topReminderTv = mTopReminder.getTextView();
        topReminderTv.setGravity(Gravity.CENTER);
    }

    /**
     * Wires up keyboard, swipe and list touch handling, sets the input hint and reply state from
     * the user's gold status, and may show the rate-us dialog.
     */
    private void initView() {
        // When the keyboard opens, the list is moved toward its end so recent messages stay
        // visible.
        mKeyBoardListener = new ToolbarActivity.KeyBoardListener() {
            @Override
            public void onHideKeyboard() {

            }

            @Override
            public void onShowKeyboard(int keyboardHeight) {
                mChatListView.setSelection(mChatListView.getBottom());
            }
        };

        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The list cannot take focus, so touching it does not take focus away from the chat input.
        mChatListView.setFocusable(false);
        mChatListView.setFocusableInTouchMode(false);
        // A touch down closes any open input panel (InputMode.NONE), and a move hides the soft
        // keyboard. The listener returns false so the list still scrolls and handles clicks.
        mChatListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isStopUI = true;
                        mChatInput.setInputMode(ChatInput.InputMode.NONE);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        isStopUI = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        ScreenUtils.hideSoftKeyboardIfShow(ChatActivity.this);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        mMessageRelativeLayout.setListView(mChatListView);
        // The starting reply state depends only on gold status. updatedUI and the message change
        // listener refine it later.
        mChatInput.RefreshReplySta(getUser_2().isGolden());
        if (App.getUser_2().isGolden()) {
            mChatInput.setHint(ViewUtils.getString(R.string.hint_message_send_gold));
        } else {
            mChatInput.setHint(ViewUtils.getString(R.string.hint_message_send));
        }

        // The dialog appears only when the launching intent carries messageRateUs=true and
        // RateUsUtil.shouldShow also agrees.
        if(getIntent().getBooleanExtra("messageRateUs", false) && RateUsUtil.shouldShow(mContext)){
            RateUsUtil.showRateUsDialog(mContext, getString(R.string.you_have_got_a_mutual_match));
        }
    }

    /**
     * Sets the title and the input and feedback visibility by chat type, builds the adapter over
     * the live results, listens for Realm changes and restores any saved draft.
     */
    private void bindDataView() {
        if (chatUser != null) {
            mToolbar.setTitle("");
            //chenk user type and update UI title whether is support,live support,mm counselor or normal user
            UserType userType = IMUtils.getImUserType(chatUser, ViewUtils.getBoolean(R.bool.is_show_MMCounselor));
            // A Support chat cannot be typed into: the input is hidden and only the feedback
            // button is offered.
            if (userType == UserType.SUPPORT) {
                setCenterTitle("Support");
                btnFeedback.setVisibility(View.VISIBLE);
                mChatInput.setVisibility(View.GONE);
            } else if (userType == UserType.LIVESUPPORT) {
                setCenterTitle("Live Support");
                btnFeedback.setVisibility(View.GONE);
                mChatInput.setVisibility(View.VISIBLE);
            } else if (userType == UserType.MMCOUNSELOR) {
                setCenterTitle("MM Counselor");
                btnFeedback.setVisibility(View.GONE);
                mChatInput.setVisibility(View.VISIBLE);
            } else {
                // For an ordinary user, block_by_me equal to "1" hides the input while keeping the
                // username as the title.
                if ("1".equals(chatUser.getBlock_by_me())) {
                    setCenterTitle(chatUser.getUsername());
                    btnFeedback.setVisibility(View.GONE);
                    mChatInput.setVisibility(View.GONE);
                } else {
                    setCenterTitle(chatUser.getUsername());
                    btnFeedback.setVisibility(View.GONE);
                    mChatInput.setVisibility(View.VISIBLE);
                }
            }

        }
        mDataArrays = getMsgList();
        // The adapter receives the live results, chatUser, the shared mUserInfoXMPPBean, a resend
        // callback, UI callbacks for profile clicks and wink state, and the current isShowDelete.
        mAdapter = new ChatListAdapter((BaseActivity) mActivity, mDataArrays, chatUser, mUserInfoXMPPBean, new ChatListAdapter.MessageChatResend() {
            @Override
            public void sendMessageAgain(Msg msg, Runnable runnable) {
                // The resend callback ignores the runnable passed to it and calls resendMsg with
                // the message.
                resendMsg(msg);
            }
        }, new AdapterUtils.RefreshUI() {
            @Override
            public void onProfileClick() {
                showProfileClose(false);
            }

            @Override
            public void updateWinkState(boolean isWinked) {
                canWink = isWinked;
            }
        }, isShowDelete);
        mAdapter.setContentView(mContentView);
        // The adapter starts by showing pageSize messages. New messages and history events in
        // onEventUI raise this count.
        mAdapter.setShowSize(pageSize);
        mChatListView.setAdapter(mAdapter);
        // On every change the whole result set is scanned. The first message with send state 2004
        // triggers getChatUser and stops the scan. Before that point, any incoming message that is
        // not SYSINFO, MATCH_SUCCESS or WINK, from a non-guest user, turns replying on. For
        // example, with [incoming CHAT, state 2004, incoming IMAGE], the CHAT enables reply and
        // the scan stops at the second message.
        mDataArrays.addChangeListener(new RealmChangeListener<RealmResults<Msg>>() {
            @Override
            public void onChange(RealmResults<Msg> element) {
                for (Msg msg : element) {
                    // The break ends the whole loop, so messages after this one are not checked
                    // for the reply rule.
                    if (msg.getSendState() == 2004) {
                        getChatUser();
                        break;
                    }

                    // isGuest equal to "1" keeps replying off even when such messages arrive.
                    if (msg.getFromMe() == 0 && !MsgType.TYPE.SYSINFO.toString().equals(msg.getType()) && !MsgType.TYPE.MATCH_SUCCESS.toString().equals(msg.getType()) && !MsgType.TYPE.WINK.toString().equals(msg.getType()) && !"1".equals(chatUser.getIsGuest())) {
                        mChatInput.RefreshReplySta(true);
                    }
                }
                mAdapter.notifyDataSetChanged();
                showOrHideUpgradeTips();
            }
        });
        mChatInput.setListener(this);
        //restore draft
        String draft = ScreenUtils.MessageDraftUtils.fetch(mContext, chatUser.getUserid() + "");
        // Drafts are keyed by the user id as a string. Only a non-empty draft is put back, and
        // storeDraft writes the draft on leaving.
        if (!TextUtils.isEmpty(draft)) {
            mChatInput.setText(draft);

        }
        if (getTipsShow()) {
        }
    }


    /**
     * The check is case-sensitive on the three service usernames, and the tip counts only while
     * the cache key is absent. firstMsgTip writes that key once the tip is acknowledged.
     */
    public boolean getTipsShow() {
        return !"LiveSupport".equals(chatUser.getUsername()) && !"support".equals(chatUser.getUsername()) && !"MMCounselor".equals(chatUser.getUsername()) && ACache.get(mContext).getAsString("ACACHE_KEY_MESSAGE_TIPS_SHOW") == null;
    }

    /**
     * The dialog is shown only when no IMUser conversations are stored yet. The DAO's Realm is
     * closed afterwards whether or not the dialog appeared.
     */
    private void firstMsgTip() {
        MessageDao messageDao = new MessageDao();
        RealmResults<IMUser> conversationList = messageDao.getIMUser();
        if (conversationList.size() == 0) {
            CustomAlertDialog customAlertDialog = new CustomAlertDialog(mContext).builder();
            customAlertDialog.setIconWithTheme(ContextCompat.getDrawable(mContext, R.drawable.icon_reporticon), true);
            customAlertDialog.setIconSize(ScreenUtils.dip2px(mContext, 45), ScreenUtils.dip2px(mContext, 45));
            customAlertDialog.setMsg(R.string.first_message_tip);
            customAlertDialog.setNegativeButton(R.string.first_message_btn, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Storing any value makes getTipsShow return false from then on, because it
                    // only tests the key for null.
                    ACache.get(mContext).put("ACACHE_KEY_MESSAGE_TIPS_SHOW", "YES");
                }
            });
            customAlertDialog.show();
        }
        messageDao.closeRealm();
    }

    /**
     * The open-profile banner and the upgrade tip are never shown together: when isShowUpgradeTips
     * is true the banner stays hidden even if requested.
     */
    public void showProfileClose(boolean isShow) {
        if (isShow) {
            if (isShowUpgradeTips()) {
                lnlTipsContainer.setVisibility(View.GONE);
            } else {
                lnlTipsContainer.setVisibility(View.VISIBLE);
                // If the list was already at its bottom when the banner appears, the scroll to the
                // end is posted so it runs after the visibility change has been applied, keeping
                // the last message in view.
                if (isListViewReachBottomEdge(mChatListView)) {
                    App.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            mChatListView.setSelection(mChatListView.getCount());
                        }
                    });
                }
            }
        } else {
            lnlTipsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 判断滚动到底部
     *
     * @param listView
     * @return
     */
    public boolean isListViewReachBottomEdge(final ListView listView) {
        // The list counts as at the bottom only when the last item is visible and its bottom edge
        // fits inside the list. Example: count 20, last visible 19, first visible 12 gives child
        // index 7. With a list height of 800, a child bottom of 790 returns true and 820 returns
        // false.
        boolean result = false;
        if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
            final View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
            if (bottomChildView != null) {
                result = (listView.getHeight() >= bottomChildView.getBottom());
            }
        }
        return result;
    }

    /**
     * whether to show the upgrade tip: hidden once the conversation holds a chat, image or email message
     * received from the other user (gold) or sent by me (standard)
     *
     * @return
     */
    private boolean isShowUpgradeTips() {
        // Without an adapter or collection the method returns false, and an empty conversation
        // returns true. Otherwise the first matching message found ends the scan with false.
        // Example for a standard user: [incoming CHAT, outgoing WINK] gives true, and adding an
        // outgoing CHAT gives false.
        boolean showTips;
        if (mAdapter == null || mAdapter.getColl() == null) {
            return false;
        }
        if (mAdapter.getColl().size() == 0) {
            return true;
        }
        showTips = false;
        Realm realm = RealmHelper.getInstance();
        // copyFromRealm gives detached copies, so the loop reads plain objects. The Realm instance
        // obtained here is closed after the loop.
        List<Msg> msgs = realm.copyFromRealm(mAdapter.getColl());
        for (Msg item : msgs) {
            if (App.getUser_2().isGolden()) {
                if ((MsgType.TYPE.CHAT.toString().equals(item.getType()) || MsgType.TYPE.IMAGE.toString().equals(item.getType()) || MsgType.TYPE.EMAIL.toString().equals(item.getType())) && item.getFromMe() != 1) {
                    showTips = false;
                    break;
                } else {
                    showTips = true;
                }
            } else {
                if ((MsgType.TYPE.CHAT.toString().equals(item.getType()) || MsgType.TYPE.IMAGE.toString().equals(item.getType()) || MsgType.TYPE.EMAIL.toString().equals(item.getType())) && item.getFromMe() == 1) {
                    showTips = false;
                    break;
                } else {
                    showTips = true;
                }
            }
        }
        realm.close();
        return showTips;
    }

    /**
     * Error code "0" refreshes the wink, reply, block and share state from the server bean and
     * then redraws. Error code "125" switches the screen into delete-only mode. Any other code
     * changes nothing.
     */
    @Override
    public void updatedUI(String errorCode, UserInfoXMPPBean userInfoXMPPBean) {
        if ("0".equals(errorCode)) {
            // Example: isOpenProfile "1" with isWinked "0" allows a wink, while isWinked "1" or
            // isOpenProfile "0" does not.
            if ("1".equals(userInfoXMPPBean.getIsOpenProfile()) && "0".equals(userInfoXMPPBean.getIsWinked())) {
                canWink = true;
            } else {
                canWink = false;
            }

            // Gold users can always reply. Everyone else can reply only when the server reports
            // can_reply equal to 1.
            if (App.getUser_2().isGolden()) {
                mChatInput.RefreshReplySta(true);
            } else {
                mChatInput.RefreshReplySta(userInfoXMPPBean.getCan_reply() == 1);
            }

            if (userInfoXMPPBean.getBlock_by_me().equals("1")) {//一直在屏蔽状态
                subMenuBlockUser = ViewUtils.getString(R.string.label_unblock);
                showReminder(true);
                isBlock = true;
            } else {
                {//已经解除屏蔽了
                    isBlock = false;
                    subMenuBlockUser = ViewUtils.getString(R.string.label_block);
                    showProfileClose();
                    mChatInput.setVisibility(View.VISIBLE);
                    btnBrowse.setVisibility(View.GONE);
                }
            }
            // The block label keeps one slot: if the current label is found it is replaced in
            // place, otherwise it is inserted before the last entry. Example: with four entries it
            // goes in at index 3, and the former last entry stays last.
            int index = reportTypeList.indexOf(subMenuBlockUser);
            if (index == -1) reportTypeList.add(reportTypeList.size() - 1, subMenuBlockUser);
            else reportTypeList.set(index, subMenuBlockUser);

            // The share item appears only when my profile has an active private photo and this
            // user is not blocked by me. When that does not hold, isSharePhotos with isDeleteAll
            // removes both share labels.
            if (App.getUser_2().getComplete_profile_info() != null
                    && isHasActivePrivatePhoto(App.getUser_2().getComplete_profile_info().getPrivate_pictures()) && (!userInfoXMPPBean.getBlock_by_me().equals("1"))) {
                if (userInfoXMPPBean.getUser_can_access_my_private_ablum() == 1) {
                    int indexs = reportTypeList.indexOf(subMenuShareUser);
                    // The label reflects whether this user can already access my private album: 1
                    // offers Unshare, anything else offers Share. A new label always goes in at
                    // index 1.
                    if (indexs == -1) reportTypeList.add(1, ViewUtils.getString(R.string.unshare_private_photos));
                    else reportTypeList.set(indexs, ViewUtils.getString(R.string.unshare_private_photos));
                    subMenuShareUser = ViewUtils.getString(R.string.unshare_private_photos);
                } else {
                    int indexs = reportTypeList.indexOf(subMenuShareUser);
                    if (indexs == -1) reportTypeList.add(1, ViewUtils.getString(R.string.share_private_photos));
                    else reportTypeList.set(indexs, ViewUtils.getString(R.string.share_private_photos));
                    subMenuShareUser = ViewUtils.getString(R.string.share_private_photos);
                }
            } else
                isSharePhotos(false, false, true);
            try {
                // The values are copied into the existing bean so the adapter's reference stays
                // current. If the copy fails, the exception is only printed and the old values
                // remain.
                BeanPropertiesUtil.copyProperties(userInfoXMPPBean, mUserInfoXMPPBean);
            } catch (Exception e) {
                e.printStackTrace();
            }

            notifyDataSetChanged();

        } else if ("125".equals(errorCode)) {
            // This switches to delete-only mode: the removal notice is shown, input and browse are
            // hidden, and the menu is rebuilt so onPrepareOptionsMenu shows the delete item.
            isShowDelete = true;
            mTopReminder.show(getString(R.string.message_self_remove_member));
            mChatInput.setVisibility(View.GONE);
            btnBrowse.setVisibility(View.GONE);
            invalidateOptionsMenu();
        }
    }

    /**
     * Chooses the banner from the lock preferences. Hidden-to-all always shows it. Favorites-only
     * shows it just when the profile bean is loaded and this user is not a favorite, and otherwise
     * leaves it unchanged. Neither setting hides it.
     */
    private void showProfileClose() {
        boolean hideToAll = LockSharedpreferences.getHideToAll(mContext);
        //如果对所有人隐藏
        if (hideToAll) {
            showProfileClose(hideToAll);
        } else {
            boolean favoriteOnly = LockSharedpreferences.getShowtofavoriteonly(mContext);
            if (favoriteOnly) {
                if (mUserProfileItemBean != null) {
                    if (!mUserProfileItemBean.isFavorited()) {
                        showProfileClose(true);
                    }
                }
            } else showProfileClose(false);
        }
    }

    /**
     * Opens the report flow with the reportOption labels and this user's id. On success it shows
     * an acknowledgement dialog whose OK handler does nothing further.
     */
    private void openReport() {
        String[] reportArray = ViewUtils.getStringArray(R.array.reportOption);
        ReportUtil.openReport(mActivity, reportArray, mUserProfileItemBean.getUsr_id(), null, new OnReportListener() {
            @Override
            public void onReportSuccess() {
                CustomAlertDialog customAlertDialog = new CustomAlertDialog(mActivity).builder().setTitle(ViewUtils.getString(com.norrovel.dating.lib.R.string.Reported_common_words)).setNegativeButton(com.norrovel.dating.lib.R.string.label_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                customAlertDialog.show();
            }
        });
    }

    /**
     * if blocked, show top notice
     *
     * @param isShow
     */
    private void showReminder(boolean isShow) {
        // Blocking fills the reminder with the blocked-member text formatted with the username,
        // hides the keyboard, input, icon and banner. Unblocking hides the reminder, shows the
        // input, re-evaluates the banner and hides browse.
        if (isShow) {
            String blockStr = String.format(getString(R.string.message_blocked_member), chatUser.getUsername());
            SpannableString spanStr = new SpannableString(blockStr);
            topReminderContent.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(spanStr)) {
                topReminderTv.setText(spanStr);
                ScreenUtils.hideSoftKeyboardIfShow(this);
                topReminderTv.setHighlightColor(Color.TRANSPARENT);
                // LinkMovementMethod lets clickable spans in the text respond to taps, and the
                // transparent highlight removes the tint shown while pressing them.
                topReminderTv.setMovementMethod(LinkMovementMethod.getInstance());
                mChatInput.setVisibility(View.GONE);
            }
            topReminderIcon.setVisibility(View.GONE);
            showProfileClose(false);
        } else {
            topReminderContent.setVisibility(View.GONE);
            mChatInput.setVisibility(View.VISIBLE);
            showProfileClose();
            mChatInput.setVisibility(View.VISIBLE);
            btnBrowse.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the share item in reportTypeList and the access flag on mUserProfileItemBean in step.
     * Nothing happens once the activity is finishing.
     */
    @Override
    public void isSharePhotos(boolean isShare, boolean showToast, boolean isDeleteAll) {
        if (!isFinishing()) {
            // isDeleteAll removes both labels regardless of the other flags. Otherwise the current
            // share label is replaced in place or inserted at index 1, and the flag is set to 0 or
            // 1. A toast is shown only when showToast is true.
            if (isDeleteAll) {
                reportTypeList.remove(ViewUtils.getString(R.string.share_private_photos));
                reportTypeList.remove(ViewUtils.getString(R.string.unshare_private_photos));
            } else {
                if (!isShare) {
                    if (showToast)
                        ToastUtils.textToastOnce(this, R.string.toast_stopped_sharing_private_photos);
                    int index = reportTypeList.indexOf(subMenuShareUser);
                    if (index == -1) reportTypeList.add(1, ViewUtils.getString(R.string.share_private_photos));
                    else reportTypeList.set(index, ViewUtils.getString(R.string.share_private_photos));
                    subMenuShareUser = ViewUtils.getString(R.string.share_private_photos);
                    mUserProfileItemBean.setUser_can_access_my_private_ablum(0);
                } else {
                    if (showToast)
                        ToastUtils.textToastOnce(this, R.string.toast_shared_private_photos_successfully);
                    int index = reportTypeList.indexOf(subMenuShareUser);
                    if (index == -1) reportTypeList.add(1, ViewUtils.getString(R.string.unshare_private_photos));
                    else reportTypeList.set(index, ViewUtils.getString(R.string.unshare_private_photos));
                    subMenuShareUser = ViewUtils.getString(R.string.unshare_private_photos);
                    mUserProfileItemBean.setUser_can_access_my_private_ablum(1);
                }
            }
        }
    }

    /**
     * Builds the action sheet. The label list is created only while it is null or empty. Each
     * array entry containing "_" keeps its second underscore segment, so "a_View" becomes "View".
     * Entries without "_" are kept whole.
     */
    private void initActionSheet() {
        String[] reportTypeArray = ViewUtils.getStringArray(R.array.messageTypeOption);
        if (reportTypeList == null || reportTypeList.size() == 0) {
            reportTypeList = new ArrayList<>();
            for (int i = 0; i < reportTypeArray.length; i++) {
                if (reportTypeArray[i].contains("_"))
                    reportTypeList.add(reportTypeArray[i].split("_")[1]);
                else reportTypeList.add(reportTypeArray[i]);
            }
        }

        // The delete label is the second segment of message_menu_deletemessages. It is added once,
        // before the last entry, and only when the adapter has messages.
        String deleteMessageItem = getString(R.string.message_menu_deletemessages).split("_")[1];
        if (mAdapter.getCount() > 0 && !reportTypeList.contains(deleteMessageItem))
            reportTypeList.add(reportTypeList.size() - 1, deleteMessageItem);

        // A new dialog is created on every call from the current list, so it reflects labels
        // inserted or swapped since the last opening.
        actionSheetDialog = new ActionSheetDialog(mContext).setCancelableOnTouchMenuOutside(true).setCancelButtonTitle(getString(R.string.label_cancel)).setNeedTitle(false).addItems(reportTypeList.toArray(new String[0])).setItemClickListener(new ActionSheetDialog.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                // Actions are matched by label text because block and share edits insert items and
                // shift positions. Each menu resource is split the same way as in the list, so the
                // texts compare equal.
                String sortType = reportTypeList.get(itemPosition);
                if (sortType.equals(mResources.getString(R.string.message_menu_viewprofile).split("_")[1])) {
                    ScreenUtils.hideSoftKeyboardIfShow(ChatActivity.this);
                    setRefreshing(false);
                    UserProfileItemBean userProfileItemBean = new UserProfileItemBean();
                    userProfileItemBean.setUsr_id(chatUser.getUserid() + "");
                    userProfileItemBean.setUsername(chatUser.getUsername());
                    try {
                        // Gender is parsed only when it is non-empty and all digits, and becomes 0
                        // otherwise: "2" gives "2", "M" gives "0". Any parse exception is ignored
                        // and leaves gender unset.
                        userProfileItemBean.setGender((chatUser.getGender() == null || "".equals(chatUser.getGender()) || !TextUtils.isDigitsOnly(chatUser.getGender()) ? 0 : Integer.parseInt(chatUser.getGender())) + "");
                    } catch (Exception ignored) {
                    }
                    userProfileItemBean.setCity(chatUser.getCity());
                    userProfileItemBean.setOnline(chatUser.getOnline());
                    userProfileItemBean.setIsGuest(chatUser.getIsGuest());
                    userProfileItemBean.setState(chatUser.getState());
                    userProfileItemBean.setCountry(chatUser.getCountry());
                    userProfileItemBean.setBlocked("1".equals(chatUser.getBlock_by_me()));
                    IntentUtils.toUserProfile(mContext, userProfileItemBean);
                } else if (sortType.equals(mResources.getString(R.string.message_menu_deletemessages).split("_")[1])) {
                    // The conversation is deleted only after confirmation, and finish() then runs
                    // clearTask as well.
                    new CustomAlertDialog(ChatActivity.this).builder().setMsg(R.string.Message_Confirm_Deletion).setPositiveButton(R.string.btn_delete, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deleteConversion();
                            finish();
                        }
                    }).setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                } else if (sortType.equals(mResources.getString(R.string.message_menu_report).split("_")[1])) {
                    openReport();
                } else if (sortType.equals(mResources.getString(R.string.message_menu_blockuser).split("_")[1])) {
                    blockUser(true);
                } else if (sortType.equals(mResources.getString(R.string.label_unblock))) {
                    blockUser(true);
                } else if (sortType.equals(mResources.getString(R.string.unshare_private_photos))) {
                    // When my profile is hidden to all, sharing first asks me to open the profile.
                    // For Share, the runnable performs the share once that dialog completes. For
                    // Unshare, nothing follows.
                    if (LockSharedpreferences.getHideToAll(mActivity)) {
                        showOpenProfile(getString(R.string.open_profile_to_use_feature), null);
                    } else sharePhotos(false);
                } else if (sortType.equals(mResources.getString(R.string.share_private_photos))) {
                    if (LockSharedpreferences.getHideToAll(mActivity)) {
                        showOpenProfile(getString(R.string.open_profile_to_use_feature), new Runnable() {

                            @Override
                            public void run() {
                                sharePhotos(true);
                            }
                        });
                    } else sharePhotos(true);
                }
            }
        });
    }

    private void setRefreshing(Boolean refreshing) {
        if (refreshing) {
            mSwipeRefreshLayout.setRefreshing(true);
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Switches the block label to Unblock and marks the profile bean as blocked. It is skipped
     * once the activity is finishing.
     */
    @Override
    public void onUserBlocked(boolean isSuccess) {
        if (!isFinishing()) {
            // A block label that is not in the list yet is added before the last item.
            int index = reportTypeList.indexOf(subMenuBlockUser);
            subMenuBlockUser = ViewUtils.getString(R.string.label_unblock);
            if (index == -1) reportTypeList.add(reportTypeList.size() - 1, subMenuBlockUser);
            else reportTypeList.set(index, subMenuBlockUser);
            mUserProfileItemBean.setBlocked(true);
        }
    }

    //refresh the list and the upgrade tip
    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
        showOrHideUpgradeTips();
    }

    //show or hide the upgrade tip
    private void showOrHideUpgradeTips() {
        // Service accounts are matched by lowercase username and get fixed texts, and "support"
        // never shows a tip. Other chats show the tip only when isShowUpgradeTips is true. If
        // mUserProfileItemBean is still null, the tip is left as it was.
        if ("livesupport".equals(chatUser.getUsername().toLowerCase())) {
            tvUpgrade.setText(getResources().getString(R.string.chat_upgrade_tip_for_livesupport));
            tvUpgrade.setVisibility(View.VISIBLE);
        } else if ("mmcounselor".equals(chatUser.getUsername().toLowerCase()) || "stdcounselor".equals(chatUser.getUsername().toLowerCase()) || "datingadvisor".equals(chatUser.getUsername().toLowerCase())) {
            tvUpgrade.setText(getResources().getString(R.string.chat_upgrade_tip_for_mmcounselor));
            tvUpgrade.setVisibility(View.VISIBLE);
        } else if ("support".equals(chatUser.getUsername().toLowerCase())) {
            tvUpgrade.setVisibility(View.GONE);
        } else if (isShowUpgradeTips()) {
            // A blocked user hides the tip. For gold users the tip appears only when the list has
            // at least one item, and it is not clickable.
            if (mUserProfileItemBean != null) {
                if (mUserProfileItemBean.isBlocked()) {
                    tvUpgrade.setVisibility(View.GONE);
                } else if (App.getUser_2().isGolden()) {
                    if (mAdapter.getCount() <= 0) {
                        tvUpgrade.setVisibility(View.GONE);
                        tvUpgrade.setClickable(false);
                    } else {
                        tvUpgrade.setVisibility(View.VISIBLE);
                        tvUpgrade.setText(String.format(ViewUtils.getString(R.string.chat_upgrade_tip_for_gold), chatUser.getUsername()));
                        tvUpgrade.setClickable(false);
                    }
                } else {
                    // A standard user who can reply sees the can-reply text with the username.
                    // Otherwise the upgrade text appears, and only that exact text makes onClick
                    // open the Upgrade page.
                    if (isCanReply(chatUser)) {
                        tvUpgrade.setVisibility(View.VISIBLE);
                        tvUpgrade.setText(String.format(ViewUtils.getString(R.string.msg_standard_can_reply), chatUser.getUsername()));
                    } else {
                        tvUpgrade.setVisibility(View.VISIBLE);
                        tvUpgrade.setText(ViewUtils.getString(R.string.tips_chat_upgrade));
                    }
                }
            }
        } else {
            tvUpgrade.setVisibility(View.GONE);
        }
    }

    private void showOpenProfile(String content, @Nullable Runnable runnable) {
        CustomAlertDialogUtil.getOpenProfileDialog(mContext, runnable).setMsg(content).show();
    }

    /**
     * 共享或者不共享私密照
     *
     * @param share
     */
    private void sharePhotos(boolean share) {
        // The share request is sent only when mIsLoadNon is true. Otherwise a loading-failed toast
        // is shown and nothing is sent.
        if (mIsLoadNon) {
            if (!share) {
                unSharePrivatePhoto(mUserProfileItemBean.getUsr_id(), false);
            } else {
                sharePrivatePhoto(mUserProfileItemBean.getUsr_id());
            }
        } else {
            ToastUtils.textToast(R.string.Oops_Loading_failed);
        }
    }

    //进入app的时候,检测是否需要生成消息通知
    @Override
    protected void onStart() {
        super.onStart();
        // Notification handling runs first, then App.needShowMessageNotification is cleared while
        // this chat is started.
        managerNotification();
        App.needShowMessageNotification = false;
        //倒序,自动滚动到最后一条消息
        mChatListView.setSelection(mChatListView.getCount());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This restores the flag that sendImage and sendPhoto cleared before opening the gallery
        // or camera.
        LifeCycleHander.allowShowLockPage = true;
        //判断是否需要隐藏键盘
        if (getUser_2().isGolden() || isCanReply(chatUser) || "LiveSupport".equals(chatUser.getUsername())) {
            // This applies only to users who can type here: gold, able to reply, or LiveSupport.
            // If the profile is blocked and the keyboard should show, the input gets focus and the
            // method returns early, which also skips getAllMatch.
            if (mUserProfileItemBean != null && isShowKeyboard && mUserProfileItemBean.isBlocked()) {
                mChatInput.requestedFocus();
                return;
            }
            if (!isShowKeyboard || "1".equals(chatUser.getBlock_by_me())) {
                ScreenUtils.hideSoftKeyboardIfShow(this);
            }
        }
        // Every other path ends by asking MessageDao for all matches of this chat's IM user id.
        MessageDao messageDao = new MessageDao();
        messageDao.getAllMatch(chatUser.getImUserID());
    }

    /**
     * Browse switches the main menu to MATCH and closes this chat. Open profile disables its
     * button until onOpenProfile reports a failure. The upgrade text opens Upgrade only for a
     * standard user showing the exact tips_chat_upgrade text, and logs the analytics event first.
     */
    @Override
    @OnClickEvent(ids = {"btnFeedback", "btnBrowse", "btnOpenProfile", "tvUpgrade"})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnFeedback) {
            openPage("Feedback");
        } else if (id == R.id.btnBrowse) {
            EventUtils.post(new MainMenuItemClickEvent(MainMenuItemEnum.MATCH));
            finish();
        } else if (id == R.id.btnOpenProfile) {
            openProfile();
            btnOpenProfile.setEnabled(false);
        } else if (id == R.id.tvUpgrade) {
            if (App.getUser_2().isGolden()) {
                tvUpgrade.setVisibility(View.GONE);
            } else if (ViewUtils.getString(R.string.tips_chat_upgrade).equals(tvUpgrade.getText().toString())) {
                //打点
                AnalyticsHelper.logEvent("EVENT_UPGRADE_MESSAGE_SEND");
                openPage("Upgrade");
            }
        }
    }

    /**
     * Success hides the open-profile banner. Failure re-enables the button and shows a
     * network-unavailable popup under the toolbar.
     */
    @Override
    public void onOpenProfile(boolean isSuccess) {
        if (isSuccess) hidTips();
        else {
            btnOpenProfile.setEnabled(true);
            SnackTopPopup popup = new SnackTopPopup(this, getString(R.string.network_unavailable));
            popup.showAsDropDown(mToolbar);
        }
    }

    /**
     * hid tips for open profile
     */
    private void hidTips() {
        // The banner slides out and is hidden, then the upgrade tip is re-evaluated, since the two
        // are never shown together.
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_top);
        lnlTipsContainer.setAnimation(animation);
        lnlTipsContainer.setVisibility(View.GONE);
        showOrHideUpgradeTips();
    }


    @Override
    public void sendImage() {
        Intent it = new Intent(Intent.ACTION_GET_CONTENT);
        //use image type
        it.setType("image/*");
        // Clearing the flag keeps the lock page from appearing when the picker returns. onResume
        // sets it back.
        LifeCycleHander.allowShowLockPage = false;
        startActivityForResult(it, IMAGE_STORE);
    }

    /**
     * The camera's file is kept with the state, so a photo taken while the process was killed is
     * still found when the page comes back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (fileUri != null) {
            outState.putParcelable("captureUri", fileUri);
        }
    }

    /**
     * A restored value is used only while fileUri is null, so a value already set in this instance
     * is not overwritten.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (fileUri == null) {
            fileUri = savedInstanceState.getParcelable("captureUri");
        }
    }

    /**
     * The capture starts only when some app can handle ACTION_IMAGE_CAPTURE. The photo is written
     * to the URI in EXTRA_OUTPUT, and onActivityResult reads its path from fileUri.
     */
    @Override
    public void sendPhoto() {
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (it.resolveActivity(getPackageManager()) != null) {
            File tempFile = FileUtil.getTempFile(FileUtil.FileType.IMG);
            if (tempFile != null)
                fileUri = Uri.fromFile(tempFile);
            // set the image file name
            it.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            // 开始启动Intent
            LifeCycleHander.allowShowLockPage = false;
            startActivityForResult(it, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * Whitespace-only input is dropped. "   " becomes empty after removing spaces, and "\n\n"
     * becomes empty after removing newlines, so both return here. Mixed " \n" passes both checks
     * and is sent.
     */
    @Override
    public void sendMsg() {
        String messageStr = mChatInput.getText().toString();
        //移除隐藏的空格和隐藏的换行符，判断是否输入为空
        if (TextUtils.isEmpty(messageStr) || "".equals(messageStr.replace(" ", "")) || "".equals(messageStr.replace("\n", ""))) {
            return;
        }
        // This marks that the next list refresh should jump to the newest message.
        isBottom = true;
        sendMsg(this, mChatInput.getText().toString(), MsgType.TYPE.CHAT);
    }

    @Override
    public void sending() {

    }

    @Override
    public boolean checkNetwork() {
        return checkIMConnection(this);
    }

    /**
     * Starts a pull for older history. isPull and oldSize are set here for setListViewPosition.
     * Until the first history event sets isInitMessageHistory, no sync is sent and the spinner
     * stays on; onEventUI later completes the request.
     */
    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        mChatListView.setEnabled(false);
        isPull = true;
        // The count before loading is what lets setListViewPosition keep the view on the messages
        // the user was reading.
        oldSize = mAdapter.getCount();
        if (isInitMessageHistory) {
            syncMessage(chatUser, minDate, mAdapter.getShowSize(), pageSize);
        }
    }

    /**
     * The message is marked read only while isUnread is false.
     */
    @Override
    public void onMsgChanged(Msg msg) {
        if (!isUnread) {
            setMessageReaded(msg);
        }
    }

    //图片回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Clearing isShowKeyboard makes onResume hide the soft keyboard after returning from the
        // picker, camera or preview.
        isShowKeyboard = false;
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            // 拍照结果
            if (resultCode == RESULT_OK) {
                // The camera result has no data of its own. The photo is read from the fileUri set
                // in sendPhoto or restored from saved state.
                if (fileUri != null) {
                    viewFullImage(fileUri.getPath());
                }
            }
        } else if (requestCode == IMAGE_STORE) {
            // 选择图片结果
            if (resultCode == RESULT_OK) {
                //版本兼容
                if (data != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)//API 19
                    viewFullImage(FileUtil.getFilePath(this, data.getData()));
            }
        } else if (requestCode == IMAGE_PREVIEW) {
            if (resultCode == RESULT_OK) {
                // The preview returns the chosen path. The file must exist, be non-empty and be at
                // most 10 MB, which is 10,485,760 bytes: a file of 10,485,761 bytes gets the
                // too-large toast.
                String path = data.getStringExtra("path");
                File file = new File(path);
                if (!file.exists() || file.length() <= 0) {
                    ToastUtils.textToast(R.string.chat_file_not_exist);
                } else if (file.length() > 1024 * 1024 * 10) {
                    ToastUtils.textToast(R.string.chat_file_too_large);
                } else {
                    sendMsg(this, path, MsgType.TYPE.IMAGE);
                }
            }
        }
    }

    /**
     * 浏览大图
     */
    private void viewFullImage(String path) {
        // A null path, for example one FileUtil could not resolve, opens nothing.
        if (path != null) {
            Intent intent = new Intent(this, ImagePreviewActivity.class);
            intent.putExtra("path", path);
            startActivityForResult(intent, IMAGE_PREVIEW);
        }
    }


    /**
     * Events for other chats are ignored. A new message raises the show size by one so it is
     * displayed. A history event updates minDate, the show size and the pull gesture, then
     * repositions the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUI(IMChatUIEvent event) {
        if (!chatUser.getUserid().equals(event.chatUserID)) {
            return;
        }
        if (event.isNewMessage) {
            //UI的时候必须加载新的一条数据
            mAdapter.setShowSize(mAdapter.getCount() + 1);
            setListViewPosition();
        } else {
            if (!isInitMessageHistory) {
                isInitMessageHistory = true;
            }
            // The event is applied directly unless three things all hold: a pull is already
            // spinning, no cursor is stored yet, and the event brings a date. Example: the user
            // pulls before the first history arrives, so onRefresh sends nothing. When the event
            // then brings date D, it is stored and onRefresh runs again, now syncing from D.
            if (minDate != null || !mSwipeRefreshLayout.isRefreshing() || event.minDate == null) {
                minDate = event.minDate;
                mAdapter.setShowSize(event.showSize);
                // The event can turn off the pull gesture, and a later event can turn it back on.
                if (event.isNoNeedRefresh) {
                    mSwipeRefreshLayout.setEnabled(false);
                } else {
                    mSwipeRefreshLayout.setEnabled(true);
                }
                mChatListView.setEnabled(true);
                mSwipeRefreshLayout.setRefreshing(false);
                setListViewPosition();
            } else {
                minDate = event.minDate;
                setListViewPosition();
                onRefresh();
            }
        }
        showOrHideUpgradeTips();
    }

    /**
     * 设置listview的位置
     */
    private void setListViewPosition() {
        // After a pull, the adapter is set again and the list lands where the old messages begin.
        // Example: oldSize 16 and a new count of 32 give 16, then 15, which is the last of the
        // newly loaded older messages. Without a pull, the list jumps to the end.
        if (isPull) {//下拉才更新的listview
            isPull = false;
            mAdapter.notifyDataSetChanged();
            mChatListView.setAdapter(mAdapter);
            mChatListView.clearFocus();
            mChatListView.requestFocusFromTouch();
            int position = mAdapter.getCount() - oldSize;
            if (position > 0)
                position = position - 1;
            mChatListView.setSelection(position);
        } else {
            mAdapter.notifyDataSetChanged();
            // After a send, the adapter is set again before jumping to the end. isBottom is
            // cleared so later updates behave normally.
            if (isBottom) { //after sending, scroll to the last message
                isBottom = false;
                mChatListView.setAdapter(mAdapter);
                mChatListView.setSelection(mChatListView.getCount());
            } else {
                mChatListView.setSelection(mChatListView.getCount());
            }
        }
    }

    /**
     * A sent message clears both the input and the stored draft for this user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendMessageEventThread(SendMessageEvent sendMessageEvent) {
        mChatInput.setText("");

        ScreenUtils.MessageDraftUtils.store(mContext, chatUser.getUserid() + "", "");
    }

    /**
     * Applies a block change for this chat. It updates chatUser, the reminder, the block label and
     * the blocked flags on both beans, then decides whether the share item stays and updates the
     * stored block state.
     */
    @Subscribe
    public void onEventUserBlockThread(UserBlockEvent userBlockEvent) {
        if (userBlockEvent != null && (chatUser.getUserid() + "").equals(userBlockEvent.userId)) {
            chatUser.setBlock_by_me(userBlockEvent.blockState);
            if ("1".equals(userBlockEvent.blockState)) {
                showReminder(true);
                isBlock = true;
                // The label is looked up by the previous label, or by a default when none has been
                // recorded, and then swapped in place or inserted before the last entry.
                String blockLabel = subMenuBlockUser != null ? subMenuBlockUser : getResources().getString(R.string.label_block);
                int index = reportTypeList.indexOf(blockLabel);
                subMenuBlockUser = getResources().getString(R.string.label_unblock);
                if (index == -1) reportTypeList.add(reportTypeList.size() - 1, subMenuBlockUser);
                else reportTypeList.set(index, subMenuBlockUser);
                mUserProfileItemBean.setBlocked(true);
                mUserInfoXMPPBean.setBlock_by_me("1");
            } else {
                showReminder(false);
                isBlock = false;

                String blockLabel = subMenuBlockUser != null ? subMenuBlockUser : getResources().getString(R.string.label_unblock);
                // The action sheet list holds the part after the first underscore, so an
                // underscored label is reduced to that part before the lookup.
                int index = reportTypeList.indexOf(blockLabel.contains("_") ? blockLabel.split("_")[1] : blockLabel);
                subMenuBlockUser = getResources().getString(R.string.label_block);
                if (index == -1) reportTypeList.add(reportTypeList.size() - 1, subMenuBlockUser);
                else reportTypeList.set(index, subMenuBlockUser);
                mUserProfileItemBean.setBlocked(false);
                mUserInfoXMPPBean.setBlock_by_me("0");
            }
            if (mUserInfoXMPPBean != null && App.getUser_2().getComplete_profile_info() != null
                    && isHasActivePrivatePhoto(App.getUser_2().getComplete_profile_info().getPrivate_pictures()) && "1".equals(mUserInfoXMPPBean.getIsOpenProfile()) && (!mUserInfoXMPPBean.getBlock_by_me().equals("1"))) {
                isSharePhotos(false, false, false);
            } else {
                isSharePhotos(false, false, true);
            }
            showOrHideUpgradeTips();
            // The stored messages' block state is updated only when isIMUserNull is false.
            if (!isIMUserNull) updateMsgBlockState(userBlockEvent.blockState);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReportSendPhotoEvent(ReportSendPhotoEvent mReportSendPhotoEvent) {
    }

    /**
     * If winks were already used up and the event is for this chat, the show size grows by one so
     * the new message is displayed. canWink then becomes false exactly when winkState is 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEventWink(UserWinkEvent mUserWinkEvent) {
        if (!canWink && (chatUser.getUserid() + "").equals(mUserWinkEvent.userId)) {
            mAdapter.setShowSize(mAdapter.getShowSize() + 1);
        }
        // winkState is also stored on the shared bean as a string, so the adapter sees it.
        canWink = mUserWinkEvent.winkState == 1 ? false : true;
        if (mUserInfoXMPPBean != null) mUserInfoXMPPBean.setIsWinked(mUserWinkEvent.winkState + "");
        notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenProfileEvent(OpenProfileEvent mOpenProfileEvent) {
        showProfileClose();
    }

    /**
     * A share value of 1 means shared and anything else means not shared. The toast is always
     * shown, and the event's block flag decides whether both labels are removed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefuseApproveEvent(RefuseApproveEvent mRefuseApproveEvent) {
        if (mRefuseApproveEvent.isSharePhotos == 1) {
            isSharePhotos(true, true, mRefuseApproveEvent.isBlock());
        } else {
            isSharePhotos(false, true, mRefuseApproveEvent.isBlock());
        }
    }

    /**
     * Only an event with isGold set re-evaluates the tip.
     */
    @Subscribe
    public void onUserGoldServiceEvent(UserGoldServiceEvent event) {
        if (event.isGold) showOrHideUpgradeTips();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Saves the draft first so it survives either exit.
     */
    private void back() {
        storeDraft();
        // Only an openFrom of exactly "notification" goes back through Main, opening its MESSAGE
        // item and ignoring profile hiding. Any other value just finishes.
        if (!TextUtils.isEmpty(openFrom) && openFrom.equals("notification")) {
            Bundle b = new Bundle();
            b.putSerializable("extra_taeget_menu_item", MainMenuItemEnum.MESSAGE);
            b.putBoolean("is_ignore_profile_hidden", true);
            openPage("Main", b);
            finish();
        } else {
            finish();
        }
    }

    //存草稿
    private void storeDraft() {
        // An empty input stores "", which replaces any earlier draft for this user.
        String draft = mChatInput.getText().toString();
        if (!TextUtils.isEmpty(draft)) {
            ScreenUtils.MessageDraftUtils.store(mContext, chatUser.getUserid() + "", draft);
        } else {
            ScreenUtils.MessageDraftUtils.store(mContext, chatUser.getUserid() + "", "");
        }
    }

    /**
     * Every exit runs clearTask before closing, including back, delete and browse.
     */
    @Override
    public void finish() {
        clearTask();
        super.finish();
    }

    /**
     * Detaches the input's text watchers and clears the IM thread's current user id, unregisters
     * from the EventBus, closes the database, and queues a task that clears this chat's unread
     * count.
     */
    @Override
    protected void onDestroy() {
        if (mChatInput != null) {
            mChatInput.clearTextChangedListener();
        }
        ((IMCommonTaskThread) IMManager.getInstance().getCommonThread()).mIMUserID = null;
        // 注销event
        EventBus.getDefault().unregister(this);
        // The database is closed after the unregister, so any event delivered before it is removed
        // still finds an open database.
        closeDb();
        new IMClearUnreadTask(chatUser).enqueue();
        super.onDestroy();
    }

}
