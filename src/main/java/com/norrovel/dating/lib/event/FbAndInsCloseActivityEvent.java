package com.norrovel.dating.lib.event;

/**
 * Picking from Instagram/Facebook ended without a photo. ErrorCode 404 offline, 4040 no
 * Instagram photos, 4041 no Facebook photos.
 */
public class FbAndInsCloseActivityEvent implements BaseEvent {
    public int ErrorCode;

    /**
     * The code is kept as passed and is not checked against the listed values.
     */
    public FbAndInsCloseActivityEvent(int errorCode) {
        this.ErrorCode = errorCode;
    }
}
