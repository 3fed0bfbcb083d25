package com.norrovel.dating.lib.event;

/**
 * A group chat was created by the user.
 */
public class IMGroupChatCreateEvent implements BaseEvent {
}
