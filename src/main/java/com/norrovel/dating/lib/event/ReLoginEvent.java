package com.norrovel.dating.lib.event;

/**
 * A new login after the session ran out ended; loginResult tells whether it worked.
 */
public class ReLoginEvent implements BaseEvent {
    /**
     * false covers both a rejected login (onError) and a failed request (onFailure) in
     * CustomCallBack.reLogin.
     */
    private boolean loginResult;

    public ReLoginEvent(boolean loginResult) {
        this.loginResult = loginResult;
    }

    public boolean getLoginResult() {
        return loginResult;
    }
}
