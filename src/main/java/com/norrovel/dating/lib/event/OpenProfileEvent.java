package com.norrovel.dating.lib.event;

/**
 * Asks the screens to show the user's profile as opened (no longer hidden).
 */
public class OpenProfileEvent implements BaseEvent {
}
