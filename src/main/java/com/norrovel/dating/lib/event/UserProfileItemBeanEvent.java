package com.norrovel.dating.lib.event;

import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;

/**
 * Carries the profile item of the profile page just shown.
 */
public class UserProfileItemBeanEvent implements BaseEvent {
    public UserProfileItemBean userProfileItemBean;

    /**
     * The item is stored as a reference, so changes made to it later show through to subscribers.
     */
    public UserProfileItemBeanEvent(UserProfileItemBean userProfileItemBean) {
        this.userProfileItemBean = userProfileItemBean;
    }
}
