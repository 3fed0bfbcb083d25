package com.norrovel.dating.lib.event;

/**
 * The wink state with userId changed: winkState 1 winked, 0 not.
 */
public class UserWinkEvent implements BaseEvent {
    public String userId;
    /**
     * This is an int flag, 1 for winked and 0 for not. Both fields stay unset until the poster
     * assigns them.
     */
    public int winkState;
}
