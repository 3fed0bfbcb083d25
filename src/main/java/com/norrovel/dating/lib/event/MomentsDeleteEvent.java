package com.norrovel.dating.lib.event;

/**
 * The moment momentId was deleted.
 */
public class MomentsDeleteEvent implements BaseEvent {
    public String momentId;

    /**
     * The id is stored as given, and a null value is not rejected.
     */
    public MomentsDeleteEvent(String momentId) {
        this.momentId = momentId;
    }
}
