package com.norrovel.dating.lib.event;

/**
 * The conversation list was synced. uiState 0 after a refresh, 4 after loading page; isUpdated
 * tells whether anything changed.
 */
public class IMContactUIEvent implements BaseEvent {
    public int uiState;
    public boolean isUpdated;
    /**
     * page goes with uiState 4. All fields stay 0 or false until the poster sets them.
     */
    public int page;
}
