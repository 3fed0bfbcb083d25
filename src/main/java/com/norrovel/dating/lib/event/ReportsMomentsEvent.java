package com.norrovel.dating.lib.event;

/**
 * The moment momentsId was reported, so lists hide it.
 */
public class ReportsMomentsEvent implements BaseEvent {
    public String momentsId;

    /**
     * This is the id of the reported moment, and lists hide the entry that matches it.
     */
    public ReportsMomentsEvent(String momentsId) {
        this.momentsId = momentsId;
    }
}
