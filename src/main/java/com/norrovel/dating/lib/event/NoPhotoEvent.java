package com.norrovel.dating.lib.event;

/**
 * The user's album has no photo left.
 */
public class NoPhotoEvent implements BaseEvent {
}
