package com.norrovel.dating.lib.callback;

/**
 * Told when the block state of a user in the block list changed.
 */
public interface BlockedStateCallBack {

    /**
     * isBlocked is the state after the change.
     */
    public void toKnowBlockedState(boolean isBlocked);
}
