package com.norrovel.dating.lib.event;

import com.norrovel.dating.lib.baseenum.MainMenuItemEnum;

/**
 * A top tab of the main screen was chosen; menuItem is the page to open.
 */
public class TopTabChangeEvent implements BaseEvent {
    public MainMenuItemEnum menuItem;

    /**
     * This is the page to open, named by the same enum as the main menu.
     */
    public TopTabChangeEvent(MainMenuItemEnum menuItem) {
        this.menuItem = menuItem;
    }
}
