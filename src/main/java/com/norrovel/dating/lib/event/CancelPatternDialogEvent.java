package com.norrovel.dating.lib.event;

/**
 * The pattern lock dialog was cancelled; the old pattern stays in place.
 */
public class CancelPatternDialogEvent implements BaseEvent {
}
