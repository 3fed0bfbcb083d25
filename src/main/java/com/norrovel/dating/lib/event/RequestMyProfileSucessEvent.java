/*
 * Delivers the loaded own profile bean to bus subscribers as passed, in a public field they share.
 */
package com.norrovel.dating.lib.event;

import com.norrovel.dating.lib.bean.profile.UserProfileBean;

/**
 * The user's own profile was loaded.
 */
public class RequestMyProfileSucessEvent implements BaseEvent {
    public UserProfileBean userProfileBean;

    public RequestMyProfileSucessEvent(UserProfileBean userProfileBean) {
        this.userProfileBean = userProfileBean;
    }
}
