package com.norrovel.dating.lib.baseenum;

/**
 * Pages of the main screen, as named by the left menu and the top tabs. NONE means "no change"
 * (the current page was tapped again); the _RESET items open a page from its start.
 */
public enum MainMenuItemEnum {
    /**
     * Not a page: it stands for tapping the page already shown, so nothing should be reloaded.
     */
    NONE,
    MATCH,
    MATCH_RESET,
    SEARCH,
    LET_MEET,
    LET_MEET_MATCH,
    ACTIVITY,
    MESSAGE,
    MESSAGE_RESET,
    CONNECTION,
    CHAT_ROOM,
    BLOG,
    BLOG_ALL,
    BLOG_RECOMMEND,
    BLOG_MOST_ACTIVIE_POSTS,
    BLOG_MOST_RECENT_POSTS,
    BLOG_MY_BLOG,
    BLOG_COMMENTS,
    BLOG_TO_MY_BLOG,
    PROFILE,
    PROFILE_WITH_SCROLL,
    MY_PROFILE,
    UPGRADE,
    SETTING
}
