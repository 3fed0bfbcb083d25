package com.norrovel.dating.lib.event;

/**
 * The favourite toggle on the profile detail was set (isFave) or cleared.
 */
public class UserProfileDetailFaveEvent implements BaseEvent {
    public boolean isFave;

    /**
     * true when the toggle was set, and false when it was cleared.
     */
    public UserProfileDetailFaveEvent(boolean isFave) {
        this.isFave = isFave;
    }
}
