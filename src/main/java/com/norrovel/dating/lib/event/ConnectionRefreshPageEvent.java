package com.norrovel.dating.lib.event;

/**
 * Asks the connections pages to load their lists again.
 */
public class ConnectionRefreshPageEvent implements BaseEvent {
}
