package com.norrovel.dating.message.im.iq;

import com.norrovel.dating.message.im.IMManager;

import org.jivesoftware.smack.packet.IQ;

/**
 * Deletes the history with one member for this account. The chat server keeps no way to drop
 * stored messages, so the time of the deletion is kept in the account's private XML storage
 * (XEP-0049) under a namespace per member; history older than it is not shown again.
 */
public class DeleteMsgSendIQ extends IQ {

    public static final String ElementName = "query";
    public static final String NameSpace = "jabber:iq:private";
    /**
     * The deletion of member 42 is stored as &lt;deleted xmlns="urn:norrovel:deleted:42"&gt;.
     */
    public static final String DeletedElement = "deleted";
    public static final String DeletedNameSpace = "urn:norrovel:deleted:";
    public static final String DeletedTime = "time";

    private final String userId;
    private final String time;

    public DeleteMsgSendIQ(String userId) {
        super(ElementName, NameSpace);
        this.userId = userId;
        // The deletion time is fixed when the request is created, not when it is sent.
        this.time = IMManager.formatStamp(IMManager.getDeletionTime());
        // Writes to private storage use IQ set.
        setType(Type.set);
    }

    public String getUserId() {
        return userId;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        // Each member has a namespace of its own, so storing one deletion replaces only that
        // member's earlier one.
        xml.halfOpenElement(DeletedElement).xmlnsAttribute(DeletedNameSpace + userId).rightAngleBracket();
        xml.element(DeletedTime, time);
        xml.closeElement(DeletedElement);
        return xml;
    }
}
