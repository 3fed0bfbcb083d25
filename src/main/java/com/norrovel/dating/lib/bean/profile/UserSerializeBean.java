package com.norrovel.dating.lib.bean.profile;

import java.io.Serializable;

/**
 * The account and password of the stored user, kept in one shared instance for a login again.
 */
public class UserSerializeBean implements Serializable {

    private String userName;
    private String password;
    private String userID;

    /**
     * One shared instance for the whole app. Every caller reads and writes the same fields, so
     * setting a value here changes it for all of them.
     */
    public static UserSerializeBean userBean = new UserSerializeBean();

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
