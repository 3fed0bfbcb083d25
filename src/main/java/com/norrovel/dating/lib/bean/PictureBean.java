package com.norrovel.dating.lib.bean;

import java.io.Serializable;

/**
 * One photo: the full picture and the small icon URL, its id, description and state.
 */
public class PictureBean implements Serializable {

    private String item_id;
    private String picture;
    private String icon;
    private String desc;
    /**
     * Left unset, active is 0, and so it reads as waiting for approval.
     */
    private int active; // 0 = waiting for approval
    /**
     * Defaults to 0, so a picture from an answer reads as not from the phone.
     */
    private int from_local; // 1 = taken from the phone, not yet on the server
    private String messageId; // the chat message the photo came with
    /**
     * The accessors are isPrivate and setPrivate, so a JavaBeans-style mapper sees the property as
     * "private", not "isPrivate".
     */
    private boolean isPrivate;

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getFrom_local() {
        return from_local;
    }

    public void setFrom_local(int from_local) {
        this.from_local = from_local;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }
}
