/*
 * Stores one message of a chat room or group chat as a Realm row keyed by its message id. The room
 * is identified by the groupChatName text. The sender is linked as an IMUserBean when one is
 * known; otherwise only his nickname is kept in sender.
 */
package com.norrovel.dating.message.model;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One message of the chat room or of a group chat (groupChatName is the room's JID). The sender
 * is imUserBean, or only his nickname in sender when his profile is unknown.
 */
public class RoomMsg extends RealmObject {

    /**
     * Primary key: storing a message again with the same id overwrites the row.
     */
    @PrimaryKey
    private String messageid;
    private String appmessageid;
    private String groupChatName;
    /**
     * Linked member row. It can be null, and then sender is the only sign of who wrote the
     * message.
     */
    private IMUserBean imUserBean;
    private String sender;
    private String body;
    private String type;
    private int fromMe; // 1 = sent by me
    private int unread;
    /**
     * Stored as a Date, so ordering by time follows this value, not the order of arrival.
     */
    private Date time;

    public String getMessageid() {
        return messageid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public String getAppmessageid() {
        return appmessageid;
    }

    public void setAppmessageid(String appmessageid) {
        this.appmessageid = appmessageid;
    }

    public String getGroupChatName() {
        return groupChatName;
    }

    public void setGroupChatName(String groupChatName) {
        this.groupChatName = groupChatName;
    }

    public IMUserBean getImUserBean() {
        return imUserBean;
    }

    public void setImUserBean(IMUserBean imUserBean) {
        this.imUserBean = imUserBean;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getFromMe() {
        return fromMe;
    }

    public void setFromMe(int fromMe) {
        this.fromMe = fromMe;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
