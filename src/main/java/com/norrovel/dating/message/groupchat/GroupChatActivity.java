package com.norrovel.dating.message.groupchat;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.event.IMGroupChatDestroyEvent;
import com.norrovel.dating.lib.event.IMGroupChatRenameEvent;
import com.norrovel.dating.lib.event.NoticeEvent;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.chatroom.adapter.ChatAdapter;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.im.IMManager;
import com.norrovel.dating.message.im.extension.SenderIDExtension;
import com.norrovel.dating.message.im.extension.TimestampExtension;
import com.norrovel.dating.message.model.RoomMsg;
import com.norrovel.dating.message.widget.ChatListView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

/**
 * The chat of one group: its stored messages (GroupChatManager stores what the room sends) and
 * a field to write to the room. Extras: "groupChatName" (the room's JID) and
 * "groupChatNaturalName" (its name, shown as the title).
 */
@BindLayoutById(layoutId = "activity_groupchat")
public class GroupChatActivity extends ToolbarActivity {

    @BindViewById
    private ChatListView mListView;
    @BindViewById
    private EditText etMessage;
    @BindViewById
    private Button btnSend;

    private String groupChatName;
    private String groupChatNaturalName;
    private MessageDao messageDao;
    private RealmResults<RoomMsg> messages;
    private ChatAdapter mAdapter;

    @Override
    protected void getExtraData() {
        groupChatName = getIntent().getStringExtra("groupChatName");
        groupChatNaturalName = getIntent().getStringExtra("groupChatNaturalName");
    }

    @Override
    protected void initTopBar() {
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
    }

    @Override
    protected void initUI() {
        setCenterTitle(groupChatNaturalName);
        EventUtils.registerEventBus(this);
        messageDao = new MessageDao();
        messages = messageDao.getRoomMsgList(groupChatName);
        mAdapter = new ChatAdapter(this, messages, null);
        mListView.setAdapter(mAdapter);
        mListView.setOnCustomClickListener(new ChatListView.onCustomClickListener() {
            @Override
            public void onClick() {
                ScreenUtils.hideSoftKeyboardIfShow(GroupChatActivity.this);
            }
        });
        messages.addChangeListener(new RealmChangeListener<RealmResults<RoomMsg>>() {
            @Override
            public void onChange(RealmResults<RoomMsg> element) {
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mAdapter.getCount() - 1);
                clearUnread();
            }
        });
        mListView.setSelection(mAdapter.getCount() - 1);
        clearUnread();
        // The room is joined at sign-in; one missing here (e.g. just after a reconnection) is
        // joined now.
        if (GroupChatManager.getInstance().getMultiUserChat(groupChatName) == null && IMManager.getInstance().isConnected()) {
            GroupChatManager.getInstance().joinGroupChatAsync(groupChatName);
        }
    }

    @OnClickEvent(ids = "btnSend")
    public void clickSend(View view) {
        String body = etMessage.getText().toString().trim();
        if (TextUtils.isEmpty(body)) {
            return;
        }
        MultiUserChat multiUserChat = GroupChatManager.getInstance().getMultiUserChat(groupChatName);
        if (!IMManager.getInstance().isConnected() || multiUserChat == null || !multiUserChat.isJoined()) {
            ToastUtils.textToastOnce(mContext, R.string.tips_reconnect);
            return;
        }
        try {
            Message message = multiUserChat.createMessage();
            SenderIDExtension senderID = new SenderIDExtension();
            senderID.setValue(App.getUser_2().getUsr_id());
            message.addExtension(senderID);
            message.addExtension(new TimestampExtension(IMManager.formatStamp(IMManager.getServerTime())));
            message.setBody(body);
            multiUserChat.sendMessage(message);
            // The room sends the message back to every member, me too; that copy is what is
            // stored and shown.
            etMessage.setText("");
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.textToastOnce(mContext, R.string.tips_reconnect);
        }
    }

    private void clearUnread() {
        if (messageDao.isClosed()) {
            return;
        }
        messageDao.clearGroupChatUnread(groupChatName);
        int count = messageDao.getAllUnreadMsgCount();
        App.getInstance().cache_noticeBean.message_count = count;
        NoticeEvent noticeEvent = new NoticeEvent();
        noticeEvent.messagePoint = count;
        EventUtils.post(noticeEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRenameEvent(IMGroupChatRenameEvent event) {
        if (groupChatName != null && groupChatName.equalsIgnoreCase(event.groupChatName)) {
            groupChatNaturalName = event.naturalName;
            setCenterTitle(groupChatNaturalName);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDestroyEvent(IMGroupChatDestroyEvent event) {
        if (groupChatName != null && groupChatName.equalsIgnoreCase(event.groupChatName)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventUtils.unregisterEventBus(this);
        if (messages != null) {
            messages.removeAllChangeListeners();
        }
        if (messageDao != null) {
            messageDao.closeRealm();
        }
        super.onDestroy();
    }
}
