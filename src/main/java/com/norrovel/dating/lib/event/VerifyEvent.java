/*
 * Event holding a photo-verification flag and an integer type that defaults to 0.
 */
package com.norrovel.dating.lib.event;

public class VerifyEvent implements BaseEvent{
    public boolean isVerifyPhoto;
    public int type = 0;
}
