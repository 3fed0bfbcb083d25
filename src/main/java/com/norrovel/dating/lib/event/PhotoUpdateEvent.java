package com.norrovel.dating.lib.event;

/**
 * The user's album changed (photo added, removed or replaced).
 */
public class PhotoUpdateEvent implements BaseEvent {
}
