package com.norrovel.dating.lib.event;

/**
 * Notifications about a deleted item go away: with type "0" activityId is a notification id,
 * with "1" a comment id.
 */
public class MomentsNotificationDeleteEvent implements BaseEvent {
    public String activityId;
    /**
     * This is a String, so compare it with equals. "0" makes activityId a notification id, and "1"
     * makes it a comment id.
     */
    public String type;

    public MomentsNotificationDeleteEvent(String activityId, String type) {
        this.activityId = activityId;
        this.type = type;
    }
}
