package com.norrovel.dating.lib.event;

/**
 * The group chat groupChatName got the shown name naturalName.
 */
public class IMGroupChatRenameEvent implements BaseEvent {
    public String groupChatName;
    public String naturalName;

    /**
     * groupChatName stays the key. Only naturalName, the shown name, changes.
     */
    public IMGroupChatRenameEvent(String groupChatName, String naturalName) {
        this.groupChatName = groupChatName;
        this.naturalName = naturalName;
    }
}
