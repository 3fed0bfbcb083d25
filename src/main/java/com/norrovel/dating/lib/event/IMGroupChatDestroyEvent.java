package com.norrovel.dating.lib.event;

/**
 * The group chat room (room JID) was destroyed by its owner.
 */
public class IMGroupChatDestroyEvent implements BaseEvent {
    public String groupChatName;

    /**
     * This holds the room JID, not the shown name, so compare it with room ids.
     */
    public IMGroupChatDestroyEvent(String groupChatName) {
        this.groupChatName = groupChatName;
    }
}
