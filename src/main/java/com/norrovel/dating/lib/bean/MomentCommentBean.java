/*
 * Holds one comment on a moment as plain fields behind getters and setters, with no logic or
 * checks. The author is a nested OtherUserBean, which is itself Serializable, so a whole comment
 * can be serialized as one object graph.
 */
package com.norrovel.dating.lib.bean;

import java.io.Serializable;

/**
 * A comment on a moment and who wrote it; like_cnt is a number sent as a string, liked is "1" or "0".
 */
public class MomentCommentBean implements Serializable {

    private String id;
    private String activity_id;
    private String text;
    private OtherUserBean user_item;
    /**
     * Arithmetic needs a parse first, e.g. Integer.parseInt("3") + 1 gives 4; null or non-numeric
     * text makes that parse throw.
     */
    private String like_cnt;
    private String liked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public OtherUserBean getUser_item() {
        return user_item;
    }

    public void setUser_item(OtherUserBean user_item) {
        this.user_item = user_item;
    }

    public String getLike_cnt() {
        return like_cnt;
    }

    public void setLike_cnt(String like_cnt) {
        this.like_cnt = like_cnt;
    }

    public String getLiked() {
        return liked;
    }

    public void setLiked(String liked) {
        this.liked = liked;
    }
}
