package com.norrovel.dating.lib.event;

/**
 * Sent from the private album of userId; isUnblocked tells that the user was unblocked on the way.
 */
public class ProfileRequestPrivateAlbumEvent implements BaseEvent {
    public String userId;
    /**
     * This is true when userId was unblocked on the way to the album, which other screens may need
     * to reflect.
     */
    public boolean isUnblocked;

    public ProfileRequestPrivateAlbumEvent(String userId, boolean isUnblocked) {
        this.userId = userId;
        this.isUnblocked = isUnblocked;
    }
}
