package com.norrovel.dating.message.groupchat;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.constant.im.MsgType;
import com.norrovel.dating.lib.event.IMGroupChatCreateEvent;
import com.norrovel.dating.lib.event.IMGroupChatDestroyEvent;
import com.norrovel.dating.lib.event.IMGroupChatMemberCountEvent;
import com.norrovel.dating.lib.event.IMGroupChatRenameEvent;
import com.norrovel.dating.lib.event.IMJoinGroupChatEvent;
import com.norrovel.dating.lib.event.IMLeaveGroupChatEvent;
import com.norrovel.dating.lib.event.NoticeEvent;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.service.StartServiceType;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.im.IMManager;
import com.norrovel.dating.message.im.extension.TimestampExtension;
import com.norrovel.dating.message.model.GroupChatBean;
import com.norrovel.dating.message.model.IMUserBean;
import com.norrovel.dating.message.model.RoomMsg;
import com.norrovel.dating.message.util.TimeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PresenceListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smackx.bookmarks.BookmarkManager;
import org.jivesoftware.smackx.bookmarks.BookmarkedConference;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MUCAffiliation;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.FormField;

import retrofit2.Response;

public class GroupChatManager implements MessageListener, PresenceListener {
    private static final String GROUP_PREFIX = "@muc.";


    public interface RenameGroupChatNameCallBack {

        public void success();

        public void fail();
    }


    public interface CreateGroupChatCallBack {

        public void success();

        public void fail();
    }

    private static GroupChatManager instance;

    private ConcurrentHashMap<String, MultiUserChat> groupChats = new ConcurrentHashMap<>();

    private GroupChatManager() {

    }

    public static GroupChatManager getInstance() {
        if (instance == null) {
            instance = new GroupChatManager();
        }
        return instance;
    }

    private volatile boolean isIniting = false;

    /**
     * The isIniting flag makes a second call a no-op while the first background load is still
     * running; it is cleared on success and on any exception.
     */
    public void initAllGroupChat() {
        if (!isIniting) {
            isIniting = true;
        } else {
            return;
        }

        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    List<BookmarkedConference> groupChatListConference = BookmarkManager.getBookmarkManager(IMManager.getInstance().getConnection()).getBookmarkedConferences();
                    // Bookmarks not yet in the database get a new local record with the current
                    // time before joining; existing records are reused as they are.
                    if (groupChatListConference != null && groupChatListConference.size() > 0) {
                        MessageDao messageDao = new MessageDao();
                        String jid;
                        String naturalName;
                        List<GroupChatBean> groupChatBeanList = new ArrayList<>();
                        for (BookmarkedConference conference : groupChatListConference) {
                            jid = conference.getJid();
                            naturalName = conference.getName();

                            GroupChatBean groupChatBean = messageDao.getGroupChatByName(jid);
                            if (groupChatBean == null) {
                                groupChatBean = new GroupChatBean();
                                groupChatBean.setGroupChatName(jid);
                                groupChatBean.setGroupChatNaturalName(naturalName);
                                groupChatBean.setTime(new Date());
                                messageDao.saveOrUpdate(groupChatBean);
                            }
                            groupChatBeanList.add(groupChatBean);

                        }
                        joinAllGroupChatSync(groupChatBeanList);
                        messageDao.closeRealm();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isIniting = false;
                    return false;
                }
                isIniting = false;
                return true;
            }


        }.execute();
    }

    public void joinAllGroupChatsAsync(final List<GroupChatBean> listBean) {
        if (listBean == null || listBean.size() == 0) {
            return;
        }
        final List<String> groupChatNames = new ArrayList<>();
        for (GroupChatBean bean : listBean) {
            groupChatNames.add(bean.getGroupChatName());
        }
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                MessageDao messageDao = new MessageDao();
                for (String groupChatName : groupChatNames) {
                    // Rooms already in the map are skipped; names are lowercased only for the
                    // join, while the map check uses the name as stored.
                    if (groupChats.get(groupChatName) == null) {
                        joinGroupChatSync(groupChatName.toLowerCase());
                    }
                }
                messageDao.closeRealm();
                return true;
            }
        }.execute();
    }

    /**
     * Join all group
     *
     * @param listBean
     */
    public void joinAllGroupChatSync(List<GroupChatBean> listBean) {
        if (listBean == null) {
            return;
        }
        for (GroupChatBean bean : listBean) {
            if (groupChats.get(bean.getGroupChatName()) == null) {
                String groupChatName = bean.getGroupChatName().toLowerCase();
                joinGroupChatSync(groupChatName);
            }
        }
    }

    /**
     * 群聊成员变化信息通过聊天室成员监听器接收
     *
     * @param groupChatName
     */
    public void joinGroupChatAsync(final String groupChatName) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return joinGroupChatSync(groupChatName);
            }
        }.execute();
    }

    /**
     * 群聊成员变化信息通过聊天室成员监听器接收
     *
     * @param groupChatName
     * @return
     */
    public boolean joinGroupChatSync(final String groupChatName) {

        // Joining needs a logged-in user with both a JID and a username; otherwise it returns
        // false without touching the server.
        if (App.getUser_2() != null && App.getUser_2().getJid() != null && App.getUser_2().getUsername() != null) {

        } else {
            return false;
        }

        MultiUserChat multiUserChat = MultiUserChatManager.getInstanceFor(IMManager.getInstance().getConnection()).getMultiUserChat(groupChatName);

        // Join the group.
        try {
            // A room already joined is only re-registered in the map and joined again by nickname;
            // no history is drained and no join event is posted on this path.
            if (multiUserChat.isJoined()) {
                groupChats.put(groupChatName, multiUserChat);
                multiUserChat.join(App.getUser_2().getUsername());
            } else {
                Message message;
                RoomMsg roomMsg;
                MessageDao messageDao = new MessageDao();
                boolean isRead = false;
                DiscussionHistory history = new DiscussionHistory();

                roomMsg = messageDao.getLatestRoomMsg(groupChatName);
                // A latest message of type LOCAL_GC_CREATE_INFO is a local tip, not a server
                // message, so its time is not used as the history start; in that case, or with no
                // local message, all history since 1970 is fetched and stored as read.
                if (roomMsg != null && !MsgType.TYPE.LOCAL_GC_CREATE_INFO.toString().equals(roomMsg.getType())) {
                    history.setSince(roomMsg.getTime());
                } else {
                    isRead = true;
                    Calendar cal = Calendar.getInstance();
                    // Month is zero-based in Calendar, so (1970, 0, 1) is 1 January 1970; only the
                    // date fields are set and the time of day keeps the current clock value.
                    cal.set(1970, 0, 1);
                    history.setSince(cal.getTime());
                }

                multiUserChat.join(App.getUser_2().getUsername(), null, history,
                        SmackConfiguration.getDefaultPacketReplyTimeout());
                multiUserChat.addParticipantListener(this);
                // Drain the history messages delivered on join
                do {
                    // Each call waits up to 1000 ms for the next queued history message, so the
                    // loop ends only after a full second with nothing left in the queue; every
                    // history message on join is stored before the listener is attached.
                    message = multiUserChat.nextMessage(1000);
                    if (message != null) {
                        if (isRead) {
                            // With isRead true the unread counter of the group is not raised, so a
                            // freshly joined room does not show its whole backlog as new messages.
                            processMessage(message, true);
                        } else {
                            processMessage(message, false);
                        }
                    }
                } while (message != null);

                GroupChatBean groupChatBean = messageDao.getGroupChatByName(groupChatName);
                if (groupChatBean != null) {
                    List<Affiliate> admins = multiUserChat.getAdmins();
                    GroupChatBean tempGroupChatBean = messageDao.mRealm.copyFromRealm(groupChatBean);
                    if (admins != null) {
                        // The stored count is the admin list size plus one for the owner, e.g. 3
                        // admins give a count of 4; with no admin list the count is 1.
                        tempGroupChatBean.setAdminCount(admins.size() + 1);
                    } else {
                        tempGroupChatBean.setAdminCount(1);
                    }

                    List<Affiliate> owners = multiUserChat.getOwners();
                    if (owners != null && owners.size() > 0) {
                        // Owner JIDs have the form username__<webName>@host, so the text before
                        // "__" + webName + "@" is the username; e.g. "ann__site@host" with webName
                        // "site" gives "ann".
                        tempGroupChatBean.setOwner(owners.get(0).getJid().split("__" + IMManager.webName + "@")[0]);
                    }
                    messageDao.saveOrUpdate(tempGroupChatBean);
                }

                // The message listener is added only after history has been drained, so history
                // goes through nextMessage above and live messages go through
                // processMessage(Message).
                multiUserChat.addMessageListener(this);
                groupChats.put(groupChatName, multiUserChat);
                messageDao.closeRealm();

                IMJoinGroupChatEvent event = new IMJoinGroupChatEvent(groupChatName);
                EventBus.getDefault().post(event);
            }
            return true;
        } catch (XMPPException.XMPPErrorException e) {
            if (e.getXMPPError() != null) {
                if (XMPPError.Type.AUTH.equals(e.getXMPPError().getType())) {
                    // An AUTH error on join causes the local group, its bookmark and cached room
                    // to be removed, so the group is not retried on every start.
                    deleteGroupChatSync(groupChatName);
                }
            }
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public MultiUserChat getMultiUserChat(String groupName) {
        MultiUserChat multiUserChat = groupChats.get(groupName);
        return multiUserChat;
    }

    /**
     * create group chat and join it
     *
     * @param groupChatName
     */
    public AsyncTask createGroupChat(final String groupChatName, final String groupChatNaturalName, final List<String> userNames, final CreateGroupChatCallBack callBack) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {

                try {
                    if (!IMManager.getInstance().getConnection().isConnected()) {
                        // When the connection is down a restart login is requested and creation
                        // fails at once; the caller has to try again.
                        RestClient.login(StartServiceType.TYPE.RESTART.toString());

                        // Callbacks from createGroupChat run on the background thread, unlike
                        // those from renameGroupChatName, which are posted to the app handler.
                        if (callBack != null) {
                            callBack.fail();
                        }

                        return false;
                    }

                    MessageDao messageDao = new MessageDao();
                    MultiUserChatManager multiUserChatManager = MultiUserChatManager.getInstanceFor(IMManager.getInstance().getConnection());

                    MultiUserChat multiUserChat = multiUserChatManager.getMultiUserChat(groupChatName);

                    // The nickname used to create the room is username + "__" + webName, the same
                    // shape that is split off the owner JID when joining.
                    multiUserChat.create(App.getUser_2().getUsername() + "__" + IMManager.getInstance().webName);

                    Form form = multiUserChat.getConfigurationForm();
                    Form submitForm = form.createAnswerForm();
                    for (FormField field : form.getFields()) {
                        if (!FormField.Type.hidden.equals(field.getType()) &&
                                field.getVariable() != null) {
                            // Sets the default value as the answer
                            submitForm.setDefaultAnswer(field.getVariable());
                        }
                    }

                    //chat room name
                    submitForm.setAnswer("muc#roomconfig_roomname", groupChatNaturalName);
                    //persistent room and max users
                    submitForm.setAnswer("muc#roomconfig_persistentroom", true);
                    List<String> maxusers = new ArrayList<>();
                    maxusers.add("0");
                    // maxusers takes a list value; "0" is sent as the one selected option. Fields the
                    // server's form lacks (prosody has none of these four) are left out.
                    if (form.getField("muc#roomconfig_maxusers") != null) submitForm.setAnswer("muc#roomconfig_maxusers", maxusers);

                    //set members only in room
                    submitForm.setAnswer("muc#roomconfig_membersonly", true);

                    //log
                    if (form.getField("muc#roomconfig_enablelogging") != null) submitForm.setAnswer("muc#roomconfig_enablelogging", true);

                    if (form.getField("x-muc#roomconfig_canchangenick") != null) submitForm.setAnswer("x-muc#roomconfig_canchangenick", true);
                    if (form.getField("x-muc#roomconfig_registration") != null) submitForm.setAnswer("x-muc#roomconfig_registration", true);

                    // Sends the completed form (with default values) to the server to configure the room
                    multiUserChat.sendConfigurationForm(submitForm);
                    multiUserChat.join(App.getUser_2().getUsername());
                    multiUserChat.addParticipantListener(getInstance());


                    // Invitees are made admins inside inviteMembers, and the room is members only,
                    // so this grant is what lets them enter.
                    inviteMembers(multiUserChat, groupChatNaturalName, userNames);

                    multiUserChat.addMessageListener(GroupChatManager.this);
                    groupChats.put(groupChatName, multiUserChat);

                    // The bookmark is what initAllGroupChat reads on the next start to rejoin this
                    // room, with autojoin set.
                    BookmarkManager.getBookmarkManager(IMManager.getInstance().getConnection()).addBookmarkedConference(groupChatNaturalName, groupChatName, true, null, null);

                    GroupChatBean groupChatBean = new GroupChatBean();
                    groupChatBean.setGroupChatName(groupChatName);
                    groupChatBean.setGroupChatNaturalName(groupChatNaturalName);
                    groupChatBean.setTime(new Date());
                    groupChatBean.setOwner(App.getUser_2().getUsername());
                    int size = 0;
                    if (userNames != null) {
                        size = userNames.size();
                    }
                    // The count is invitees plus one for the creator, matching the admins + 1 rule
                    // used when joining.
                    groupChatBean.setAdminCount(size + 1);
                    messageDao.saveOrUpdate(groupChatBean);

                    // This local tip is what later makes joinGroupChatSync fetch the full history
                    // instead of history since the latest message.
                    saveLocalCreateGroupChatTips(messageDao, groupChatName);

                    messageDao.closeRealm();

                    IMJoinGroupChatEvent event = new IMJoinGroupChatEvent(groupChatName);
                    EventBus.getDefault().post(event);
                    IMGroupChatCreateEvent groupChatCreateEvent = new IMGroupChatCreateEvent();
                    EventBus.getDefault().post(groupChatCreateEvent);

                } catch (Exception e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.fail();
                    }
                    return false;
                }

                if (callBack != null) {
                    callBack.success();
                }

                return true;
            }
        };

        task.execute();
        return task;
    }


    public boolean inviteMembers(String groupChatName, String groupChatNaturalName, List<String> userNames) throws Exception {
        MultiUserChat multiUserChat = groupChats.get(groupChatName);
        if (multiUserChat == null) {
            return false;
        }
        inviteMembers(multiUserChat, groupChatNaturalName, userNames);
        return true;
    }

    public void inviteMembers(MultiUserChat multiUserChat, String groupChatNaturalName, List<String> userNames) throws Exception {

        Message message;
        // The same invitation text is sent to every user; each username is turned into a full JID
        // by IMManager.getJIDName.
        String reason = App.getUser_2().getUsername() + " " + App.getInstance().getString(R.string.created_the_group);
        if (userNames != null) {
            List<String> admins = new ArrayList<>();
            for (String username : userNames) {
                message = new Message();
                message.setBody(reason);
                multiUserChat.invite(message, IMManager.getJIDName(username), groupChatNaturalName);
                admins.add(IMManager.getJIDName(username));
            }
            if (admins.size() > 0) {
                // Each invitee is granted admin after the invitations, one request each (the
                // server applies only the first item of a request); the posted count is the room
                // admin list size plus one for the owner.
                for (String admin : admins) multiUserChat.grantAdmin(admin);
                //update group member count
                int adminCount = multiUserChat.getAdmins().size() + 1;
                EventBus.getDefault().post(new IMGroupChatMemberCountEvent(multiUserChat.getRoom(), multiUserChat.getAdmins().size() + 1));
            }

        }
    }

    public void renameGroupChatName(final String groupChatName, final String newGroupChatNaturalName, final RenameGroupChatNameCallBack callBack) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {

                try {
                    MultiUserChatManager multiUserChatManager = MultiUserChatManager.getInstanceFor(IMManager.getInstance().getConnection());

                    MultiUserChat multiUserChat = multiUserChatManager.getMultiUserChat(groupChatName);

                    Form form = multiUserChat.getConfigurationForm();
                    Form submitForm = form.createAnswerForm();
                    for (FormField field : form.getFields()) {
                        if (!FormField.Type.hidden.equals(field.getType()) &&
                                field.getVariable() != null) {
                            // Sets the default value as the answer
                            submitForm.setDefaultAnswer(field.getVariable());
                        }
                    }

                    //chat room name
                    submitForm.setAnswer("muc#roomconfig_roomname", newGroupChatNaturalName);

                    // Sends the completed form (with default values) to the server to configure the room
                    multiUserChat.sendConfigurationForm(submitForm);

                    MessageDao messageDao = new MessageDao();

                    // The local record is copied out of Realm before editing, so the change is
                    // written through saveOrUpdate rather than on the managed object.
                    GroupChatBean tempGroupChatBean = messageDao.getGroupChatByName(groupChatName);
                    GroupChatBean groupChatBean = messageDao.mRealm.copyFromRealm(tempGroupChatBean);
                    groupChatBean.setGroupChatNaturalName(newGroupChatNaturalName);
                    messageDao.saveOrUpdate(groupChatBean);
                    messageDao.closeRealm();


                    EventBus.getDefault().post(new IMGroupChatRenameEvent(groupChatName, newGroupChatNaturalName));

                    App.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) {
                                callBack.success();
                            }
                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                    App.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) {
                                callBack.fail();
                            }
                        }
                    });
                }
                // The task returns true even on failure; the outcome is reported only through the
                // callback.
                return true;
            }
        }.execute();
    }


    public void leaveOrDestroyGroupChatSync(String groupChatName) {
        NoticeEvent messageCount;
        MessageDao messageDao = new MessageDao();
        // Local data is removed and the unread badge recomputed before any server call, so the
        // group vanishes locally even if leaving the room fails.
        messageDao.deleteGroupChat(groupChatName);
        int count = messageDao.getAllUnreadMsgCount();
        messageCount = new NoticeEvent();
        App.getInstance().cache_noticeBean.message_count = count;
        messageCount.messagePoint = count;
        EventBus.getDefault().post(messageCount);
        messageDao.closeRealm();
        EventBus.getDefault().post(new IMLeaveGroupChatEvent(groupChatName));
        MultiUserChat multiUserChat = groupChats.get(groupChatName);
        if (multiUserChat != null && multiUserChat.isJoined()) {
            try {

                List<Affiliate> owners = multiUserChat.getOwners();
                // The current user counts as owner when the first owner's JID is his, ignoring
                // case; the owner then revokes membership of every admin before leaving.
                if (owners != null && owners.size() > 0 && owners.get(0) != null && owners.get(0).getJid() != null
                        && App.getUser_2().getJid().toLowerCase().equals(owners.get(0).getJid().toLowerCase())) {

                    List<Affiliate> affiliates = multiUserChat.getAdmins();
                    List<String> jids = new ArrayList<>();
                    if (affiliates != null && affiliates.size() > 0) {
                        for (Affiliate affiliate : affiliates) {
                            jids.add(affiliate.getJid());
                        }
                    }
                    if (jids.size() != 0) {
                        // One request each: the server applies only the first item of a request.
                        for (String jid : jids) multiUserChat.revokeMembership(jid);
                    }
                    multiUserChat.leave();
                } else {
                    // A plain member revokes only their own membership before leaving.
                    multiUserChat.revokeMembership(App.getUser_2().getJid());
                    multiUserChat.leave();
                }

                // The room stays in the map if leaving throws, since removal is the last step of
                // the try block.
                groupChats.remove(groupChatName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void deleteGroupChatASync(final String groupChatName) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                deleteGroupChatSync(groupChatName);
                return true;
            }
        }.execute();
    }

    /**
     * This method is not connect to the server, if need to synchronize, need to manually call the method of the server
     *
     * @param groupChatName
     * @return
     */
    public boolean checkGroupChatisJoined(String groupChatName) {
        // Only the local map and client state are read; no server round trip is made.
        MultiUserChat multiUserChat = groupChats.get(groupChatName);
        return multiUserChat != null && multiUserChat.isJoined();
    }


    /**
     * 离开并删除群组
     *
     * @param groupChatName
     */
    public void deleteGroupChatSync(String groupChatName) {
        try {
            leaveOrDestroyGroupChatSync(groupChatName);

            // The bookmark is removed after local cleanup so the room is not rejoined on the next
            // start.
            BookmarkManager.getBookmarkManager(IMManager.getInstance().getConnection()).removeBookmarkedConference(groupChatName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearCacheGroupChat() {
        for (Map.Entry<String, MultiUserChat> entry : groupChats.entrySet()) {
            MultiUserChat multiUserChat = entry.getValue();
            try {
                // Only NotConnectedException is caught per room, so one disconnected room does not
                // stop the others from leaving; the map is cleared afterwards in any case.
                if (multiUserChat.isJoined()) {
                    multiUserChat.leave();
                }
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }

        groupChats.clear();
    }


    @Override
    public void processMessage(Message message) {
        processMessage(message, false);
    }

    public void processMessage(final Message message, boolean isReadMode) {

        UserProfileBean userProfileBean;
        IMUserBean chatRoomUser;
        String userName;
        boolean isRead = isReadMode;

        MessageDao messageDao = new MessageDao();
        try {
            // Messages without a body, such as subject changes or state stanzas, are ignored.
            if (TextUtils.isEmpty(message.getBody())) {
                return;
            }
            // A message whose stanza ID is already stored is dropped, so history replayed on
            // rejoin is not saved twice.
            RoomMsg chatRoomMessageBean = messageDao.getRoomMsgByMessageID(message.getStanzaId());
            if (chatRoomMessageBean != null) {
                return;
            }
            String from = message.getFrom();

            // The sender is the resource part of the room JID (room@service/nick); a from value
            // without "/" is ignored.
            int endIndex = from.lastIndexOf("/");
            if (endIndex == -1) {
                return;
            }
            String groupChatName = from.substring(0, endIndex);
            userName = from.substring(endIndex + 1, from.length());

            chatRoomUser = messageDao.getRoomIMUser(userName);
            if (chatRoomUser == null) {
                // Unknown senders are looked up through the REST API; the message is dropped if
                // the lookup fails or returns no account or user ID.
                if (!App.getUser_2().getUsername().equals(userName)) {
                    try {
                        Response<UserProfileBean> response = RestClient.getUserProfileByName(userName).execute();
                        userProfileBean = null;
                        if (response != null && response.body() != null) {
                            userProfileBean = response.body();
                        }
                        if (userProfileBean == null || userProfileBean.getAccount() == null) {
                            return;
                        }
                        if (TextUtils.isEmpty(userProfileBean.getAccount().getUsr_id())) {
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }

                    if (userProfileBean != null) {
                        // The user ID from the profile must be numeric, since it is parsed with
                        // Integer.parseInt.
                        chatRoomUser = new IMUserBean(App.getUser_2().getUsr_id(), Integer.valueOf(Integer.parseInt(userProfileBean.getAccount().getUsr_id())));
                        chatRoomUser.setUsername(userProfileBean.getAccount().getUsername());
                        if (userProfileBean.getPhoto() != null) {
                            chatRoomUser.setPhoto(userProfileBean.getPhoto().getPicture());
                        }
                        chatRoomUser.setGender(userProfileBean.getAccount().getGender());
                        chatRoomUser.setAge(userProfileBean.getAccount().getAge());
                    }
                } else {
                    // Messages from the current user are built from the logged-in profile without
                    // a network call, using the first picture as the photo.
                    chatRoomUser = new IMUserBean(App.getUser_2().getUsr_id(), Integer.valueOf(Integer.parseInt(App.getUser_2().getUsr_id())));
                    chatRoomUser.setUsername(App.getUser_2().getUsername());
                    chatRoomUser.setGender(App.getUser_2().getGender());
                    chatRoomUser.setAge(App.getUser_2().getAge());
                    if (App.getUser_2().getComplete_profile_info() != null && App.getUser_2().getComplete_profile_info().getPictures() != null && App.getUser_2().getComplete_profile_info().getPictures().size() > 0) {
                        chatRoomUser.setPhoto(App.getUser_2().getComplete_profile_info().getPictures().get(0).getPicture());
                    }
                }

            }

            RoomMsg newRoomMsg = new RoomMsg();
            newRoomMsg.setGroupChatName(groupChatName);
            newRoomMsg.setMessageid(message.getStanzaId());
            newRoomMsg.setAppmessageid(message.getStanzaId());
            newRoomMsg.setType(MsgType.TYPE.CHAT.toString());
            newRoomMsg.setBody(message.getBody());
            ExtensionElement extensionSubElement = message.getExtension(TimestampExtension.NameSpace);
            // Without a timestamp extension the message time is left unset and the group record
            // time is set from it as well.
            if (extensionSubElement != null) {
                TimestampExtension timestampExtension = (TimestampExtension) extensionSubElement;
                newRoomMsg.setTime(TimeUtils.stringToDateLocal(timestampExtension.getValue()));
            }

            if (chatRoomUser != null) {
                if ((App.getUser_2().getUsr_id() + "").equals(chatRoomUser.getUserid() + "")) {
                    // Messages sent by the current user are marked as from me and are never
                    // counted as new.
                    newRoomMsg.setFromMe(1);
                    newRoomMsg.setUnread(1);
                }
                newRoomMsg.setImUserBean(chatRoomUser);
            } else {

                newRoomMsg.setSender(userName);
            }

            GroupChatBean groupChatBean = messageDao.getGroupChatByName(groupChatName);

            if (groupChatBean != null) {
                GroupChatBean updatedGroupChatBean = messageDao.mRealm.copyFromRealm(groupChatBean);

                updatedGroupChatBean.setMessage_type(MsgType.TYPE.CHAT.toString());
                updatedGroupChatBean.setTime(newRoomMsg.getTime());
                if (chatRoomUser != null) {
                    updatedGroupChatBean.setUserid(chatRoomUser.getUserid());
                    updatedGroupChatBean.setUsername(chatRoomUser.getUsername());
                } else {
                    updatedGroupChatBean.setUsername(userName);
                }
                updatedGroupChatBean.setBody(newRoomMsg.getBody());

                // The group counter and the global badge are raised only for live messages from
                // other users.
                if (!isRead && !(App.getUser_2().getUsr_id() + "").equals(chatRoomUser.getUserid() + "")) {
                    updatedGroupChatBean.setNewMsgCount(updatedGroupChatBean.getNewMsgCount() + 1);
                }
                messageDao.saveOrUpdate(updatedGroupChatBean);

                if (!isRead && !(App.getUser_2().getUsr_id() + "").equals(chatRoomUser.getUserid() + "")) {
                    int count = messageDao.getAllUnreadMsgCount();
                    NoticeEvent messageCount = new NoticeEvent();
                    App.getInstance().cache_noticeBean.message_count = count;
                    messageCount.messagePoint = count;
                    EventBus.getDefault().post(messageCount);
                }

            }

            // The message itself is saved even when no local group record exists for the room.
            messageDao.saveRoomMsg(newRoomMsg);
            messageDao.closeRealm();
        } finally {
            // closeRealm is called again here only if an early return skipped the close above.
            if (!messageDao.isClosed()) {
                messageDao.closeRealm();
            }
        }


    }

    /**
     * Save the tips for creating a group
     *
     * @param messageDao
     * @param groupChatName
     */
    public void saveLocalCreateGroupChatTips(MessageDao messageDao, String groupChatName) {
        saveLocalCreateGroupChatTips(messageDao, groupChatName, false);
    }

    public void saveLocalCreateGroupChatTips(MessageDao messageDao, String groupChatName, boolean isUnread) {
        saveLocalCreateGroupChatTips(messageDao, groupChatName, null, isUnread);
    }

    /**
     * The tip gets a random UUID as its message ID, so it never collides with a server stanza ID
     * in the duplicate check.
     */
    public void saveLocalCreateGroupChatTips(MessageDao messageDao, String groupChatName, Date createDate, boolean isUnread) {
        RoomMsg chatRoomMessageBean = new RoomMsg();
        chatRoomMessageBean.setGroupChatName(groupChatName);

        String localID = UUID.randomUUID().toString();
        chatRoomMessageBean.setMessageid(localID);
        chatRoomMessageBean.setAppmessageid(localID);
        chatRoomMessageBean.setType(MsgType.TYPE.LOCAL_GC_CREATE_INFO.toString());
        chatRoomMessageBean.setBody("");
        if (createDate != null) {
            chatRoomMessageBean.setTime(createDate);
        } else {
            chatRoomMessageBean.setTime(new Date());
        }
        messageDao.saveRoomMsg(chatRoomMessageBean);

        // With isUnread the tip raises the group counter by one and refreshes the global unread
        // badge.
        if (isUnread) {
            GroupChatBean groupChatBean = messageDao.getGroupChatByName(groupChatName);
            if (groupChatBean != null) {
                GroupChatBean copyGroupChatBean = messageDao.mRealm.copyFromRealm(groupChatBean);
                copyGroupChatBean.setNewMsgCount(copyGroupChatBean.getNewMsgCount() + 1);
                messageDao.saveOrUpdate(copyGroupChatBean);

                int count = messageDao.getAllUnreadMsgCount();
                NoticeEvent messageCount = new NoticeEvent();
                App.getInstance().cache_noticeBean.message_count = count;
                messageCount.messagePoint = count;
                EventBus.getDefault().post(messageCount);
            }
        }
    }


    public String getFullName(String groupName) {
        return groupName + GROUP_PREFIX + IMManager.getInstance().getConnection().getServiceName();
    }

    private static String bareJidLowerCase(String jid) {
        int slash = jid.indexOf('/');
        return (slash == -1 ? jid : jid.substring(0, slash)).toLowerCase();
    }

    @Override
    public void processPresence(Presence presence) {
        Presence.Type type = presence.getType();
        if (type == Presence.Type.unavailable) {

            List<ExtensionElement> extensionElements = presence.getExtensions();
            if (extensionElements != null && extensionElements.size() > 0) {
                for (ExtensionElement extensionElement : extensionElements) {
                    if (extensionElement instanceof MUCUser) {
                        MUCUser mucUser = (MUCUser) extensionElement;
                        // An unavailable presence with affiliation none whose bare JID is the
                        // current user's JID means this user was removed or the room destroyed, so
                        // the group is deleted locally and a destroy event posted.
                        if (mucUser.getItem() != null && MUCAffiliation.none == mucUser.getItem().getAffiliation() && mucUser.getItem().getJid() != null &&
                                bareJidLowerCase(mucUser.getItem().getJid()).equals(bareJidLowerCase(App.getUser_2().getJid()))
                                ) {

                            String from = presence.getFrom();
                            if (from != null) {
                                // The resource is cut off to get the room JID; a value without "/"
                                // is used whole.
                                from = from.substring(0, from.lastIndexOf("/") == -1 ? from.length() : from.lastIndexOf("/"));
                            }
                            deleteGroupChatSync(from);
                            IMGroupChatDestroyEvent event = new IMGroupChatDestroyEvent(from);
                            EventBus.getDefault().post(event);
                        } else if (mucUser.getItem() != null && MUCAffiliation.none == mucUser.getItem().getAffiliation() && mucUser.getItem().getJid() != null) {
                            String from = presence.getFrom();
                            if (from != null) {
                                from = from.substring(0, from.lastIndexOf("/") == -1 ? from.length() : from.lastIndexOf("/"));
                            }

                            MessageDao messageDao = new MessageDao();

                            GroupChatBean groupChatBean = messageDao.getGroupChatByName(from);
                            if (groupChatBean != null && groupChatBean.getAdminCount() > 0) {
                                GroupChatBean copyGroupChatBean = messageDao.mRealm.copyFromRealm(groupChatBean);
                                copyGroupChatBean.setAdminCount(groupChatBean.getAdminCount() - 1);
                                messageDao.saveOrUpdate(copyGroupChatBean);
                            }

                            messageDao.closeRealm();
                        }
                    }
                }
            }
        }
    }
}
