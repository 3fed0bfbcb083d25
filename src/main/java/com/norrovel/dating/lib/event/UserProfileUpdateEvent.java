package com.norrovel.dating.lib.event;

/**
 * The user uid now has the name username.
 */
public class UserProfileUpdateEvent implements BaseEvent {
    public String uid;
    public String username;

    /**
     * username is the new name for uid, replacing any shown before.
     */
    public UserProfileUpdateEvent(String uid, String username) {
        this.uid = uid;
        this.username = username;
    }
}
