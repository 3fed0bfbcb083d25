package com.norrovel.dating.lib.event;

/**
 * Marker for events on the bus. A subscriber that takes BaseEvent receives every event that
 * implements it, and tells them apart with instanceof.
 */
public interface BaseEvent {
}
