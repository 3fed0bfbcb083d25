package com.norrovel.dating.lib.bean.profile;

import java.io.Serializable;

/**
 * The newest user behind a notice count (avatar and name), shown in the top banner.
 */
public class BannerUserProfileInfo implements Serializable {

    private String usr_id;
    private String username;
    /**
     * Each field stays null if the answer leaves it out, so check icon before loading it.
     */
    private String icon;

    public String getUsr_id() {
        return usr_id;
    }

    public void setUsr_id(String usr_id) {
        this.usr_id = usr_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
