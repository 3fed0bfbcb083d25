package com.norrovel.dating.lib.event;

/**
 * A comment on the user's profile was hidden (isHide) or shown again.
 */
public class ProfileCommentHideEvent implements BaseEvent {
    public String commentId;
    /**
     * true hides the comment, and false shows it again.
     */
    public boolean isHide;

    public ProfileCommentHideEvent(String commentId, boolean isHide) {
        this.commentId = commentId;
        this.isHide = isHide;
    }
}
