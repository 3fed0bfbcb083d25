package com.norrovel.dating.lib.event;

/**
 * The chat login state changed; isState is an IMType.IMLOGINTYPE name (SUCCESS, FAIL, CONNECTION).
 */
public class IMLoginStateEvent implements BaseEvent {
    /**
     * This is a String holding a state name. Compare it with equals against the IMLOGINTYPE names.
     */
    public String isState;

    public IMLoginStateEvent(String isState) {
        this.isState = isState;
    }
}
