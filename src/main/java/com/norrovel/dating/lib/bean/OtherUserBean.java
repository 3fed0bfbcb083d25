/*
 * Holds the author of a moment comment as four String fields with getters and setters and no
 * logic. age is text, so numeric use needs a parse, and gender is kept as whatever string the
 * answer carries.
 */
package com.norrovel.dating.lib.bean;

import java.io.Serializable;

/**
 * The author of a moment comment.
 */
public class OtherUserBean implements Serializable {

    private String usr_id;
    private String username;
    private String gender;
    private String age;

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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }
}
