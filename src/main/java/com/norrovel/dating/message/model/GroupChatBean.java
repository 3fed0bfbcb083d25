/*
 * A Realm row per room, keyed by groupChatName, so two beans with the same room JID cannot both be
 * stored.
 */
package com.norrovel.dating.message.model;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A group chat the user is in: groupChatName is the room's JID, groupChatNaturalName the name
 * shown. The last message (body, message_type, username, time) and the unread count summarise it.
 */
public class GroupChatBean extends RealmObject {

    @PrimaryKey
    private String groupChatName;
    private String groupChatNaturalName;
    private String owner;
    private int adminCount;
    /**
     * Integer rather than int, so it can stay null, while adminCount and newMsgCount default to 0.
     */
    private Integer userid;
    private String username;
    private String body;
    private String message_type;
    /**
     * The number of unread messages in this room; 0 on a new bean.
     */
    private int newMsgCount;
    /**
     * Time of the last message, which the summary fields describe; null until set.
     */
    private Date time;

    public String getGroupChatName() {
        return groupChatName;
    }

    /**
     * Realm rejects a change of the primary key on a stored object, so this setter is only usable
     * before the bean is stored.
     */
    public void setGroupChatName(String groupChatName) {
        this.groupChatName = groupChatName;
    }

    public String getGroupChatNaturalName() {
        return groupChatNaturalName;
    }

    public void setGroupChatNaturalName(String groupChatNaturalName) {
        this.groupChatNaturalName = groupChatNaturalName;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public int getAdminCount() {
        return adminCount;
    }

    public void setAdminCount(int adminCount) {
        this.adminCount = adminCount;
    }

    public Integer getUserid() {
        return userid;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getMessage_type() {
        return message_type;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

    public int getNewMsgCount() {
        return newMsgCount;
    }

    public void setNewMsgCount(int newMsgCount) {
        this.newMsgCount = newMsgCount;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
