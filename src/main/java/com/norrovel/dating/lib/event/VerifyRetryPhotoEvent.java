package com.norrovel.dating.lib.event;

/**
 * A new photo was taken or picked for the verification preview. photoPath is its uri.
 */
public class VerifyRetryPhotoEvent implements BaseEvent {
    public boolean isVeriryPhoto;
    /**
     * This holds a uri string, so parse it as a uri, not as a file path.
     */
    public String photoPath;
    public boolean isCapturePhoto;
}
