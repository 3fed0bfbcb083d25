package com.norrovel.dating.lib.event;

/**
 * A moments menu item was chosen; pages opened from moments close themselves.
 */
public class BlogMenu implements BaseEvent {
}
