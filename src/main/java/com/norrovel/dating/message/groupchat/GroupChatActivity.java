/*
 * Builds the page from a live, time-sorted query of the group's stored messages, wrapped in
 * ChatAdapter. Each write to that query fires a change listener that refreshes the list, scrolls
 * to the newest row and clears the unread count. clickSend sends straight to the joined room and
 * writes nothing to the store. Members load once in the background and are then patched by invite
 * events, while rename, leave and destroy events for the same group update the title or close the
 * page. The MessageDao opened in initUI owns the Realm behind the query, and onDestroy drops the
 * listeners before closing it.
 */
package com.norrovel.dating.message.groupchat;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.bean.profile.UsersProfileItemBean;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.event.IMGroupChatDestroyEvent;
import com.norrovel.dating.lib.event.IMGroupChatInviteEvent;
import com.norrovel.dating.lib.event.IMGroupChatRenameEvent;
import com.norrovel.dating.lib.event.IMLeaveGroupChatEvent;
import com.norrovel.dating.lib.event.NoticeEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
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
import com.norrovel.dating.message.model.GroupChatBean;
import com.norrovel.dating.message.model.RoomMsg;
import com.norrovel.dating.message.widget.ChatListView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jxmpp.util.XmppStringUtils;

import java.util.ArrayList;
import java.util.List;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import retrofit2.Call;

/**
 * The chat of one group: its stored messages (GroupChatManager stores what the room sends) and
 * a field to write to the room; above them the group's name (tap: rename) and its members (the
 * owner also gets the cell that invites more); the menu leaves the group. Extras: "groupChatName"
 * (the room's JID) and "groupChatNaturalName" (its name, shown as the title).
 */
@BindLayoutById(layoutId = "activity_groupchat")
public class GroupChatActivity extends ToolbarActivity {

    @BindViewById
    private ChatListView mListView;
    @BindViewById
    private EditText etMessage;
    @BindViewById
    private Button btnSend;
    @BindViewById
    private TextView tvGroupName;
    @BindViewById
    private RecyclerView rvMembers;

    private String groupChatName;
    private String groupChatNaturalName;
    private MessageDao messageDao;
    /**
     * A live query owned by messageDao's Realm; it grows by itself, and ChatAdapter only shows the
     * new rows after notifyDataSetChanged.
     */
    private RealmResults<RoomMsg> messages;
    private ChatAdapter mAdapter;
    /**
     * Filled in place by the profile call and by invite events; it is passed to memberAdapter,
     * which is notified after each change here.
     */
    private List<UserProfileItemBean> members = new ArrayList<>();
    private GroupChatMemberAdapter memberAdapter;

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
        tvGroupName.setText(groupChatNaturalName);
        EventUtils.registerEventBus(this);
        // Must come before storedGroup and the message query, which both read through it.
        messageDao = new MessageDao();
        rvMembers.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        memberAdapter = new GroupChatMemberAdapter(this, storedGroup(), members);
        rvMembers.setAdapter(memberAdapter);
        // Starts the member load before the messages are bound; its result arrives later on the UI
        // thread.
        loadMembers();
        messages = messageDao.getRoomMsgList(groupChatName);
        // No send listener is passed, so the adapter's data-change callback does nothing here.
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
                // Scrolls to the newest message after every write to the query.
                mListView.setSelection(mAdapter.getCount() - 1);
                // Clearing here keeps an open page from building up an unread count for messages
                // that arrive while it is shown.
                clearUnread();
            }
        });
        // The same scroll and unread clearing run once on open, because the listener fires only
        // after a change.
        mListView.setSelection(mAdapter.getCount() - 1);
        clearUnread();
        // The room is joined at sign-in; one missing here (e.g. just after a reconnection) is
        // joined now.
        if (GroupChatManager.getInstance().getMultiUserChat(groupChatName) == null && IMManager.getInstance().isConnected()) {
            GroupChatManager.getInstance().joinGroupChatAsync(groupChatName);
        }
    }

    /**
     * The stored group (the member cell reads its room's JID from it); one not stored yet is
     * made from the extras.
     */
    private GroupChatBean storedGroup() {
        // Looked up by the room's JID without regard to case.
        GroupChatBean group = messageDao.getGroupChatByName(groupChatName);
        if (group != null) {
            return group;
        }
        // An unsaved bean; nothing here writes it to the store.
        group = new GroupChatBean();
        group.setGroupChatName(groupChatName);
        group.setGroupChatNaturalName(groupChatNaturalName);
        return group;
    }

    /**
     * The members are the room's owner and admins (every invitee is made an admin), asked of the
     * server off the UI thread; their profiles then come from the API, the owner first.
     */
    private void loadMembers() {
        new AsyncTask<Void, Void, List<String>>() {
            // Written in the background and read in onPostExecute, which AsyncTask runs after
            // doInBackground.
            private boolean owner;

            @Override
            protected List<String> doInBackground(Void... voids) {
                List<String> names = new ArrayList<>();
                try {
                    MultiUserChat room = MultiUserChatManager.getInstanceFor(IMManager.getInstance().getConnection()).getMultiUserChat(groupChatName);
                    // Owners come before admins, so the room's owner is first in names.
                    List<Affiliate> affiliates = new ArrayList<>(room.getOwners());
                    affiliates.addAll(room.getAdmins());
                    for (Affiliate affiliate : affiliates) {
                        names.add(XmppStringUtils.parseLocalpart(affiliate.getJid()));
                    }
                    // For example, owners [alice@host] and admins [bob@host] give names [alice,
                    // bob]; the page counts as the owner's only when the signed-in user's
                    // localpart is alice, compared without regard to case.
                    owner = names.size() > 0 && names.get(0).equalsIgnoreCase(XmppStringUtils.parseLocalpart(App.getUser_2().getJid()));
                } catch (Exception e) {
                    // Any failure, such as no room for this JID, keeps whatever names were already
                    // collected; an early failure leaves the list empty, and nothing more happens.
                    e.printStackTrace();
                }
                return names;
            }

            @Override
            protected void onPostExecute(List<String> names) {
                // Skips the profile call when no names came back or the page is closing, so a
                // finished activity's adapter is not touched.
                if (names.isEmpty() || isFinishing()) {
                    return;
                }
                memberAdapter.setOwner(owner);
                // One request covers all members, with names joined by commas, e.g. "alice,bob".
                Call<UsersProfileItemBean> call = RestClient.getUsersProfileByUserName(TextUtils.join(",", names));
                call.enqueue(new CustomCallBack<UsersProfileItemBean>() {
                    @Override
                    public void onSuccess(Call<UsersProfileItemBean> call, UsersProfileItemBean response) {
                        // The response replaces the list rather than adding to it.
                        members.clear();
                        if (response.getData() != null) {
                            members.addAll(response.getData());
                        }
                        memberAdapter.notifyDataSetChanged();
                    }

                    // On failure the member row keeps what it showed, and the owner flag is
                    // already set.
                    @Override
                    public void onError(BaseBean errorBean) {
                    }
                });
            }
        }.execute();
    }

    @OnClickEvent(ids = "tvGroupName")
    public void clickGroupName(View view) {
        // Only the owner may change the name; the others see it read-only.
        Intent intent = new Intent(this, GroupChatRenameActivity.class);
        intent.putExtra(IntentExtraDataKeyConfig.EXTRA_MESSAGE_GROUP_CHAT_NAME, groupChatName);
        intent.putExtra(IntentExtraDataKeyConfig.EXTRA_MESSAGE_GROUP_CHAT_NATURAL_NAME, groupChatNaturalName);
        // The owner flag comes from the member load; before that load ends it is the adapter's
        // starting value.
        intent.putExtra(IntentExtraDataKeyConfig.EXTRA_MESSAGE_GROUP_CHAT_IS_OWNER, memberAdapter.isOwner());
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_groupchat, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_leave_group) {
            return super.onOptionsItemSelected(item);
        }
        // The owner's leaving removes every member; a member leaves alone. The bookmark goes too,
        // and the page closes on the leave event.
        new CustomAlertDialog(this).builder()
                .setMsg(R.string.message_group_chat_leave_confirm)
                .setPositiveButton(R.string.message_group_chat_leave, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GroupChatManager.getInstance().deleteGroupChatASync(groupChatName);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
        return true;
    }

    @OnClickEvent(ids = "btnSend")
    public void clickSend(View view) {
        // Blank or whitespace-only input sends nothing.
        String body = etMessage.getText().toString().trim();
        if (TextUtils.isEmpty(body)) {
            return;
        }
        MultiUserChat multiUserChat = GroupChatManager.getInstance().getMultiUserChat(groupChatName);
        // Sending needs a live connection and a joined room; otherwise the text stays in the field
        // and a reconnect tip shows.
        if (!IMManager.getInstance().isConnected() || multiUserChat == null || !multiUserChat.isJoined()) {
            ToastUtils.textToastOnce(mContext, R.string.tips_reconnect);
            return;
        }
        try {
            Message message = multiUserChat.createMessage();
            SenderIDExtension senderID = new SenderIDExtension();
            // The message carries the sender's user id and a stamp of the server's time as
            // extensions.
            senderID.setValue(App.getUser_2().getUsr_id());
            message.addExtension(senderID);
            message.addExtension(new TimestampExtension(IMManager.formatStamp(IMManager.getServerTime())));
            message.setBody(body);
            multiUserChat.sendMessage(message);
            // The room sends the message back to every member, me too; that copy is what is
            // stored and shown.
            etMessage.setText("");
        } catch (Exception e) {
            // Reaching here skips the clearing of the field, so the typed text stays for another
            // try.
            e.printStackTrace();
            ToastUtils.textToastOnce(mContext, R.string.tips_reconnect);
        }
    }

    private void clearUnread() {
        // Every write to the store wakes the list's listener, which comes back here: only a
        // group with unread messages is written.
        if (messageDao.isClosed() || messageDao.getGroupChatByName(groupChatName) == null
                || messageDao.getGroupChatByName(groupChatName).getNewMsgCount() == 0) {
            return;
        }
        // Writes zero to the group's unread count in one transaction; that write wakes the list
        // listener again, which then returns at the check above.
        messageDao.clearGroupChatUnread(groupChatName);
        // The total is recounted from the store after the clear, then cached on App and posted as
        // a NoticeEvent for other subscribers.
        int count = messageDao.getAllUnreadMsgCount();
        App.getInstance().cache_noticeBean.message_count = count;
        NoticeEvent noticeEvent = new NoticeEvent();
        noticeEvent.messagePoint = count;
        EventUtils.post(noticeEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRenameEvent(IMGroupChatRenameEvent event) {
        // Names are compared without regard to case, as the store's lookups of group chats are.
        if (groupChatName != null && groupChatName.equalsIgnoreCase(event.groupChatName)) {
            groupChatNaturalName = event.naturalName;
            setCenterTitle(groupChatNaturalName);
            tvGroupName.setText(groupChatNaturalName);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInviteEvent(IMGroupChatInviteEvent event) {
        if (groupChatName != null && groupChatName.equalsIgnoreCase(event.groupChatName) && event.users != null) {
            // Invitees are appended without asking the server again.
            members.addAll(event.users);
            memberAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLeaveEvent(IMLeaveGroupChatEvent event) {
        if (groupChatName != null && groupChatName.equalsIgnoreCase(event.groupChatName)) {
            finish();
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
        // Unregistering first stops bus events from reaching a page that is going away.
        EventUtils.unregisterEventBus(this);
        if (messages != null) {
            // The listeners come off before the Realm closes, since the query belongs to that
            // Realm.
            messages.removeAllChangeListeners();
        }
        if (messageDao != null) {
            messageDao.closeRealm();
        }
        super.onDestroy();
    }
}
