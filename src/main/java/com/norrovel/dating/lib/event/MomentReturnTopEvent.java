package com.norrovel.dating.lib.event;

/**
 * Asks the moments list to scroll back to the top.
 */
public class MomentReturnTopEvent implements BaseEvent {
}
