package com.norrovel.dating.lib.event;

/**
 * A photo picked from Instagram or Facebook; mUrl is its address.
 */
public class FbAndInsImageEvent implements BaseEvent {
    public String mUrl;

    /**
     * The address is stored as given and is not checked for null or empty.
     */
    public FbAndInsImageEvent(String url) {
        this.mUrl = url;
    }
}
