/*
 * Carries one moment as flat fields: author details, content, pictures, the viewer's like and
 * favorite flags, and the like and comment lists with their counts. Values are stored exactly as
 * set; no method parses, checks or ties fields together, so the counts and the lists are
 * independent and a caller that changes one has to update the other. Implementing Serializable
 * lets a whole item, with its lists, be written and read back, which works only if the list
 * element types are serializable too.
 */
package com.norrovel.dating.lib.bean;

import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;

import java.io.Serializable;
import java.util.List;

/**
 * One moment with its author, pictures, likes and comments. like_cnt and comment_cnt are numbers
 * sent as strings; liked and isFavorited are "1" or "0".
 */
public class ActivityItemBean implements Serializable {

    private String activity_id;
    private String usr_id;
    private String username;
    /**
     * Age and the location parts are strings, so they are shown as given and any sort on them
     * would be by text, not by value.
     */
    private String age;
    private String gender;
    private String country;
    private String state;
    private String city;
    /**
     * Being an int, hide_profile reads 0 when never set, which counts as a visible profile.
     */
    private int hide_profile; // 0 = profile visible
    private String activity_type;
    private String activity_title;
    private String activity_desc;
    /**
     * The timestamp is kept as text; turning it into a date is left to whoever reads it.
     */
    private String timestamp;
    /**
     * new_images holds a list of pictures while picture holds one; either can be null on its own.
     */
    private List<PictureBean> new_images;
    private PictureBean picture;
    /**
     * liked and like_cnt must change together after a local like, e.g. "0" with "4" becomes "1"
     * with "5"; no setter here does this for you.
     */
    private String liked;
    private String like_cnt;
    private List<MomentLikeBean> like_list;
    /**
     * Parse comment_cnt before arithmetic: Integer.parseInt("7") gives 7, while a null or empty
     * value throws NumberFormatException, so guard for it first.
     */
    private String comment_cnt;
    private List<MomentCommentBean> comment_list;
    /**
     * Uses the same "1" or "0" string form as liked, so compare it with equals rather than as a
     * boolean.
     */
    private String isFavorited;

    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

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

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getHide_profile() {
        return hide_profile;
    }

    public void setHide_profile(int hide_profile) {
        this.hide_profile = hide_profile;
    }

    public String getActivity_type() {
        return activity_type;
    }

    public void setActivity_type(String activity_type) {
        this.activity_type = activity_type;
    }

    public String getActivity_title() {
        return activity_title;
    }

    public void setActivity_title(String activity_title) {
        this.activity_title = activity_title;
    }

    public String getActivity_desc() {
        return activity_desc;
    }

    public void setActivity_desc(String activity_desc) {
        this.activity_desc = activity_desc;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public List<PictureBean> getNew_images() {
        return new_images;
    }

    public void setNew_images(List<PictureBean> new_images) {
        this.new_images = new_images;
    }

    public PictureBean getPicture() {
        return picture;
    }

    public void setPicture(PictureBean picture) {
        this.picture = picture;
    }

    public String getLiked() {
        return liked;
    }

    public void setLiked(String liked) {
        this.liked = liked;
    }

    public String getLike_cnt() {
        return like_cnt;
    }

    public void setLike_cnt(String like_cnt) {
        this.like_cnt = like_cnt;
    }

    public List<MomentLikeBean> getLike_list() {
        return like_list;
    }

    public void setLike_list(List<MomentLikeBean> like_list) {
        this.like_list = like_list;
    }

    public String getComment_cnt() {
        return comment_cnt;
    }

    public void setComment_cnt(String comment_cnt) {
        this.comment_cnt = comment_cnt;
    }

    public List<MomentCommentBean> getComment_list() {
        return comment_list;
    }

    public void setComment_list(List<MomentCommentBean> comment_list) {
        this.comment_list = comment_list;
    }

    public String getIsFavorited() {
        return isFavorited;
    }

    public void setIsFavorited(String isFavorited) {
        this.isFavorited = isFavorited;
    }
}
