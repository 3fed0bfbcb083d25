/*
 * Holds the profile edit page's working values as mutable fields with getters and setters; nothing
 * is validated or saved here.
 */
package com.norrovel.dating.lib.bean.profile;

import com.norrovel.dating.lib.bean.LocationBean;

import java.io.Serializable;

/**
 * What the profile edit page holds until it is saved: birth date, age, gender, relationship and place.
 */
public class MyProfileEditBean implements Serializable {

    /**
     * Birth date parts are ints starting at 0, so an unset part reads as 0; nothing checks that
     * they form a valid date, e.g. month 13 or day 31 in a 30-day month is accepted.
     */
    private int age_year;
    private int age_month;
    private int age_day;
    /**
     * Boxed Integer, unlike the date parts, so null tells an age never set apart from 0; unboxing
     * a null into an int throws NullPointerException.
     */
    private Integer age;
    private String gender;
    private String relationship_status;
    // the edit page fills the place in from the user as it opens
    private LocationBean locationBean = new LocationBean();

    public int getAge_year() {
        return age_year;
    }

    public void setAge_year(int age_year) {
        this.age_year = age_year;
    }

    public int getAge_month() {
        return age_month;
    }

    public void setAge_month(int age_month) {
        this.age_month = age_month;
    }

    public int getAge_day() {
        return age_day;
    }

    public void setAge_day(int age_day) {
        this.age_day = age_day;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getRelationship_status() {
        return relationship_status;
    }

    public void setRelationship_status(String relationship_status) {
        this.relationship_status = relationship_status;
    }

    public LocationBean getLocationBean() {
        return locationBean;
    }

    /**
     * Accepts null, which replaces the non-null default the field starts with.
     */
    public void setLocationBean(LocationBean locationBean) {
        this.locationBean = locationBean;
    }
}
