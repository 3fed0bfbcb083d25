package com.norrovel.dating.lib.event;

/**
 * The push service received a notification; the notice counters should be fetched again.
 */
public class NotificationServiceEvent implements BaseEvent {
}
