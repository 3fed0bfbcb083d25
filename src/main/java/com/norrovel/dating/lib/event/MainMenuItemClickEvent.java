package com.norrovel.dating.lib.event;

import com.norrovel.dating.lib.baseenum.MainMenuItemEnum;

/**
 * A main menu item was chosen. NONE means the current page was tapped again (scroll to top).
 */
public class MainMenuItemClickEvent implements BaseEvent {
    /**
     * NONE is not a page to open but a repeat tap on the current page, so it needs its own branch.
     */
    public MainMenuItemEnum menuItem;

    public MainMenuItemClickEvent(MainMenuItemEnum menuItem) {
        this.menuItem = menuItem;
    }
}
