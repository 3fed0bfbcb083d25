/*
 * Holds a user's short profile as plain fields with getters and setters only. The nested
 * PictureBean is Serializable too, so the whole item serializes as one graph; picture stays null
 * if the answer has none, so readers check it before calling getIcon().
 */
package com.norrovel.dating.lib.bean;

import java.io.Serializable;

/**
 * The short profile of a user inside a moment, a like or a notification.
 */
public class UserItemBean implements Serializable {

    private String usr_id;
    private String username;
    private String gender;
    private PictureBean picture;
    /**
     * A String here, while UserBean keeps isGuest as an int, so the two cannot be compared
     * directly without a conversion.
     */
    private String isGuest;
    private int is_profile_hidden; // 0 = profile visible

    public String getUsr_id() {
        return usr_id;
    }

    public void setUsr_id(String usr_id) {
        this.usr_id = usr_id;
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

    public PictureBean getPicture() {
        return picture;
    }

    public void setPicture(PictureBean picture) {
        this.picture = picture;
    }

    public String getIsGuest() {
        return isGuest;
    }

    public void setIsGuest(String isGuest) {
        this.isGuest = isGuest;
    }

    public int getIs_profile_hidden() {
        return is_profile_hidden;
    }

    public void setIs_profile_hidden(int is_profile_hidden) {
        this.is_profile_hidden = is_profile_hidden;
    }
}
