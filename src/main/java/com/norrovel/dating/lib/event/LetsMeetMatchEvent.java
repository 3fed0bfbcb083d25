package com.norrovel.dating.lib.event;

/**
 * A spark like with user_id turned into a match.
 */
public class LetsMeetMatchEvent implements BaseEvent {
    public String user_id;

    /**
     * This is the id of the other user in the new match, carried as a String.
     */
    public LetsMeetMatchEvent(String user_id) {
        this.user_id = user_id;
    }
}
