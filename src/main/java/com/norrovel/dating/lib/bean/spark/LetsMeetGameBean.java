/*
 * Adds to the profile item bean an about section, a like_me flag that starts as false, and an int
 * is_hide_living_with that starts at 0.
 */
package com.norrovel.dating.lib.bean.spark;

import com.norrovel.dating.lib.bean.profile.UserProfileAboutBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;

public class LetsMeetGameBean extends UserProfileItemBean {

    private UserProfileAboutBean about;
    private Boolean like_me = false;
    private int is_hide_living_with = 0;

    /**
     * Never returns null: the first read after construction or after setAbout(null) creates an
     * empty about bean and keeps it for later reads.
     */
    public UserProfileAboutBean getAbout() {
        if (about == null) {
            about = new UserProfileAboutBean();
        }
        return about;
    }

    public void setAbout(UserProfileAboutBean about) {
        this.about = about;
    }

    public Boolean getLike_me() {
        return like_me;
    }

    public void setLike_me(Boolean like_me) {
        this.like_me = like_me;
    }

    public int getIs_hide_living_with() {
        return is_hide_living_with;
    }

    public void setIs_hide_living_with(int is_hide_living_with) {
        this.is_hide_living_with = is_hide_living_with;
    }
}
