package com.norrovel.dating.lib.event;

/**
 * Selects a page of the connections screen by its tab index.
 */
public class ConnectionChangePageEvent implements BaseEvent {
    /**
     * This is a tab index, so it must lie within the connections screen's tab count.
     */
    public int page;

    public ConnectionChangePageEvent(int page) {
        this.page = page;
    }
}
