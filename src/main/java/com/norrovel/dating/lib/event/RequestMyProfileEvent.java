package com.norrovel.dating.lib.event;

/**
 * Asks the own profile page to load the profile again.
 */
public class RequestMyProfileEvent implements BaseEvent {
}
