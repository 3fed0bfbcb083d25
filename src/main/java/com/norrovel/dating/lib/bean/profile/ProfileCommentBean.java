/*
 * Holds one profile comment with its author, as getters and setters over four fields; the author
 * is a nested UserProfileItemBean.
 */
package com.norrovel.dating.lib.bean.profile;

import java.io.Serializable;

/**
 * A comment on a profile and who wrote it; active is "2" when the profile owner hid it.
 */
public class ProfileCommentBean implements Serializable {

    private String comment_id;
    private String text;
    /**
     * A String, so a check is written as text, e.g. "2".equals(active) gives false for null, and a
     * missing value reads as not hidden instead of throwing.
     */
    private String active;
    private UserProfileItemBean user_item;

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public UserProfileItemBean getUser_item() {
        return user_item;
    }

    public void setUser_item(UserProfileItemBean user_item) {
        this.user_item = user_item;
    }
}
