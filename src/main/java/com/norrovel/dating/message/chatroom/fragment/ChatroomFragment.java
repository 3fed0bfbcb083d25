/*
 * Shows a shared XMPP multi-user chat room with Smack: it joins the room, loads its history, and
 * turns each incoming room message into a RoomMsg row tagged with the sender's profile. Joining
 * and history loading run on AsyncTask background threads, and their results come back on the UI
 * thread. Room messages arrive on Smack's thread through processMessage(Message). The sender's
 * profile is looked up in a cache or fetched over REST, checked against the sender's nickname, and
 * then posted to the UI thread. The room object lives in one static field that getOnlineUser also
 * reads; close() clears it. IM login events from EventBus either leave and rejoin the room or
 * update a top banner.
 */
package com.norrovel.dating.message.chatroom.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;

import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.bean.profile.UsersProfileItemBean;
import com.norrovel.dating.lib.constant.im.IMType;
import com.norrovel.dating.lib.constant.im.MsgType;
import com.norrovel.dating.lib.event.IMLoginStateEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.service.StartServiceType;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.TimeUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.Utils;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.norrovel.dating.lib.widget.TopReminder;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.chatroom.activity.ChatOptionsActivity;
import com.norrovel.dating.message.chatroom.adapter.ChatAdapter;
import com.norrovel.dating.message.im.IMManager;
import com.norrovel.dating.message.im.IMUtils;
import com.norrovel.dating.message.im.extension.ProfileIdExtension;
import com.norrovel.dating.message.im.extension.SenderIDExtension;
import com.norrovel.dating.message.im.extension.TimestampExtension;
import com.norrovel.dating.message.model.IMUserBean;
import com.norrovel.dating.message.model.RoomMsg;
import com.norrovel.dating.message.util.DateFormatUtils;
import com.norrovel.dating.message.widget.ChatListView;
import com.norrovel.dating.message.widget.MessageRelativeLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.MultiUserChat;

import retrofit2.Call;

/**
 * Serves both as the pull-to-refresh listener, which loads history again from timePoint, and as
 * the Smack listener that receives every message posted in the room.
 */
public class ChatroomFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, MessageListener {
    /**
     * Null means no room is held. joinChatRoom and onEventLoginIM assign it on background and main
     * threads, and close() resets it. Because it is static, a new fragment instance can find a
     * room already set and skip joining.
     */
    private static volatile MultiUserChat multiUserChat;

    /**
     * Receives the result of getOnlineUser: either the profiles of the listed users or the REST
     * error bean.
     */
    public interface OnLineUserCallBack {
        void onLineUsers(List<UserProfileItemBean> userBeens);

        void onFailure(BaseBean errorBean);
    }

    /**
     * Collects the nicknames of room occupants whose presence status is not "invisible" and always
     * adds the current user. It then fetches all of their profiles in one REST call. For occupants
     * "room@svc/alice" and "room@svc/bob" and current user "Carol", the request string is
     * "alice,bob,Carol". When no room is held or it is not joined, the callback gets an empty list
     * right away, without a request.
     */
    public static void getOnlineUser(final OnLineUserCallBack callBack){
        final List<UserProfileItemBean> userList = new ArrayList<>();
        if (null != multiUserChat && multiUserChat.isJoined()) {
            List<String> jids = new ArrayList<>();
            for (String s : multiUserChat.getOccupants()) {
                Presence p = multiUserChat.getOccupantPresence(s);
                String status = p.getStatus();
                // A null status counts as visible, because the comparison is made from the literal
                // side.
                if (!"invisible".equals(status)) {
                    jids.add(s);
                } else {
                    Log.e("offline user", status);
                }
            }
            boolean isContainMe = false;
            String usersStr = "";
            for (String j : jids) {
                // Occupant entries are room JIDs, and the nickname is the text after the last '/'.
                // An entry without '/' adds nothing to the request.
                int i = j.lastIndexOf("/");
                if (i != -1) {
                    String tempUserName = j.substring(i + 1, j.length());
                    if (TextUtils.isEmpty(usersStr)){
                        usersStr += tempUserName;
                    } else {
                        usersStr += "," + tempUserName;
                    }
                    // The match ignores case, so occupant "ALICE" keeps current user "alice" from
                    // being added a second time.
                    if (App.getUser_2().getUsername().equalsIgnoreCase(tempUserName)) {
                        isContainMe = true;
                    }
                }
            }
            if (!isContainMe){
                if (TextUtils.isEmpty(usersStr)){
                    usersStr += App.getUser_2().getUsername();
                } else {
                    usersStr += "," + App.getUser_2().getUsername();
                }
            }
            Call<UsersProfileItemBean> call = RestClient.getUsersProfileByUserName(usersStr);
            call.enqueue(new CustomCallBack<UsersProfileItemBean>() {
                @Override
                public void onSuccess(Call<UsersProfileItemBean> call, UsersProfileItemBean response) {
                    // A null or empty data list still reaches onLineUsers, as an empty list.
                    if (null != response.getData() && response.getData().size() > 0){
                        userList.addAll(response.getData());
                    }
                    if(null != callBack){
                        callBack.onLineUsers(userList);
                    }
                }

                @Override
                public void onError(BaseBean errorBean) {
                    if(null != callBack){
                        callBack.onFailure(errorBean);
                    }
                }
            });
        }else {
            if(null != callBack){
                callBack.onLineUsers(userList);
            }
        }
    }

    /**
     * Backing list handed to ChatAdapter when the view is built; the adapter's add and history
     * methods work on the messages shown.
     */
    private List<RoomMsg> mListMessageBean = new ArrayList<>();
    private ChatAdapter mAdapter;
    private ChatListView mListView;
    private MessageRelativeLayout mMessageRelativeLayout;
    private ProgressCombineView mProgressCombineView;
    private EditText etMessage;
    private Button btnSend;
    /**
     * Time point passed to each HistoryAsyncTask. It is null for the first load, and after every
     * non-empty batch it becomes the time of that batch's last element.
     */
    private Date timePoint = null;
    /**
     * Only the first non-empty history batch replaces the adapter's history. Later batches only
     * move timePoint.
     */
    private boolean isFirstGetHistory = true;
    protected boolean isHidden = false;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden = hidden;
        ScreenUtils.hideSoftKeyboardIfShow(getActivity());
        if (!hidden) {
            setToolBar();
            setInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            setInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    /**
     * Casts the host activity to ToolbarActivity, so it may only run while attached to one.
     */
    public void setToolBar() {
        ((ToolbarActivity) getActivity()).getToolBar().setTitle(R.string.label_chatroom);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so login events can arrive before
        // viewCreated has set the banner and the views.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_chatroom, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuItem = menu.findItem(R.id.action_chatroom_setting);
        View view = MenuItemCompat.getActionView(menuItem);
        ((ViewGroup) view).getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != multiUserChat) {
                    ActivityUtils.getInstance().switchActivity(mContext, ChatOptionsActivity.class);
                }
            }
        });
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chatroom, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        setToolBar();
        mTopReminder = (TopReminder) bindViewById(R.id.mTopReminder);
        mProgressCombineView = (ProgressCombineView) bindViewById(R.id.mProgressCombineView);
        mMessageRelativeLayout = (MessageRelativeLayout) bindViewById(R.id.mMessageRelativeLayout);
        mListView = (ChatListView) bindViewById(R.id.mListView);
        etMessage = (EditText) bindViewById(R.id.etMessage);
        btnSend = (Button) bindViewById(R.id.btnSend);

        // The resend and data-change callbacks do nothing here.
        mAdapter = new ChatAdapter(getActivity(), mListMessageBean, new ChatAdapter.OnMessageSendListener() {
            @Override
            public void sendMessageAgain(RoomMsg messageBean, Runnable runnable) {
            }

            @Override
            public void onDataChange() {
            }
        });
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // When the list shows fewer rows than the adapter holds and the user has reached
                // the last row, the adapter is refreshed. This shows rows that notifyChange added
                // without a refresh. For example, with 21 messages, 20 rows and last visible index
                // 19, the refresh runs.
                int lastItem = firstVisibleItem + visibleItemCount - 1;
                if (totalItemCount < mAdapter.getMsgList().size() && lastItem == totalItemCount - 1) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        // With this mode, every refresh scrolls the list to its bottom row.
        mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        // For users without golden status, a tap does not focus the field or open the keyboard.
        // The click then goes to clickEdit, which turns focus back on.
        if (!App.getUser_2().isGolden()) {
            etMessage.setFocusable(false);
            etMessage.setLongClickable(false);
        }
        mMessageRelativeLayout.setListView(mListView);
        mListView.setOnCustomClickListener(new ChatListView.onCustomClickListener() {
            @Override
            public void onClick() {
                ScreenUtils.hideSoftKeyboardIfShow(getActivity());
            }
        });
        mListView.setOnTouchListener(new View.OnTouchListener() {
            // Any touch on the list hides the keyboard. It returns false so the list still
            // scrolls.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v != etMessage)
                    ScreenUtils.hideSoftKeyboardIfShow(getActivity());
                return false;
            }
        });
        myEditTextWatcher = new MyEditTextWatcher();
        etMessage.addTextChangedListener(myEditTextWatcher);
        etMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // On focus the send button appears, enabled and fully white only when the field has
            // text. After that, MyEditTextWatcher keeps it in sync.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    btnSend.setVisibility(View.VISIBLE);
                    if (etMessage.getText().length() == 0) {
                        btnSend.setTextColor(getResources().getColor(R.color.white_transperant));
                        btnSend.setEnabled(false);
                    } else {
                        btnSend.setTextColor(getResources().getColor(R.color.white));
                        btnSend.setEnabled(true);
                    }
                }
            }
        });
        // If a room is already held from an earlier instance, only history loads. The listener is
        // then added by initChatRoom, which runs only when the first history batch is non-empty.
        if (multiUserChat == null) {
            joinChatRoom();
        } else {
            new HistoryAsyncTask().execute(timePoint);
        }
    }

    /**
     * Shows the loading view, then joins in the background while the IM connection is up, using
     * the current username as the nickname. An exception or a missing room gives false. On success
     * it loads history and registers this fragment for room messages; on failure only the loading
     * view is removed.
     */
    public synchronized void joinChatRoom() {
        mProgressCombineView.showLoading();
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                boolean b = false;
                if (IMManager.getInstance().isConnected()) {
                    try {
                        multiUserChat = IMManager.getMultiUserChat();
                        if (multiUserChat != null && multiUserChat.isJoined()) {
                            b = true;
                        } else if (multiUserChat != null) {
                            multiUserChat.join(App.getUser_2().getUsername());
                            b = true;
                        }

                    } catch (Exception e) {
                        b = false;
                    }
                }
                return b;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result && multiUserChat != null) {
                    new HistoryAsyncTask().execute(timePoint);
                    multiUserChat.addMessageListener(ChatroomFragment.this);
                } else {
                    mProgressCombineView.showContent();
                }
            }
        }.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        setInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onPause() {
        super.onPause();
        setInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * The call is skipped when mActivity is null, so mode changes while detached do nothing.
     */
    private void setInputMode(int mode) {
        if (mActivity != null) {
            mActivity.getWindow().setSoftInputMode(mode);
        }
    }

    /**
     * Profiles keyed by user id, by username and by lowercased username. Lookups by the id
     * extension and by the JID nickname can then hit the same entry. Entries are added only after
     * isSentBy passes.
     */
    private HashMap<String, UserProfileBean> cacheUser = new HashMap<>();

    @Override
    public void processMessage(Message message) {
        // Messages that arrive after close() has cleared the room are ignored.
        if (multiUserChat != null) {

            String from = message.getFrom();
            ProfileIdExtension profileIdExtension = (ProfileIdExtension) message.getExtension(ProfileIdExtension.ElementName, ProfileIdExtension.NameSpace);
            String userId = null;
            if (null != profileIdExtension) {
                userId = profileIdExtension.getValue();
                if (!TextUtils.isEmpty(userId)) {
                    if (cacheUser.get(userId) != null) {
                        processMessage(cacheUser.get(userId), message);
                    } else if (App.getUser_2().getUsr_id().equals(userId)) {
                        processMessage(App.getUser_2().getComplete_profile_info(), message);
                    } else {
                        Call<UserProfileBean> call = RestClient.getUserProfile(userId);
                        call.enqueue(new CustomCallBack<UserProfileBean>() {
                            @Override
                            public void onSuccess(Call<UserProfileBean> call, UserProfileBean response) {
                                processMessage(response, message);
                            }

                            @Override
                            public void onError(BaseBean errorBean) {

                            }
                        });
                    }
                }
            }

            // No profile id extension: fall back to the nickname after the last '/' of the sender JID
            if (TextUtils.isEmpty(userId)) {
                int i = from.lastIndexOf("/");
                if (i != -1) {
                    String userName = from.substring(i + 1, from.length());
                    if (cacheUser.get(userName) != null) {
                        processMessage(cacheUser.get(userName), message);
                    } else {
                        Call<UserProfileBean> call = RestClient.getUserProfileByName(userName);
                        call.enqueue(new CustomCallBack<UserProfileBean>() {
                            @Override
                            public void onSuccess(Call<UserProfileBean> call, UserProfileBean response) {
                                processMessage(response, message);
                            }

                            @Override
                            public void onError(BaseBean errorBean) {

                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Needs a profile with an account. Messages whose nickname does not match the profile are
     * dropped, and the profile is cached only after that check. A RoomMsg is then built with a
     * random id and the body, together with an IMUserBean for the sender. The row is added on the
     * UI thread only if the fragment is still attached.
     */
    private void processMessage(UserProfileBean userProfileBean, Message message) {
        if (null != userProfileBean && null != userProfileBean.getAccount()) {
            if (!isSentBy(userProfileBean, message)) {
                return;
            }
            cacheUser.put(userProfileBean.getAccount().getUsr_id(), userProfileBean);
            cacheUser.put(userProfileBean.getAccount().getUsername().toLowerCase(), userProfileBean);
            cacheUser.put(userProfileBean.getAccount().getUsername(), userProfileBean);

            final RoomMsg chatRoomMessageBean = new RoomMsg();
            chatRoomMessageBean.setMessageid(UUID.randomUUID().toString());
            // Compares the string form of the current user's id with the sender's id to set the
            // "from me" flag to 1 or 0.
            if (("" + App.getUser_2().getUsr_id()).equals(userProfileBean.getAccount().getUsr_id())) {
                chatRoomMessageBean.setFromMe(1);
            } else {
                chatRoomMessageBean.setFromMe(0);
            }
            chatRoomMessageBean.setType(MsgType.TYPE.CHAT.toString());
            chatRoomMessageBean.setBody(message.getBody());
            // The sender's account id must be a decimal integer here, since Integer.parseInt
            // throws NumberFormatException otherwise.
            IMUserBean chatRoomUser = new IMUserBean(App.getUser_2().getUsr_id(), Integer.parseInt(userProfileBean.getAccount().getUsr_id()));
            chatRoomUser.setUsername(userProfileBean.getAccount().getUsername());
            if (userProfileBean.getPhoto() != null) {
                chatRoomUser.setPhoto(userProfileBean.getPhoto().getPicture());
            }
            chatRoomUser.setGender(userProfileBean.getAccount().getGender());
            chatRoomUser.setAge(userProfileBean.getAccount().getAge());
            // Takes the first extension in the timestamp namespace and parses its value as a local
            // date. Without one, the row gets the time from TimeUtils.getMessageSendDate.
            ExtensionElement timestamp = message.getExtension(TimestampExtension.NameSpace);
            if (null != timestamp) {
                chatRoomMessageBean.setTime(DateFormatUtils.stringToDateLocal(((TimestampExtension) timestamp).getValue()));
            } else {
                chatRoomMessageBean.setTime(TimeUtils.getMessageSendDate());
            }
            chatRoomMessageBean.setImUserBean(chatRoomUser);
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyChange(chatRoomMessageBean);
                }
            });
        }
    }

    /**
     * The room nickname in the sender JID is assigned by the server and must belong to the profile shown.
     */
    private boolean isSentBy(UserProfileBean userProfileBean, Message message) {
        // A sender address that is null, or that has no '/', passes the check.
        String from = message.getFrom();
        if (from == null) {
            return true;
        }
        int i = from.lastIndexOf("/");
        if (i == -1) {
            return true;
        }
        String nickname = from.substring(i + 1);
        // The comparison ignores case: "room@svc/Bob" matches the username "bob".
        return nickname.equalsIgnoreCase(userProfileBean.getAccount().getUsername());
    }

    /**
     * The body must be non-null, since replace is called on it; "&apos;" is turned back into an
     * apostrophe. After the add, size counts the new row, so lvp == size - 2 means the user was
     * viewing the last row before it. For example, 10 rows plus 1 gives 11, and last visible index
     * 9 triggers a refresh and a scroll to the bottom. Otherwise the row appears once the user
     * scrolls down, through the onScroll check.
     */
    public void notifyChange(RoomMsg messageBean) {
        messageBean.setBody(messageBean.getBody().replace("&apos;", "\'"));
        mAdapter.add(messageBean);
        int size = mAdapter.getMsgList().size();
        int lvp = mListView.getLastVisiblePosition();
        if (lvp == size - 2) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        new HistoryAsyncTask().execute(timePoint);
    }

    @OnClickEvent(ids = "mTopReminder")
    public void onTopReminderClick(View view) {
        mTopReminder.dismiss();
        RestClient.login(StartServiceType.TYPE.RESTART.toString());
    }

    @OnClickEvent(ids = "etMessage")
    public void clickEdit(View view) {
        etMessage.setFocusable(true);
        etMessage.setFocusableInTouchMode(true);
        etMessage.setLongClickable(true);
    }

    @OnClickEvent(ids = "btnSend")
    public void clickSend(View view) {
        if (!App.getUser_2().isGolden()) {
            AnalyticsHelper.logEvent("EVENT_UPGRADE_CHATROOM_SEND");
            openPage("Upgrade");
        } else {
            try {
                // With no room held, nothing is sent and the typed text stays.
                if (null == multiUserChat) {
                    return;
                }
                if (!multiUserChat.isJoined()) {
                    multiUserChat.join(App.getUser_2().getUsername());
                }
            } catch (SmackException.NoResponseException e) {
                e.printStackTrace();
            } catch (XMPPException.XMPPErrorException e) {
                e.printStackTrace();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
            String message = etMessage.getText().toString().trim();
            if (TextUtils.isEmpty(message)) {
                return;
            }
            if (Utils.isConnectAndJumpToSetting(getActivity())) {
                return;
            }
            if (!IMManager.getInstance().isConnected()) {
                ToastUtils.textToastOnce(mContext, R.string.tips_reconnect);
            } else {
                try {
                    final Message msg2 = multiUserChat.createMessage();
                    SenderIDExtension senderID = new SenderIDExtension();
                    senderID.setValue("" + App.getUser_2().getUsr_id());
                    msg2.addExtension(senderID);
                    msg2.setBody(etMessage.getText().toString().trim());
                    multiUserChat.sendMessage(msg2);
                    this.etMessage.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.textToastOnce(mContext, R.string.tips_reconnect);
                }
            }
        }
    }

    /**
     * Kept as a field so onDestroy can remove it and cutN can add it back.
     */
    private MyEditTextWatcher myEditTextWatcher;

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        etMessage.removeTextChangedListener(myEditTextWatcher);
        close();
        super.onDestroy();
    }

    private void close() {
        // Removes the listener before leaving, so nothing more reaches this fragment. Errors are
        // only printed, and the field is cleared in either case. A rejoin still pending in
        // onEventLoginIM then sees a different value and stops.
        if (null != multiUserChat) {
            try {
                multiUserChat.removeMessageListener(this);
                multiUserChat.leave();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            multiUserChat = null;
        }
    }

    /**
     * Keeps the send button in step with the text. It also keeps the field from starting with a
     * space or newline and trims any trailing newline that would leave three in a row.
     */
    private class MyEditTextWatcher implements TextWatcher {

        /**
         * Text as of the last onTextChanged, read again in afterTextChanged.
         */
        CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(s)) {
                btnSend.setTextColor(getResources().getColor(R.color.white_transperant));
                btnSend.setEnabled(false);
            } else {
                btnSend.setTextColor(getResources().getColor(R.color.white));
                btnSend.setEnabled(true);
            }
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                String str = "" + s.charAt(s.length() - 1);

                // Typing a space or newline while the rest of the text is only whitespace clears
                // the field. Typing " " into an empty field, for example, leaves it empty. The
                // setText call runs the watcher again with empty text, and that pass changes
                // nothing.
                if (TextUtils.isEmpty(temp.toString().trim()) && isNullString(str)) {
                    etMessage.setText("");
                    return;
                }
                // Only the last character is checked, so "hi\n\n\n" becomes "hi\n\n". The watcher
                // is removed first so that the setText in cutN does not call it again.
                if (str.equals("\n") && s.toString().contains("\n\n\n")) {
                    etMessage.removeTextChangedListener(this);
                    cutN(etMessage, s.toString());
                }
            }
        }
    }

    private void cutN(EditText editText, String str) {
        // Drops the last character and places the cursor at the new end, which is str.length() -
        // 1. Then it puts the watcher back.
        editText.setText(str.substring(0, str.length() - 1));
        editText.setSelection(str.length() - 1);
        if (myEditTextWatcher != null)
            editText.addTextChangedListener(myEditTextWatcher);
    }

    /**
     * Loads room history for IMManager.webName in the background, starting from the given time
     * point, which is null on the first load. On the UI thread, the first non-empty batch replaces
     * the adapter's history, registers the listener and refreshes the list. Each non-empty batch
     * moves timePoint to the time of its last element. The loading view is always hidden.
     */
    class HistoryAsyncTask extends AsyncTask<Date, Void, List<RoomMsg>> {

        @Override
        protected List<RoomMsg> doInBackground(Date... params) {
            List<RoomMsg> list = IMUtils.getChatRoomHository(IMManager.webName, params[0]);
            return list;
        }

        @Override
        protected void onPostExecute(List<RoomMsg> list) {
            super.onPostExecute(list);
            if (list != null && list.size() > 0) {
                if (isFirstGetHistory) {
                    mAdapter.clearHistoryAll();
                    mAdapter.addHistoryAll(0, list);
                    initChatRoom();
                    isFirstGetHistory = false;
                    mAdapter.notifyDataSetChanged();
                }
            }
            if (list != null && list.size() > 0) {
                timePoint = list.get(list.size() - 1).getTime();
            }
            mProgressCombineView.showContent();
        }

    }

    /**
     * True only for a single space or a single newline; a tab or other whitespace gives false.
     */
    private Boolean isNullString(String str) {
        Boolean isNullString = false;
        if (str.equals(" ") || str.equals("\n"))
            isNullString = true;
        return isNullString;
    }

    private void initChatRoom() {
        // Registers this fragment as the room listener; it runs after the first non-empty history
        // batch.
        if (multiUserChat != null) {
            multiUserChat.addMessageListener(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoginIM(IMLoginStateEvent loginIMSuccessEvent) {
        if (loginIMSuccessEvent.isState.equals(IMType.IMLOGINTYPE.SUCCESS.toString())) {
            if (null != mTopReminder) {
                mTopReminder.dismiss();
            }
            if (null == multiUserChat) {
                multiUserChat = IMManager.getMultiUserChat();
            }
            // IMManager may return no room, and then there is nothing to rejoin.
            if (null == multiUserChat) {
                return;
            }
            // This captured reference lets the background work and onPostExecute tell whether
            // close() or another assignment has replaced the room.
            final MultiUserChat chat = multiUserChat;
            // On a new IM login the old room session is stale, so the room is left and then joined
            // again to restore membership. Both calls block on the network, so they run off the UI
            // thread.
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    try {
                        if (chat.isJoined()) {
                            chat.leave();
                        }
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    }
                    // The page may have closed meanwhile (close() clears the field); then the
                    // room is not joined again.
                    if (multiUserChat != chat) {
                        return false;
                    }
                    try {
                        if (!chat.isJoined()) {
                            chat.join(App.getUser_2().getUsername());
                        }
                        return true;
                    } catch (SmackException.NoResponseException e) {
                        e.printStackTrace();
                    } catch (XMPPException.XMPPErrorException e) {
                        e.printStackTrace();
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    // History loads and the listener is added only when the rejoin succeeded and
                    // the held room has not changed.
                    if (result && multiUserChat == chat) {
                        new HistoryAsyncTask().execute(timePoint);
                        chat.addMessageListener(ChatroomFragment.this);
                    }
                }
            }.execute();
        } else if (loginIMSuccessEvent.isState.equals(IMType.IMLOGINTYPE.CONNECTION.toString())) {
            mTopReminder.setTheme(3);
            mTopReminder.show(mContext.getString(R.string.tips_connecting), false, true);
        } else if (loginIMSuccessEvent.isState.equals(IMType.IMLOGINTYPE.FAIL.toString())) {
            mTopReminder.setTheme(2);
            mTopReminder.show(getString(R.string.tips_im_unreachable), false, false);
        } else if (loginIMSuccessEvent.isState.equals(IMType.IMLOGINTYPE.LOADING.toString())) {
            mTopReminder.setTheme(3);
            mTopReminder.show(getString(R.string.loading), false, true);
        }
    }

    /**
     * Set in viewCreated and used by the banner click handler and the login-event handler.
     */
    private TopReminder mTopReminder;
}
