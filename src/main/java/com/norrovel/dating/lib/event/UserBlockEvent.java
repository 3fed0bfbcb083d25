package com.norrovel.dating.lib.event;

/**
 * The block state with userId changed: blockState "1" blocked, "0" unblocked. type tells the
 * sender, so a view can skip its own events.
 */
public class UserBlockEvent implements BaseEvent {
    public String userId;
    /**
     * This is a String flag, so compare it with "1" or "0" using equals.
     */
    public String blockState;
    /**
     * The constructor does not set this, so it stays 0 unless the sender assigns it.
     */
    public int type;

    public UserBlockEvent(String userId, String blockState) {
        this.userId = userId;
        this.blockState = blockState;
    }
}
