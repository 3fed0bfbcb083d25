package com.norrovel.dating.lib.event;

/**
 * The user skipped picking a photo.
 */
public class SelectPhotoSkipEvent implements BaseEvent {
}
