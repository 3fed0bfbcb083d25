package com.norrovel.dating.lib.event;

/**
 * The count of new moment notifications changed.
 */
public class MomentNotificationsUpdatedEvent implements BaseEvent {
}
