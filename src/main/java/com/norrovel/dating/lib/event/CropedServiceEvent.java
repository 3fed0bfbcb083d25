package com.norrovel.dating.lib.event;

import android.graphics.Bitmap;

/**
 * A cropped photo handed back to the page that asked for it instead of being uploaded.
 */
public class CropedServiceEvent implements BaseEvent {
    /**
     * All fields start unset (code 0, cropedBitmap null, isActivity false) until the poster fills
     * them.
     */
    public int code;
    public Bitmap cropedBitmap;
    public boolean isActivity;
}
