/*
 * Keeps the Facebook sign-in result in one static instance created when the class loads, so
 * getInstance never returns null and every caller shares the same fields. Callers fill it through
 * the setters, read it later, and call clear() to null every field in place.
 */
package com.norrovel.dating.lib.bean.facebook;

import java.io.Serializable;

/**
 * What the Facebook sign-in gave, held in one shared instance until registration or login uses it.
 */
public class FacebookBean implements Serializable {

    private String facebook_id;
    private String facebook_token;
    private String name;
    private String email;
    private String birthday;
    private String gender;
    private String avator;

    /**
     * Serializable does not preserve the single instance: deserializing a FacebookBean yields a
     * separate object, not this one.
     */
    private static FacebookBean instance = new FacebookBean();

    public static FacebookBean getInstance() {
        return instance;
    }

    /**
     * Forgets the Facebook data of the last sign-in.
     */
    public void clear() {
        // Fields are reset on the shared object instead of replacing it, so any reference already
        // taken from getInstance sees the cleared state.
        facebook_id = null;
        facebook_token = null;
        name = null;
        email = null;
        birthday = null;
        gender = null;
        avator = null;
    }

    public String getFacebook_id() {
        return facebook_id;
    }

    public void setFacebook_id(String facebook_id) {
        this.facebook_id = facebook_id;
    }

    public String getFacebook_token() {
        return facebook_token;
    }

    public void setFacebook_token(String facebook_token) {
        this.facebook_token = facebook_token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAvator() {
        return avator;
    }

    public void setAvator(String avator) {
        this.avator = avator;
    }
}
