package com.norrovel.dating.lib.event;

import com.norrovel.dating.lib.bean.profile.UserProfileBean;

/**
 * The "looking for" settings of the user's own profile changed; userProfileBean holds them.
 */
public class UpdateLookForEvent implements BaseEvent {
    public UserProfileBean userProfileBean;

    /**
     * This carries the whole profile, of which only the looking-for settings changed.
     */
    public UpdateLookForEvent(UserProfileBean userProfileBean) {
        this.userProfileBean = userProfileBean;
    }
}
