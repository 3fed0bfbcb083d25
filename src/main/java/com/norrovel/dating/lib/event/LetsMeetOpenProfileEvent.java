package com.norrovel.dating.lib.event;

/**
 * The user opened the profile for spark. needRequestHttp tells whether the privacy state must be
 * fetched again from the server.
 */
public class LetsMeetOpenProfileEvent implements BaseEvent {
    /**
     * When false, subscribers keep the privacy state they already hold instead of asking the
     * server again.
     */
    private boolean needRequestHttp;

    public LetsMeetOpenProfileEvent(boolean needRequestHttp) {
        this.needRequestHttp = needRequestHttp;
    }

    public boolean getNeedRequestHttp() {
        return needRequestHttp;
    }
}
