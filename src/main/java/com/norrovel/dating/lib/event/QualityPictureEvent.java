package com.norrovel.dating.lib.event;

/**
 * A quality picture message arrived; the conversation list refreshes.
 */
public class QualityPictureEvent implements BaseEvent {
}
