package com.norrovel.dating.message.im;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.constant.im.IMType;
import com.norrovel.dating.lib.constant.im.MsgType;
import com.norrovel.dating.lib.event.IMChatUIEvent;
import com.norrovel.dating.lib.event.IMLoginStateEvent;
import com.norrovel.dating.lib.event.NoticeEvent;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.service.StartServiceType;
import com.norrovel.dating.lib.utils.CacheUtils;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.groupchat.GroupChatManager;
import com.norrovel.dating.message.im.Task.IMCommonTaskThread;
import com.norrovel.dating.message.im.extension.ProfileIdExtension;
import com.norrovel.dating.message.im.extension.SenderIDExtension;
import com.norrovel.dating.message.im.extension.TimestampExtension;
import com.norrovel.dating.message.im.iq.DeleteMsgSendIQ;
import com.norrovel.dating.message.im.provider.MsgHistoryProvider;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.util.DateFormatUtils;
import com.norrovel.dating.message.xmpp.XMPPReconnectionListener;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.util.XmppStringUtils;
import org.jivesoftware.smackx.bookmarks.BookmarkManager;
import org.jivesoftware.smackx.iqprivate.PrivateDataManager;
import org.jivesoftware.smackx.iqprivate.packet.DefaultPrivateData;
import org.jivesoftware.smackx.iqprivate.packet.PrivateData;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.time.EntityTimeManager;
import org.jivesoftware.smackx.time.packet.Time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import io.realm.Realm;
import retrofit2.Response;

/**
 * The one connection to the chat server (XMPP). The user signs in with the local part of his JID
 * and the password of his account; one-to-one messages are stored as they come in, and the chat
 * room and group chats are rooms of the MUC service.
 * The server is a setting: system properties xmpp.host, xmpp.port, xmpp.domain, xmpp.muc and
 * xmpp.webname (the site name, which names the chat room).
 */
public class IMManager {

    /**
     * Read once when the class loads; setting these properties later has no effect.
     */
    public static final String HOST = System.getProperty("xmpp.host", "127.0.0.1");
    public static final int PORT = Integer.getInteger("xmpp.port", 5222);
    public static final String DOMAIN = System.getProperty("xmpp.domain", "localhost");
    public static final String MUC_SERVICE = System.getProperty("xmpp.muc", "conference." + DOMAIN);
    public static String webName = System.getProperty("xmpp.webname", "norrovel");
    /**
     * The site's chat room.
     */
    public static String CHATROMM_JID = webName + "@" + MUC_SERVICE;
    /**
     * Server time minus device time, in milliseconds.
     */
    public static volatile long TimeDifference = 0;

    private static final String RESOURCE = "android";
    /**
     * The message type and image size (a mail's email_id and title) travel in this element
     * beside the body.
     */
    private static final String TYPE_ELEMENT = "msgtype";

    private static IMManager instance;
    /**
     * Static helpers read it without the lock, so they copy it into a local before the null check
     * and use.
     */
    private static volatile XMPPTCPConnection connection;

    private final IMCommonTaskThread commonThread = new IMCommonTaskThread();
    private volatile MsgChangedListener msgChangedListener;
    /**
     * Incoming messages are handled on several threads; one at a time, so two messages from a
     * new member make one conversation and count twice.
     */
    private final Object incomingLock = new Object();

    static {
        // ProviderManager is process-wide. Registered once here, before any connection is made, so
        // archived messages and the custom extensions parse from the first stanza.
        TimestampExtension.Provider timestampProvider = new TimestampExtension.Provider();
        ProviderManager.addExtensionProvider(TimestampExtension.ElementName, TimestampExtension.NameSpace, timestampProvider);
        ProviderManager.addExtensionProvider(ProfileIdExtension.ElementName, ProfileIdExtension.NameSpace, new ProfileIdExtension.Provider());
        ProviderManager.addExtensionProvider(SenderIDExtension.ElementName, SenderIDExtension.NameSpace, new SenderIDExtension.Provider());
        ProviderManager.addExtensionProvider(IMUtils.ArchivedMessage.ELEMENT, MsgHistoryProvider.MamNameSpace, new IMUtils.ArchivedMessage.Provider());
        ProviderManager.addIQProvider(MsgHistoryProvider.FinElement, MsgHistoryProvider.MamNameSpace, new MsgHistoryProvider());
    }

    private IMManager() {
    }

    public static synchronized IMManager getInstance() {
        if (instance == null) {
            instance = new IMManager();
        }
        return instance;
    }

    public synchronized Thread getCommonThread() {
        // Started on first use; later calls return it as it is while it runs.
        if (!commonThread.isAlive()) {
            commonThread.start();
        }
        return commonThread;
    }

    /**
     * The connection, made (not connected) on first use.
     */
    public synchronized XMPPTCPConnection getConnection() {
        if (connection == null) {
            XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                    .setHost(HOST)
                    .setPort(PORT)
                    .setServiceName(DOMAIN)
                    .setResource(RESOURCE)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                    .setSendPresence(true)
                    .build();
            XMPPTCPConnection conn = new XMPPTCPConnection(config);
            conn.addConnectionListener(XMPPReconnectionListener.getConnectionListener());
            // Async listeners run on several threads at once, hence incomingLock. The filter only
            // passes Message stanzas, so the cast holds.
            conn.addAsyncStanzaListener(new StanzaListener() {
                @Override
                public void processPacket(Stanza stanza) {
                    onChatMessage((Message) stanza);
                }
            }, MessageTypeFilter.NORMAL_OR_CHAT);
            MultiUserChatManager.getInstanceFor(conn).addInvitationListener(new InvitationListener() {
                @Override
                public void invitationReceived(XMPPConnection conn, MultiUserChat room, String inviter, String reason, String password, Message message) {
                    onInvitation(room);
                }
            });
            ReconnectionManager.getInstanceFor(conn).enableAutomaticReconnection();
            connection = conn;
        }
        return connection;
    }

    public static XMPPTCPConnection getXMPPTCPConnection() {
        return connection;
    }

    public boolean isConnected() {
        XMPPTCPConnection conn = connection;
        return conn != null && conn.isConnected() && conn.isAuthenticated();
    }

    public static void enableAutoReconnect(boolean enable) {
        XMPPTCPConnection conn = connection;
        if (conn == null) {
            return;
        }
        if (enable) {
            ReconnectionManager.getInstanceFor(conn).enableAutomaticReconnection();
        } else {
            ReconnectionManager.getInstanceFor(conn).disableAutomaticReconnection();
        }
    }

    /**
     * Signs the saved user in; blocks, so it runs off the UI thread. LOGIN keeps a connection
     * that is already signed in, RESTART replaces it. The state is cached and posted as an
     * IMLoginStateEvent.
     */
    public synchronized void login(String serviceType) {
        UserBean user = App.getUser_2();
        // A password is required, and either a JID or a username to derive one from.
        if (user == null || TextUtils.isEmpty(user.getPassword()) || (TextUtils.isEmpty(user.getJid()) && TextUtils.isEmpty(user.getUsername()))) {
            setLoginState(IMType.IMLOGINTYPE.FAIL);
            return;
        }
        setLoginState(IMType.IMLOGINTYPE.LOADING);
        XMPPTCPConnection conn = getConnection();
        try {
            // The stored JID wins. Otherwise e.g. "Ann" gives "ann@localhost", and the local part
            // "ann" is the login name.
            String account = TextUtils.isEmpty(user.getJid()) ? getJIDName(user.getUsername()) : user.getJid();
            String username = XmppStringUtils.parseLocalpart(account);
            // getUser() is non-null once this connection has been signed in, even after it drops.
            boolean otherUser = conn.getUser() != null && !username.equalsIgnoreCase(XmppStringUtils.parseLocalpart(conn.getUser()));
            if (otherUser) {
                // Smack signs a connection in again as its last user when it connects: another
                // user gets a new connection.
                enableAutoReconnect(false);
                // The listener is removed before the disconnect so this close is not reported as a
                // drop. The old connection keeps no listener.
                conn.removeConnectionListener(XMPPReconnectionListener.getConnectionListener());
                conn.disconnect();
                connection = null;
                conn = getConnection();
            } else if (conn.isConnected() && StartServiceType.TYPE.RESTART.toString().equals(serviceType)) {
                // Only the connection is closed; the same object is connected again below.
                closeConnection(true);
            }
            if (!conn.isConnected()) {
                conn.connect();
            }
            if (!conn.isAuthenticated()) {
                conn.login(username, user.getPassword(), RESOURCE);
            }
            // Reconnection was switched off for a new connection only in the other-user branch; it
            // is switched back on here in every case.
            enableAutoReconnect(true);
            // Before SUCCESS is posted, so anything reacting to it stamps with the corrected
            // clock.
            syncServerTime(conn);
            setLoginState(IMType.IMLOGINTYPE.SUCCESS);
            GroupChatManager.getInstance().initAllGroupChat();
        } catch (Exception e) {
            e.printStackTrace();
            // A connection left half signed in is dropped, so the next login starts from
            // connect().
            if (conn.isConnected()) {
                closeConnection(true);
            }
            setLoginState(IMType.IMLOGINTYPE.FAIL);
        }
    }

    /**
     * Disconnects when connected (true); the connection itself is kept for the next login, and a
     * connection dropped on an error is left to the automatic reconnection.
     */
    public void closeConnection(boolean disconnect) {
        XMPPTCPConnection conn = connection;
        if (conn == null || !disconnect || !conn.isConnected()) {
            return;
        }
        // The listener would report this close and call back here; it is put back afterwards for
        // the next connection.
        conn.removeConnectionListener(XMPPReconnectionListener.getConnectionListener());
        conn.disconnect();
        // Put back so the next connect on this same object is watched again.
        conn.addConnectionListener(XMPPReconnectionListener.getConnectionListener());
    }

    public static void sendPresense() throws SmackException.NotConnectedException {
        XMPPTCPConnection conn = connection;
        if (conn == null) {
            throw new SmackException.NotConnectedException();
        }
        conn.sendStanza(new Presence(Presence.Type.available));
    }

    /**
     * The bare JID of a member of this site, e.g. "ann" gives "ann@localhost".
     */
    public static String getJIDName(String username) {
        // Locale.US keeps lower-casing fixed whatever the device locale, so "I" always becomes
        // "i".
        return username.toLowerCase(Locale.US) + "@" + DOMAIN;
    }

    /**
     * The site's chat room (not joined by this call); null before the first connection.
     */
    public static MultiUserChat getMultiUserChat() {
        XMPPTCPConnection conn = connection;
        if (conn == null) {
            return null;
        }
        return MultiUserChatManager.getInstanceFor(conn).getMultiUserChat(CHATROMM_JID);
    }

    public void setMsgChangedListener(MsgChangedListener listener) {
        msgChangedListener = listener;
    }

    /**
     * Device time corrected by the server's clock.
     */
    public static Date getServerTime() {
        // Before the first successful sync, TimeDifference is 0 and this is device time.
        return new Date(System.currentTimeMillis() + TimeDifference);
    }

    /**
     * A UTC stamp such as "2020-01-02T03:04:05Z".
     */
    public static String formatStamp(Date date) {
        // SimpleDateFormat is not thread-safe, so each call makes its own.
        SimpleDateFormat format = new SimpleDateFormat(DateFormatUtils.time_format_time_zone, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * Sends a one-to-one message, stamped, with my user id and its type (and image size).
     */
    public void sendMessage(String toUsername, String messageId, String body, String type, int ix, int iy) throws SmackException.NotConnectedException {
        XMPPTCPConnection conn = connection;
        if (conn == null || !conn.isAuthenticated()) {
            throw new SmackException.NotConnectedException();
        }
        Message message = new Message(getJIDName(toUsername), Message.Type.chat);
        // The receiver stores the message under this id and drops a second copy with the same id.
        message.setStanzaId(messageId);
        message.setBody(body);
        SenderIDExtension sender = new SenderIDExtension();
        sender.setValue(App.getUser_2().getUsr_id());
        message.addExtension(sender);
        message.addExtension(new TimestampExtension(formatStamp(getServerTime())));
        DefaultExtensionElement typeElement = new DefaultExtensionElement(TYPE_ELEMENT, SenderIDExtension.NameSpace);
        typeElement.setValue("type", type);
        // The size is sent only when both sides are positive; otherwise the receiver reads 0 for
        // both.
        if (ix > 0 && iy > 0) {
            typeElement.setValue("ix", String.valueOf(ix));
            typeElement.setValue("iy", String.valueOf(iy));
        }
        message.addExtension(typeElement);
        conn.sendStanza(message);
    }

    /**
     * When the history with a member was last deleted (from the account's private storage), or
     * null when never.
     */
    public static Date getDeletedTime(Integer userId) {
        // A deletion made on this device is kept here too: its time reaches the server only at
        // the end of the IM task queue, and a contact refresh before that must honour it.
        Date here = new Date(deletions().getLong(App.getUser_2().getUsr_id() + userId, 0));
        // A kept time of 0 means never. Without a signed-in connection or a user id, only the
        // local record counts.
        XMPPTCPConnection conn = connection;
        if (conn == null || !conn.isAuthenticated() || userId == null) {
            return here.getTime() > 0 ? here : null;
        }
        try {
            // Each member has his own namespace, e.g. DeletedNameSpace + 42.
            PrivateData data = PrivateDataManager.getInstanceFor(conn).getPrivateData(DeleteMsgSendIQ.DeletedElement, DeleteMsgSendIQ.DeletedNameSpace + userId);
            if (data instanceof DefaultPrivateData) {
                String time = ((DefaultPrivateData) data).getValue(DeleteMsgSendIQ.DeletedTime);
                if (!TextUtils.isEmpty(time)) {
                    Date server = DateFormatUtils.stringToDateLocal(time);
                    // The later of the server's and this device's time wins.
                    return server.after(here) ? server : here;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return here.getTime() > 0 ? here : null;
    }

    /**
     * Keeps the time the history with a member (his conversation, myId + userId) is deleted on
     * this device; call it before the local copy goes.
     */
    public static void keepDeletedTime(String imUserID) {
        // commit() writes before returning, so a contact refresh started right after sees it.
        deletions().edit().putLong(imUserID, getDeletionTime().getTime()).commit();
    }

    /**
     * The time a deletion made now is kept at. The server's clock is read in whole seconds, so
     * getServerTime() runs up to a second behind it, and stamps are whole seconds: the whole
     * second after getServerTime()'s is no earlier than the stamp of a message sent before now.
     */
    public static Date getDeletionTime() {
        // E.g. a server time of 5,300 ms gives 6,000 ms. An exact 5,000 ms also gives 6,000 ms.
        return new Date(getServerTime().getTime() / 1000 * 1000 + 1000);
    }

    private static SharedPreferences deletions() {
        return App.getInstance().getSharedPreferences(DeleteMsgSendIQ.DeletedElement, Context.MODE_PRIVATE);
    }

    /**
     * Stores a one-to-one message (live, or from the archive with isHistory) in the conversation
     * with its other side, and updates the conversation's summary. Returns the stored message, or
     * null when it was not stored (no body, already stored, unknown member).
     */
    public Msg saveMessage(MessageDao messageDao, Message message, Date time, boolean isHistory) {
        // Messages without a body, sender or recipient are never stored.
        if (TextUtils.isEmpty(message.getBody()) || message.getFrom() == null || message.getTo() == null) {
            return null;
        }
        String myName = App.getUser_2().getUsername();
        String fromName = XmppStringUtils.parseLocalpart(message.getFrom());
        boolean fromMe = fromName != null && fromName.equalsIgnoreCase(myName);
        // A message without a stanza id gets a random one, so a second copy of it is never
        // recognised as already stored.
        String messageId = message.getStanzaId() != null ? message.getStanzaId() : UUID.randomUUID().toString();
        // Live delivery and archive refreshes can bring the same message; only the first one is
        // stored.
        if (messageDao.getMsgByMessageId(messageId) != null) {
            return null;
        }
        String userId = null;
        // Only messages from the other side carry his user id; mine carry my own, so the
        // conversation is found by the recipient's name.
        if (!fromMe) {
            SenderIDExtension sender = message.getExtension(SenderIDExtension.ElementName, SenderIDExtension.NameSpace);
            userId = sender != null ? sender.getValue() : null;
        }
        IMUser imUser = getIMUser(messageDao, userId, XmppStringUtils.parseLocalpart(fromMe ? message.getTo() : message.getFrom()));
        if (imUser == null) {
            return null;
        }
        DefaultExtensionElement typeElement = message.getExtension(TYPE_ELEMENT, SenderIDExtension.NameSpace);
        // CHAT when the element is missing. IMAGE or EMAIL can only come from a present element,
        // which the reads below depend on.
        String type = typeElement != null && typeElement.getValue("type") != null ? typeElement.getValue("type") : MsgType.TYPE.CHAT.toString();
        if (time == null) {
            TimestampExtension stamp = message.getExtension(TimestampExtension.ElementName, TimestampExtension.NameSpace);
            // Archive callers pass the archive's stamp. Live messages use their own stamp, or the
            // server time when they have none.
            time = stamp != null && stamp.getValue() != null ? DateFormatUtils.stringToDateLocal(stamp.getValue()) : getServerTime();
        }
        String openId = commonThread.mIMUserID;
        // Counts as read when it is history, is mine, or belongs to the conversation open now.
        boolean isRead = isHistory || fromMe || imUser.getImUserID().equals(openId);

        Msg msg = new Msg();
        msg.setMessageid(messageId);
        msg.setAppmessageid(messageId);
        msg.setImUserID(imUser.getImUserID());
        msg.setImUser(imUser);
        msg.setBody(message.getBody());
        msg.setType(type);
        msg.setFromMe(fromMe ? 1 : 0);
        msg.setTime(time);
        msg.setUnread(isRead ? 0 : 1);
        if (MsgType.TYPE.IMAGE.toString().equals(type)) {
            msg.setLink(message.getBody());
            msg.setIx(parseInt(typeElement.getValue("ix")));
            msg.setIy(parseInt(typeElement.getValue("iy")));
        } else if (MsgType.TYPE.EMAIL.toString().equals(type)) {
            // The notice of a mail sent on the site names the mail (for show_mail) and its title.
            msg.setEmailId(typeElement.getValue("email_id"));
            msg.setEmailTitle(typeElement.getValue("title"));
        }

        // Realm instances are bound to their thread, so each caller brings its own MessageDao.
        Realm realm = messageDao.mRealm;
        realm.beginTransaction();
        // Replaces any stored object with the same primary key.
        Msg stored = realm.copyToRealmOrUpdate(msg);
        // The summary follows the newest message only; older history leaves it as it is.
        if (imUser.getTime() == null || !time.before(imUser.getTime())) {
            imUser.setBody(msg.getBody());
            imUser.setMessage_type(type);
            imUser.setIs_from_me(fromMe ? "1" : "0");
            imUser.setAppmessageid(messageId);
            imUser.setTime(time);
        }
        if (!isRead) {
            // A null count is taken as 0.
            imUser.setNewMsgCount((imUser.getNewMsgCount() == null ? 0 : imUser.getNewMsgCount()) + 1);
        }
        realm.commitTransaction();
        return stored;
    }

    /**
     * The stored conversation with a member, found by his user id or his username; a new one is
     * made from his profile on the server when none is stored.
     */
    public IMUser getIMUser(MessageDao messageDao, String userId, String username) {
        String myId = App.getUser_2().getUsr_id();
        IMUser imUser = null;
        if (!TextUtils.isEmpty(userId)) {
            // The conversation key is the two ids joined as strings, e.g. "12" and "345" give
            // "12345".
            imUser = messageDao.getIMUser(myId + userId);
        }
        if (imUser == null && !TextUtils.isEmpty(username)) {
            imUser = messageDao.getIMUserByUserName(username);
        }
        // With no username there is nothing to look him up by on the server, so null stays null.
        if (imUser != null || TextUtils.isEmpty(username)) {
            return imUser;
        }
        try {
            // Blocking network calls on the caller's thread.
            Response<UserProfileBean> response = TextUtils.isEmpty(userId)
                    ? RestClient.getUserProfileByName(username).execute()
                    : RestClient.getUserProfile(userId).execute();
            UserProfileBean profile = response.body();
            if (profile == null || profile.getAccount() == null || TextUtils.isEmpty(profile.getAccount().getUsr_id())) {
                return null;
            }
            // A non-numeric user id throws here and ends in the catch, returning null.
            IMUser newUser = new IMUser(myId, Integer.parseInt(profile.getAccount().getUsr_id()));
            newUser.setUsername(profile.getAccount().getUsername());
            newUser.setGender(profile.getAccount().getGender());
            newUser.setAge(profile.getAccount().getAge());
            if (profile.getPhoto() != null) {
                newUser.setPhoto(profile.getPhoto().getPicture());
            }
            newUser.setNewMsgCount(0);
            messageDao.mRealm.beginTransaction();
            IMUser stored = messageDao.mRealm.copyToRealmOrUpdate(newUser);
            messageDao.mRealm.commitTransaction();
            return stored;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A one-to-one message came in: it is stored, the open chat is told, and the unread total is
     * posted.
     */
    private void onChatMessage(Message message) {
        if (TextUtils.isEmpty(message.getBody()) || App.getUser_2() == null) {
            return;
        }
        MessageDao messageDao = new MessageDao();
        try {
            Msg msg;
            // Only the save is serialised; the events below are posted outside the lock.
            synchronized (incomingLock) {
                msg = saveMessage(messageDao, message, null, false);
            }
            if (msg == null) {
                return;
            }
            IMChatUIEvent chatUIEvent = new IMChatUIEvent();
            chatUIEvent.chatUserID = msg.getImUser().getUserid();
            chatUIEvent.isNewMessage = true;
            EventBus.getDefault().post(chatUIEvent);

            MsgChangedListener listener = msgChangedListener;
            // Only the conversation open now is told of the new message.
            if (listener != null && msg.getImUserID().equals(commonThread.mIMUserID)) {
                listener.onMsgChanged(msg);
            }

            // The unread total across all conversations, not just this one.
            int count = messageDao.getAllUnreadMsgCount();
            App.getInstance().cache_noticeBean.message_count = count;
            NoticeEvent noticeEvent = new NoticeEvent();
            noticeEvent.messagePoint = count;
            EventBus.getDefault().post(noticeEvent);
        } finally {
            messageDao.closeRealm();
        }
    }

    /**
     * An invitation to a group chat: the room is bookmarked, which is what the group chats are
     * joined from, and joined.
     */
    private void onInvitation(final MultiUserChat room) {
        // Room info and the bookmark are blocking round trips to the server, so they run on a
        // thread of their own.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    XMPPTCPConnection conn = getConnection();
                    String name = MultiUserChatManager.getInstanceFor(conn).getRoomInfo(room.getRoom()).getName();
                    // A room without a name is bookmarked under its JID.
                    BookmarkManager.getBookmarkManager(conn).addBookmarkedConference(TextUtils.isEmpty(name) ? room.getRoom() : name, room.getRoom(), true, null, null);
                    GroupChatManager.getInstance().initAllGroupChat();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "im-invitation").start();
    }

    /**
     * Works out TimeDifference from the server's clock (XEP-0202); kept as it was when the server
     * does not answer.
     */
    private void syncServerTime(XMPPTCPConnection conn) {
        try {
            Time time = EntityTimeManager.getInstanceFor(conn).getTime(conn.getServiceName());
            if (time != null && time.getTime() != null) {
                // Server time minus device time. A later sign-in measures it again.
                TimeDifference = time.getTime().getTime() - System.currentTimeMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setLoginState(IMType.IMLOGINTYPE state) {
        CacheUtils.getInstance().setIMLoginState(state.toString());
        EventBus.getDefault().post(new IMLoginStateEvent(state.toString()));
    }

    private static int parseInt(String value) {
        try {
            // A missing or non-numeric value gives 0.
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
