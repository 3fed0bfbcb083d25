package com.norrovel.dating.lib.event;

/**
 * Access to a user's private photos was requested.
 */
public class RequestPrivatePhotoEvent implements BaseEvent {
}
