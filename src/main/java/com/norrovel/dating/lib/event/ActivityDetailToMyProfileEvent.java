package com.norrovel.dating.lib.event;

/**
 * Asks the moment detail page to open the user's own profile.
 */
public class ActivityDetailToMyProfileEvent implements BaseEvent {
}
