package com.norrovel.dating.lib.event;

/**
 * Asks the page of one profile's moments to close.
 */
public class CloseUserActivityEvent implements BaseEvent {
}
