package com.norrovel.dating.lib.event;

/**
 * A photo picked from Instagram or Facebook was uploaded.
 */
public class PhotoUploadSuccessWithInsAndFbEvent implements BaseEvent {
}
