package com.norrovel.dating.lib.event;

/**
 * The user joined the group chat groupChatName.
 */
public class IMJoinGroupChatEvent implements BaseEvent {
    public String groupChatName;

    /**
     * This names the room that was joined. It is stored as given, without a null check.
     */
    public IMJoinGroupChatEvent(String groupChatName) {
        this.groupChatName = groupChatName;
    }
}
