package com.norrovel.dating.lib.event;

/**
 * The group chat room now has count members.
 */
public class IMGroupChatMemberCountEvent implements BaseEvent {
    public String room;
    /**
     * count is the total after the change, not a difference to add.
     */
    public int count;

    public IMGroupChatMemberCountEvent(String room, int count) {
        this.room = room;
        this.count = count;
    }
}
