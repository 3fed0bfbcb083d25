package com.norrovel.dating.lib.event;

/**
 * A user was blocked from the report of one of his photos.
 */
public class ReportImageBlockUserEvent implements BaseEvent {
}
