/*
 * Records one like on a moment with getters and setters only: the moment id, the liker's id and
 * the liker's short profile.
 */
package com.norrovel.dating.lib.bean;

import java.io.Serializable;

/**
 * A like on a moment and who gave it.
 */
public class MomentLikeBean implements Serializable {

    private String activity_id;
    /**
     * Held apart from user_item, so nothing here keeps this id and user_item.usr_id the same.
     */
    private String usr_id;
    private UserItemBean user_item;

    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public String getUsr_id() {
        return usr_id;
    }

    public void setUsr_id(String usr_id) {
        this.usr_id = usr_id;
    }

    public UserItemBean getUser_item() {
        return user_item;
    }

    public void setUser_item(UserItemBean user_item) {
        this.user_item = user_item;
    }
}
