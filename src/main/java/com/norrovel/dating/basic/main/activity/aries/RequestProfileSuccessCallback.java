package com.norrovel.dating.basic.main.activity.aries;

import com.norrovel.dating.lib.bean.profile.UserProfileBean;

/**
 * Told when the main screen has loaded the user's own profile.
 */
public interface RequestProfileSuccessCallback {

    /**
     * Called only after the profile is stored on the user and saved, and only while the screen is
     * not finished.
     */
    void requestProfileSuccess(UserProfileBean userProfileBean);
}
