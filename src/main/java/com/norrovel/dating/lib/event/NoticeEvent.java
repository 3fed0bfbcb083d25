package com.norrovel.dating.lib.event;

/**
 * The notice counters in App.cache_noticeBean changed; badges refresh from there. messagePoint is
 * the unread message count when the poster knows it.
 */
public class NoticeEvent implements BaseEvent {
    /**
     * This stays 0 when the poster does not know the count, so 0 can also mean unknown.
     */
    public int messagePoint;
}
