package com.norrovel.dating.lib.event;

/**
 * A friend request was accepted, so the user has a new friend.
 */
public class FriendAddedNotice implements BaseEvent {
}
