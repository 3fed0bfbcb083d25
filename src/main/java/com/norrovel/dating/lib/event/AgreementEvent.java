package com.norrovel.dating.lib.event;

/**
 * The user agreed (or not) to the agreement of the given type on its web page.
 */
public class AgreementEvent implements BaseEvent {
    public String type;
    public boolean isAgreed;

    /**
     * isAgreed false means the user declined the agreement named by type.
     */
    public AgreementEvent(String type, boolean isAgreed) {
        this.type = type;
        this.isAgreed = isAgreed;
    }
}
