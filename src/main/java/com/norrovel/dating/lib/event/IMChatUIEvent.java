package com.norrovel.dating.lib.event;

import java.util.Date;

/**
 * Messages of the chat with chatUserID changed. isNewMessage: one new message arrived. Otherwise a
 * history page was loaded: showSize messages, minDate the oldest one's date, isNoNeedRefresh when
 * no older history is left.
 */
public class IMChatUIEvent implements BaseEvent {
    /**
     * This is boxed, so it is null until set. Compare it with equals, not ==, because Integer
     * values outside the small cache are distinct objects.
     */
    public Integer chatUserID;
    public boolean isNewMessage;
    public Date minDate;
    public int showSize;
    public boolean isNoNeedRefresh;
}
