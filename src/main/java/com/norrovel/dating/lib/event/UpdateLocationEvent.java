package com.norrovel.dating.lib.event;

/**
 * The current user's location was changed on the edit page.
 */
public class UpdateLocationEvent implements BaseEvent {
}
