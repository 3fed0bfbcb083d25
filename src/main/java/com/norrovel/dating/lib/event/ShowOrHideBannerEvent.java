package com.norrovel.dating.lib.event;

/**
 * Asks the main screen to show its banner, at most once a day.
 */
public class ShowOrHideBannerEvent implements BaseEvent {
}
