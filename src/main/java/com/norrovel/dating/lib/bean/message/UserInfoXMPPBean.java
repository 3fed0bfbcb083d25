/*
 * Holds the other chat user's identity and the flags that describe how the two users stand, as
 * fields with getters and setters and no logic. Most flags are Strings, while can_reply and
 * user_can_access_my_private_ablum are ints, so each kind needs its own comparison; the nested
 * PictureBean may be null.
 */
package com.norrovel.dating.lib.bean.message;

import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.PictureBean;

/**
 * What the chat needs to know of the other user: who it is and how the two stand to each other.
 */
public class UserInfoXMPPBean extends BaseBean {

    private String usr_id;
    private String username;
    private String gender;
    /**
     * age is text here, so ordering or arithmetic on it needs a parse, and null or non-numeric
     * text makes Integer.parseInt throw.
     */
    private String age;
    private String country;
    private String city;
    /**
     * Stays null when the answer carries no picture, so reading its icon needs a null check first.
     */
    private PictureBean picture;
    /**
     * These flags are Strings, so a check compares text, e.g. "1".equals(online); that form gives
     * false for null rather than throwing, so a missing flag reads as not set.
     */
    private String online;
    private String isGuest;
    private String isOpenProfile;
    private String isWinked;
    /**
     * block_by_me, hide_by_me and hide_from_me are kept independently; nothing here makes one
     * imply another.
     */
    private String block_by_me;
    private String hide_by_me;
    private String hide_from_me;
    private int can_reply; // 1 = may answer
    /**
     * An int, so a missing value ends up 0 rather than null, the same as an explicit 0.
     */
    private int user_can_access_my_private_ablum;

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

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public PictureBean getPicture() {
        return picture;
    }

    public void setPicture(PictureBean picture) {
        this.picture = picture;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getIsGuest() {
        return isGuest;
    }

    public void setIsGuest(String isGuest) {
        this.isGuest = isGuest;
    }

    public String getIsOpenProfile() {
        return isOpenProfile;
    }

    public void setIsOpenProfile(String isOpenProfile) {
        this.isOpenProfile = isOpenProfile;
    }

    public String getIsWinked() {
        return isWinked;
    }

    public void setIsWinked(String isWinked) {
        this.isWinked = isWinked;
    }

    public String getBlock_by_me() {
        return block_by_me;
    }

    public void setBlock_by_me(String block_by_me) {
        this.block_by_me = block_by_me;
    }

    public String getHide_by_me() {
        return hide_by_me;
    }

    public void setHide_by_me(String hide_by_me) {
        this.hide_by_me = hide_by_me;
    }

    public String getHide_from_me() {
        return hide_from_me;
    }

    public void setHide_from_me(String hide_from_me) {
        this.hide_from_me = hide_from_me;
    }

    public int getCan_reply() {
        return can_reply;
    }

    public void setCan_reply(int can_reply) {
        this.can_reply = can_reply;
    }

    public int getUser_can_access_my_private_ablum() {
        return user_can_access_my_private_ablum;
    }

    public void setUser_can_access_my_private_ablum(int user_can_access_my_private_ablum) {
        this.user_can_access_my_private_ablum = user_can_access_my_private_ablum;
    }
}
