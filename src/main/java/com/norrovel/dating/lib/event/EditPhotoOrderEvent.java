package com.norrovel.dating.lib.event;

/**
 * The user asked to edit the order of the album photos.
 */
public class EditPhotoOrderEvent implements BaseEvent {
}
