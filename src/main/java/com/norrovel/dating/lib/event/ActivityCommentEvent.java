package com.norrovel.dating.lib.event;

import com.norrovel.dating.lib.bean.MomentCommentBean;

/**
 * A comment posted on a moment; activityId is the moment the comment belongs to.
 */
public class ActivityCommentEvent implements BaseEvent {
    public MomentCommentBean commentBean;
    public String activityId;

    /**
     * Both references are stored as passed. Neither is checked for null.
     */
    public ActivityCommentEvent(MomentCommentBean commentBean, String activityId) {
        this.commentBean = commentBean;
        this.activityId = activityId;
    }
}
