package com.norrovel.dating.lib.event;

/**
 * Asks the browse lists to load again, e.g. after the filter changed or a user was (un)blocked.
 */
public class BrowseRefreshEvent implements BaseEvent {
    public boolean isRefresh;

    /**
     * isRefresh is set only here, and the event carries no other data.
     */
    public BrowseRefreshEvent(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }
}
