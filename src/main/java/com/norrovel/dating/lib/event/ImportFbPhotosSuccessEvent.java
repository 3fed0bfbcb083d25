package com.norrovel.dating.lib.event;

/**
 * Photos were imported from Facebook into the user's album.
 */
public class ImportFbPhotosSuccessEvent implements BaseEvent {
}
