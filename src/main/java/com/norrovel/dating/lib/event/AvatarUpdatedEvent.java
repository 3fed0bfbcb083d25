package com.norrovel.dating.lib.event;

/**
 * The current user's avatar changed; views showing it reload it from the cached user.
 */
public class AvatarUpdatedEvent implements BaseEvent {
}
