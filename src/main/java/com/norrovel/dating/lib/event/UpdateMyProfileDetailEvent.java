package com.norrovel.dating.lib.event;

import com.norrovel.dating.lib.bean.profile.UserProfileAboutBean;
import com.norrovel.dating.lib.bean.profile.UserProfileDetailBean;

/**
 * The details of the user's own profile were saved (or rolled back, then errMsg says why).
 */
public class UpdateMyProfileDetailEvent implements BaseEvent {
    public UserProfileDetailBean detail;
    public UserProfileAboutBean about;
    /**
     * This is null after a save. It is set only on rollback, when detail and about hold the
     * restored values.
     */
    public String errMsg;

    /**
     * Use this after a successful save. errMsg stays null.
     */
    public UpdateMyProfileDetailEvent(UserProfileDetailBean detail, UserProfileAboutBean about) {
        this.detail = detail;
        this.about = about;
    }

    /**
     * Use this for a rollback. errMsg tells the user why the save did not hold.
     */
    public UpdateMyProfileDetailEvent(UserProfileDetailBean detail, UserProfileAboutBean about, String errMsg) {
        this.detail = detail;
        this.about = about;
        this.errMsg = errMsg;
    }
}
