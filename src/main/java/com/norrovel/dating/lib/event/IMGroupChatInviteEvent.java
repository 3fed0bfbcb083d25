/*
 * Carries the users invited into one group chat to bus subscribers; the constructor keeps the
 * passed list itself, without copying it.
 */
package com.norrovel.dating.lib.event;

import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;

import java.util.List;

/**
 * Users were invited into the group chat groupChatName.
 */
public class IMGroupChatInviteEvent implements BaseEvent {
    public String groupChatName;
    public List<UserProfileItemBean> users;

    public IMGroupChatInviteEvent(String groupChatName, List<UserProfileItemBean> users) {
        this.groupChatName = groupChatName;
        this.users = users;
    }
}
