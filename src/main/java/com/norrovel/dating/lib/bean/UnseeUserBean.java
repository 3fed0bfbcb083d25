package com.norrovel.dating.lib.bean;

import java.io.Serializable;

/**
 * A user with something the current user has not seen yet.
 */
public class UnseeUserBean implements Serializable {

    /**
     * The id is the only field; it stays null if the answer leaves it out.
     */
    private String usr_id;

    public String getUsr_id() {
        return usr_id;
    }

    public void setUsr_id(String usr_id) {
        this.usr_id = usr_id;
    }
}
