package com.norrovel.dating.lib.event;

/**
 * The user left the group chat groupChatName.
 */
public class IMLeaveGroupChatEvent implements BaseEvent {
    public String groupChatName;

    /**
     * This names the room that was left. It is stored as given, without a null check.
     */
    public IMLeaveGroupChatEvent(String groupChatName) {
        this.groupChatName = groupChatName;
    }
}
