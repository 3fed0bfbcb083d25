package com.norrovel.dating.lib.event;

import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;

/**
 * A user was blocked from his profile; action tells which lists should drop the user
 * ("action_block_user", "action_block_user_on_connection").
 */
public class UserProfileBlockEvent implements BaseEvent {
    /**
     * This is "action_block_user" or "action_block_user_on_connection". Compare it with equals to
     * decide whether a list drops the user.
     */
    public String action;
    public UserProfileItemBean userProfileItemBean;

    public UserProfileBlockEvent(String action, UserProfileItemBean userProfileItemBean) {
        this.action = action;
        this.userProfileItemBean = userProfileItemBean;
    }
}
