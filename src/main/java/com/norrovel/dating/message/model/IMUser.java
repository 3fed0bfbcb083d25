/*
 * Holds one conversation partner of the signed-in user together with a summary of the
 * conversation's last message and its unread count, stored as a Realm row. The two-argument
 * constructor builds the primary key from both ids. Profile fields are filled from the server's
 * answers. The summary fields (body, message_type, is_from_me, appmessageid, time) are rewritten
 * each time a new last message is stored. Most flags are kept as the server's text values rather
 * than booleans.
 */
package com.norrovel.dating.message.model;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A chat partner of the signed-in user and the summary of the conversation with him: the last
 * message (body, message_type, is_from_me, time) and the unread count. The key imUserID is my id
 * followed by the partner's id.
 */
public class IMUser extends RealmObject {

    /**
     * Built by the two-argument constructor as the string concatenation of myId and userid, so
     * myId "12" and userid 345 give "12345". Rows are looked up by this key.
     */
    @PrimaryKey
    private String imUserID;
    private String myId;
    /**
     * Integer rather than int, so it can be null when a row is made with the no-argument
     * constructor and never filled.
     */
    private Integer userid;
    private String username;
    private String gender;
    private String age;
    private String photo;
    private String country;
    private String state;
    private String city;
    private String online;
    private String isGuest;
    private String block_by_me; // "1" = I blocked him
    private int block; // 1 = blocked, as the shared code stores it
    private String hide_by_me;
    private String hide_from_me;
    /**
     * Starts true for a new partner. ChatDataActivity later sets it from the server, where only
     * "1" counts as open.
     */
    private boolean openProfile = true;
    private int can_reply;
    /**
     * Public and written directly from the server's private-album access value, with no setter.
     */
    public int isSharePrivatePhotos;
    private long fetchTime; // when the profile fields were last fetched
    /**
     * Starts at 0. ChatDataActivity sets it back to 0 as soon as one message is marked read; it is
     * never decremented there.
     */
    private Integer newMsgCount = 0;
    /**
     * The fields from here to time summarise the last message and are written together in the same
     * transaction that stores a sent message.
     */
    private String body;
    private String message_type;
    private String is_from_me; // "1" = the last message is mine
    private String appmessageid;
    private Date time;

    /**
     * Realm needs a public no-argument constructor to build managed objects; rows made this way
     * have no key until setImUserID is called.
     */
    public IMUser() {
    }

    public IMUser(String myId, Integer userid) {
        this.myId = myId;
        this.userid = userid;
        this.imUserID = myId + userid;
    }

    public String getImUserID() {
        return imUserID;
    }

    /**
     * Only the key changes; myId and userid are not kept in step with it.
     */
    public void setImUserID(String imUserID) {
        this.imUserID = imUserID;
    }

    public String getMyId() {
        return myId;
    }

    public void setMyId(String myId) {
        this.myId = myId;
    }

    public Integer getUserid() {
        return userid;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }

    /**
     * The server answers ids as text.
     */
    public void setUserid(String userid) {
        // Integer.valueOf throws NumberFormatException for null or non-numeric text, so "345"
        // works and "abc" fails. Neither setUserid overload rebuilds imUserID.
        this.userid = Integer.valueOf(userid);
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getIsGuest() {
        return isGuest;
    }

    public void setIsGuest(String isGuest) {
        this.isGuest = isGuest;
    }

    public String getBlock_by_me() {
        return block_by_me;
    }

    public void setBlock_by_me(String block_by_me) {
        this.block_by_me = block_by_me;
    }

    public int getBlock() {
        return block;
    }

    /**
     * ChatDataActivity writes 1 when block_by_me is "1" and 0 for any other value, so both fields
     * change together.
     */
    public void setBlock(int block) {
        this.block = block;
    }

    public String getHide_by_me() {
        return hide_by_me;
    }

    public void setHide_by_me(String hide_by_me) {
        this.hide_by_me = hide_by_me;
    }

    public String getHide_from_me() {
        return hide_from_me;
    }

    public void setHide_from_me(String hide_from_me) {
        this.hide_from_me = hide_from_me;
    }

    public boolean isOpenProfile() {
        return openProfile;
    }

    public void setOpenProfile(boolean openProfile) {
        this.openProfile = openProfile;
    }

    public int getCan_reply() {
        return can_reply;
    }

    /**
     * Only the value 1 counts as allowed to reply in ChatDataActivity.isCanReply.
     */
    public void setCan_reply(int can_reply) {
        this.can_reply = can_reply;
    }

    public long getFetchTime() {
        return fetchTime;
    }

    public void setFetchTime(long fetchTime) {
        this.fetchTime = fetchTime;
    }

    public Integer getNewMsgCount() {
        return newMsgCount;
    }

    public void setNewMsgCount(Integer newMsgCount) {
        this.newMsgCount = newMsgCount;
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

    public String getIs_from_me() {
        return is_from_me;
    }

    public void setIs_from_me(String is_from_me) {
        this.is_from_me = is_from_me;
    }

    public String getAppmessageid() {
        return appmessageid;
    }

    public void setAppmessageid(String appmessageid) {
        this.appmessageid = appmessageid;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
