package com.norrovel.dating.lib.service;

/**
 * Why the chat login is started: LOGIN after the user signed in, RESTART to log in again with the
 * cached account.
 */
public class StartServiceType {

    /**
     * This enum is nested in a holder class, so callers write StartServiceType.TYPE.LOGIN.
     */
    public enum TYPE {
        LOGIN,
        RESTART
    }
}
