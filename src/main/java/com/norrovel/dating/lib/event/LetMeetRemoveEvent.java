package com.norrovel.dating.lib.event;

/**
 * The spark like with user_id was undone (unlike, block), so the match is gone.
 */
public class LetMeetRemoveEvent implements BaseEvent {
    public String user_id;

    /**
     * This is the other user's id, carried as a String, whose match was undone.
     */
    public LetMeetRemoveEvent(String user_id) {
        this.user_id = user_id;
    }
}
