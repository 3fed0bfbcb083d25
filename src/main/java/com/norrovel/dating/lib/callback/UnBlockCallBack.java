package com.norrovel.dating.lib.callback;

/**
 * Result of an unblock request. Only onSuccess must be handled; the failures are optional.
 */
public abstract class UnBlockCallBack {

    /**
     * Called once the server accepted the unblock. This is the only required override.
     */
    public abstract void onSuccess();

    /**
     * The request did not reach the server.
     */
    public void onNetworkError() {
    }

    /**
     * The server refused the unblock.
     */
    public void onError() {
    }
}
