/*
 * Stores one message of a one-to-one chat as a Realm row keyed by its message id. It is linked to
 * its conversation both by the imUserID text and by the imUser object. Its send state and body are
 * updated in place while a message of mine goes out. isShow is not stored and exists only for
 * display.
 */
package com.norrovel.dating.message.model;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

/**
 * One message of a one-to-one chat. imUserID names the conversation (my id + the partner's id),
 * imUser is the partner. sendState: 0 sent or received, -7 sending, -2 failed.
 */
public class Msg extends RealmObject {

    @PrimaryKey
    private String messageid;
    private String appmessageid;
    private String imUserID;
    /**
     * Linked object. Storing a message with an unmanaged partner would copy that partner into the
     * database too.
     */
    private IMUser imUser;
    private String body;
    private String type;
    private int fromMe; // 1 = sent by me
    private Date time;
    /**
     * Values come from the constants in ChatDataActivity. The value 0 is also the default for a
     * new object.
     */
    private int sendState;
    private int unread; // 1 = not read yet
    private String link; // address of an image on the server
    /**
     * Image width in pixels, with iy as the height. For a local image they are read from the
     * file's bounds when the message is created.
     */
    private int ix;
    private int iy;
    private Picture picture;
    private String emailId;
    private String emailTitle;
    /**
     * Whether the row shows its time; worked out by the list for each display.
     */
    @Ignore
    private int isShow;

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

    public String getImUserID() {
        return imUserID;
    }

    public void setImUserID(String imUserID) {
        this.imUserID = imUserID;
    }

    public IMUser getImUser() {
        return imUser;
    }

    public void setImUser(IMUser imUser) {
        this.imUser = imUser;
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

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getIx() {
        return ix;
    }

    public void setIx(int ix) {
        this.ix = ix;
    }

    public int getIy() {
        return iy;
    }

    public void setIy(int iy) {
        this.iy = iy;
    }

    public Picture getPicture() {
        return picture;
    }

    public void setPicture(Picture picture) {
        this.picture = picture;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getEmailTitle() {
        return emailTitle;
    }

    public void setEmailTitle(String emailTitle) {
        this.emailTitle = emailTitle;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }
}
