package com.norrovel.dating.message.im;

import android.text.TextUtils;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.constant.im.MsgType;
import com.norrovel.dating.lib.constant.im.UserType;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.im.extension.TimestampExtension;
import com.norrovel.dating.message.im.provider.MsgHistoryProvider;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.IMUserBean;
import com.norrovel.dating.message.model.RoomMsg;
import com.norrovel.dating.message.util.DateFormatUtils;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.jivesoftware.smackx.forward.packet.Forwarded;
import org.jivesoftware.smackx.forward.provider.ForwardedProvider;
import org.jivesoftware.smack.SmackException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import retrofit2.Response;

public class IMUtils {

    /**
     * Room history is fetched this many messages at a time.
     */
    private static final int ROOM_HISTORY_SIZE = 20;

    /**
     * The service accounts are known by their usernames, in any case. MM Counselor counts only
     * when the app shows it.
     */
    public static UserType getImUserType(IMUser imUser, boolean isShowMMCounselor) {
        // A null member, or one with no username, counts as a normal member.
        String username = imUser == null ? null : imUser.getUsername();
        if (username == null) {
            return UserType.NORMAL;
        }
        if ("support".equalsIgnoreCase(username)) {
            return UserType.SUPPORT;
        }
        if ("livesupport".equalsIgnoreCase(username)) {
            return UserType.LIVESUPPORT;
        }
        // The counselor account counts as NORMAL while isShowMMCounselor is false.
        if (isShowMMCounselor && "mmcounselor".equalsIgnoreCase(username)) {
            return UserType.MMCOUNSELOR;
        }
        return UserType.NORMAL;
    }

    /**
     * Messages of the chat room of the site webName sent before the given time (the newest ones
     * when it is null), oldest first. Runs on a background thread; an empty list when the server
     * cannot be asked.
     */
    public static List<RoomMsg> getChatRoomHository(String webName, Date before) {
        List<RoomMsg> list = new ArrayList<>();
        XMPPConnection connection = IMManager.getXMPPTCPConnection();
        if (connection == null || !connection.isAuthenticated()) {
            return list;
        }
        // The room JID: webName "lobby" gives "lobby@" followed by MUC_SERVICE.
        String room = webName + "@" + IMManager.MUC_SERVICE;
        // The end of the archive query is inclusive, so the message at the time point itself is
        // left out by asking up to one second before it.
        Date end = before == null ? null : new Date(before.getTime() - 1000);
        HistoryPage page;
        try {
            // With no start and no member filter, this asks for the last ROOM_HISTORY_SIZE (20)
            // messages of the room up to end.
            page = queryArchive(room, null, null, end, ROOM_HISTORY_SIZE);
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        }
        // The DAO holds an open Realm, and the finally below closes it even when one message
        // fails.
        MessageDao messageDao = new MessageDao();
        try {
            for (Forwarded forwarded : page.messages) {
                if (!(forwarded.getForwardedPacket() instanceof Message)) {
                    continue;
                }
                Message message = (Message) forwarded.getForwardedPacket();
                String from = message.getFrom();
                // Messages with no body, or with no nickname after the last "/", are skipped.
                if (TextUtils.isEmpty(message.getBody()) || from == null || from.lastIndexOf("/") == -1) {
                    continue;
                }
                // For example, "lobby@rooms/anna" gives the nickname "anna".
                String nickname = from.substring(from.lastIndexOf("/") + 1);
                RoomMsg roomMsg = new RoomMsg();
                // A stanza without an id gets a random one, so it gets a new id on each fetch.
                roomMsg.setMessageid(message.getStanzaId() != null ? message.getStanzaId() : UUID.randomUUID().toString());
                roomMsg.setGroupChatName(room);
                roomMsg.setType(MsgType.TYPE.CHAT.toString());
                roomMsg.setBody(message.getBody());
                roomMsg.setTime(getStamp(forwarded));
                // Case is ignored when the nickname is matched to the signed-in user.
                roomMsg.setFromMe(nickname.equalsIgnoreCase(App.getUser_2().getUsername()) ? 1 : 0);
                IMUserBean user = getRoomUser(messageDao, nickname);
                if (user != null) {
                    // The member is copied out of Realm because a managed object can no longer be
                    // used once closeRealm runs in the finally.
                    roomMsg.setImUserBean(messageDao.mRealm.copyFromRealm(user));
                } else {
                    roomMsg.setSender(nickname);
                }
                list.add(roomMsg);
            }
        } finally {
            messageDao.closeRealm();
        }
        return list;
    }

    /**
     * The member behind a room nickname: the one stored, else his profile from the server (then
     * stored); null when the server knows no such member.
     */
    public static IMUserBean getRoomUser(MessageDao messageDao, String username) {
        // The stored member is tried first, so a page of 20 messages need not make 20 server
        // calls.
        IMUserBean user = messageDao.getRoomIMUser(username);
        if (user != null) {
            return user;
        }
        try {
            // This call blocks, so the method must not run on the main thread.
            Response<UserProfileBean> response = RestClient.getUserProfileByName(username).execute();
            UserProfileBean profile = response.body();
            if (profile == null || profile.getAccount() == null || TextUtils.isEmpty(profile.getAccount().getUsr_id())) {
                return null;
            }
            // A member id that is not a number throws here and ends in the catch, which returns
            // null.
            IMUserBean bean = new IMUserBean(App.getUser_2().getUsr_id(), Integer.parseInt(profile.getAccount().getUsr_id()));
            bean.setUsername(profile.getAccount().getUsername());
            bean.setGender(profile.getAccount().getGender());
            bean.setAge(profile.getAccount().getAge());
            if (profile.getPhoto() != null) {
                bean.setPhoto(profile.getPhoto().getPicture());
            }
            // The returned object is managed by messageDao's Realm and stays valid only while that
            // Realm is open.
            messageDao.mRealm.beginTransaction();
            IMUserBean stored = messageDao.mRealm.copyToRealmOrUpdate(bean);
            messageDao.mRealm.commitTransaction();
            return stored;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * When a stored message was sent: the stamp the server put on it, else now.
     */
    public static Date getStamp(Forwarded forwarded) {
        Stanza stanza = forwarded.getForwardedPacket();
        // The order is: the delay element on the message itself, then the one on the forwarding
        // wrapper, then the server's current time.
        ExtensionElement own = stanza.getExtension(TimestampExtension.NameSpace);
        if (own instanceof TimestampExtension && ((TimestampExtension) own).getValue() != null) {
            return DateFormatUtils.stringToDateLocal(((TimestampExtension) own).getValue());
        }
        if (forwarded.getDelayInformation() != null) {
            return forwarded.getDelayInformation().getStamp();
        }
        return IMManager.getServerTime();
    }

    /**
     * One page of the message archive (XEP-0313) of the account, or of a room when archive is the
     * room's JID: the newest messages up to end (all when null), from start on, with the member
     * with (all when null), oldest first.
     */
    public static HistoryPage queryArchive(String archive, String with, Date start, Date end, int max) throws Exception {
        XMPPConnection connection = IMManager.getXMPPTCPConnection();
        if (connection == null || !connection.isAuthenticated()) {
            // This throws instead of returning an empty page, so callers can tell a failure from
            // an empty archive.
            throw new IllegalStateException("not signed in to the chat server");
        }
        // The random query id ties the result messages to this request.
        final ArchiveQuery query = new ArchiveQuery(UUID.randomUUID().toString(), with, start, end, max);
        if (archive != null) {
            query.setTo(archive);
        }
        // The collector is registered before the query is sent, so no result that arrives before
        // the answer is lost.
        PacketCollector results = connection.createPacketCollector(new StanzaFilter() {
            @Override
            public boolean accept(Stanza stanza) {
                ArchivedMessage result = stanza.getExtension(ArchivedMessage.ELEMENT, MsgHistoryProvider.MamNameSpace);
                // Only messages that carry a result element with this query id are collected.
                return stanza instanceof Message && result != null && query.queryId.equals(result.queryId);
            }
        });
        HistoryPage page = new HistoryPage();
        try {
            // The server sends the messages before its answer, so all of them are collected once
            // the answer is in.
            IQ answer = connection.createPacketCollectorAndSend(query).nextResultOrThrow();
            // complete stays false unless the answer is a fin element marked complete.
            page.complete = answer instanceof MsgHistoryProvider.HistoryFin && ((MsgHistoryProvider.HistoryFin) answer).isComplete();
            Stanza stanza;
            // pollResult does not block; it drains only what has already arrived.
            while ((stanza = results.pollResult()) != null) {
                ArchivedMessage result = stanza.getExtension(ArchivedMessage.ELEMENT, MsgHistoryProvider.MamNameSpace);
                // A result without a forwarded message is skipped.
                if (result.forwarded != null) {
                    page.messages.add(result.forwarded);
                }
            }
        } finally {
            // cancel removes the collector from the connection even when the query times out or
            // fails.
            results.cancel();
        }
        return page;
    }

    /**
     * The messages of one archive page, oldest first; complete when nothing older is left.
     */
    public static class HistoryPage {
        public final List<Forwarded> messages = new ArrayList<>();
        public boolean complete;
    }

    /**
     * The archive query: the last page of at most max messages that match the filter.
     */
    static class ArchiveQuery extends IQ {

        final String queryId;
        private final String with;
        private final Date start;
        private final Date end;
        private final int max;

        ArchiveQuery(String queryId, String with, Date start, Date end, int max) {
            super("query", MsgHistoryProvider.MamNameSpace);
            this.queryId = queryId;
            this.with = with;
            this.start = start;
            this.end = end;
            this.max = max;
            // Archive queries are sent as IQ set.
            setType(Type.set);
        }

        @Override
        protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
            // The server echoes this query id on every result message.
            xml.attribute("queryid", queryId);
            xml.rightAngleBracket();
            xml.halfOpenElement("x").xmlnsAttribute("jabber:x:data").attribute("type", "submit").rightAngleBracket();
            // The hidden FORM_TYPE field comes first and names the form as an archive query.
            field(xml, "FORM_TYPE", MsgHistoryProvider.MamNameSpace, true);
            if (with != null) {
                field(xml, "with", with, false);
            }
            if (start != null) {
                field(xml, "start", IMManager.formatStamp(start), false);
            }
            if (end != null) {
                field(xml, "end", IMManager.formatStamp(end), false);
            }
            xml.closeElement("x");
            // An empty "before" asks for the last page, so the newest messages come first.
            xml.halfOpenElement("set").xmlnsAttribute("http://jabber.org/protocol/rsm").rightAngleBracket();
            xml.element("max", String.valueOf(max));
            xml.emptyElement("before");
            xml.closeElement("set");
            return xml;
        }

        /**
         * Writes, for example, <field var="with"><value>anna</value></field>; hidden adds
         * type="hidden".
         */
        private static void field(XmlStringBuilder xml, String var, String value, boolean hidden) {
            xml.halfOpenElement("field").attribute("var", var);
            if (hidden) {
                xml.attribute("type", "hidden");
            }
            xml.rightAngleBracket();
            xml.element("value", value);
            xml.closeElement("field");
        }
    }

    /**
     * A message of the archive as the server sends it back: its query and the message with its
     * stamp.
     */
    public static class ArchivedMessage implements ExtensionElement {

        public static final String ELEMENT = "result";

        final String queryId;
        final Forwarded forwarded;

        ArchivedMessage(String queryId, Forwarded forwarded) {
            this.queryId = queryId;
            this.forwarded = forwarded;
        }

        @Override
        public String getElementName() {
            return ELEMENT;
        }

        @Override
        public String getNamespace() {
            return MsgHistoryProvider.MamNameSpace;
        }

        @Override
        public CharSequence toXML() {
            // optAttribute leaves out queryid when it is null.
            XmlStringBuilder xml = new XmlStringBuilder(this);
            xml.optAttribute("queryid", queryId);
            xml.rightAngleBracket();
            if (forwarded != null) {
                xml.append(forwarded.toXML());
            }
            xml.closeElement(this);
            return xml;
        }

        public static class Provider extends ExtensionElementProvider<ArchivedMessage> {

            @Override
            public ArchivedMessage parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
                String queryId = parser.getAttributeValue("", "queryid");
                Forwarded forwarded = null;
                // Reads up to the end tag of result at initialDepth; if several forwarded elements
                // occur, the last one is kept.
                while (true) {
                    int event = parser.next();
                    if (event == XmlPullParser.START_TAG && Forwarded.ELEMENT.equals(parser.getName())) {
                        // ForwardedProvider leaves the parser on the forwarded end tag, so the
                        // loop goes on from there.
                        forwarded = new ForwardedProvider().parse(parser, parser.getDepth());
                    } else if (event == XmlPullParser.END_TAG && parser.getDepth() == initialDepth) {
                        break;
                    }
                }
                return new ArchivedMessage(queryId, forwarded);
            }
        }
    }
}
