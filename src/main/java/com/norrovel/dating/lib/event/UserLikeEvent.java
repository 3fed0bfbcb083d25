package com.norrovel.dating.lib.event;

/**
 * The user liked (or unliked) user_id from the profile page.
 */
public class UserLikeEvent implements BaseEvent {
    private String user_id;
    /**
     * true for a like and false for an unlike, read through isLike.
     */
    private boolean like;

    public UserLikeEvent(String user_id, boolean like) {
        this.user_id = user_id;
        this.like = like;
    }

    public String getUser_id() {
        return user_id;
    }

    public boolean isLike() {
        return like;
    }
}
