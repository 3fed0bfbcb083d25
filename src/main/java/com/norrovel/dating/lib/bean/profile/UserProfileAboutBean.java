/*
 * Holds one profile's own texts and match wishes as plain String properties, each with a paired
 * getter and setter and nothing between them. Every field starts null, and every setter stores
 * what it is given, null or empty included, without checks, so any reader must handle a missing
 * value itself. Because the class is Serializable, an instance can be written and read back by
 * standard Java serialization together with the object that holds it.
 */
package com.norrovel.dating.lib.bean.profile;

import java.io.Serializable;

/**
 * The about part of a profile: the user's own texts and what the user looks for in a match.
 */
public class UserProfileAboutBean implements Serializable {

    /**
     * Values are stored exactly as set, so a caller showing these texts should expect null, not an
     * empty string, when nothing set a part.
     */
    private String headline;
    private String about_me;
    private String about_my_match;
    private String firstidea;
    private String my_hobby;
    private String looking_for;
    private String relationship_status;
    private String m_type;
    private String passenger_type;
    private String disability;
    private String positive_for;
    private String distance;
    private String match_gender;
    /**
     * The age and weight bounds are strings, not numbers, and nothing checks that either parses or
     * that min is at most max; for example, min "30" and max "25" are stored as they are, so a
     * caller comparing them must parse each value and decide what to do with null or non-numeric
     * text.
     */
    private String match_age_min;
    private String match_age_max;
    private String match_weight_min;
    private String match_weight_max;

    /**
     * Each accessor name repeats its underscored field name, so about_me is read by getAbout_me
     * and written by setAbout_me; a tool that derives bean properties from accessor names sees the
     * underscored form, so renaming either side changes that property.
     */
    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getAbout_me() {
        return about_me;
    }

    public void setAbout_me(String about_me) {
        this.about_me = about_me;
    }

    public String getAbout_my_match() {
        return about_my_match;
    }

    public void setAbout_my_match(String about_my_match) {
        this.about_my_match = about_my_match;
    }

    public String getFirstidea() {
        return firstidea;
    }

    public void setFirstidea(String firstidea) {
        this.firstidea = firstidea;
    }

    public String getMy_hobby() {
        return my_hobby;
    }

    public void setMy_hobby(String my_hobby) {
        this.my_hobby = my_hobby;
    }

    public String getLooking_for() {
        return looking_for;
    }

    public void setLooking_for(String looking_for) {
        this.looking_for = looking_for;
    }

    public String getRelationship_status() {
        return relationship_status;
    }

    public void setRelationship_status(String relationship_status) {
        this.relationship_status = relationship_status;
    }

    public String getM_type() {
        return m_type;
    }

    public void setM_type(String m_type) {
        this.m_type = m_type;
    }

    public String getPassenger_type() {
        return passenger_type;
    }

    public void setPassenger_type(String passenger_type) {
        this.passenger_type = passenger_type;
    }

    public String getDisability() {
        return disability;
    }

    public void setDisability(String disability) {
        this.disability = disability;
    }

    public String getPositive_for() {
        return positive_for;
    }

    public void setPositive_for(String positive_for) {
        this.positive_for = positive_for;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getMatch_gender() {
        return match_gender;
    }

    public void setMatch_gender(String match_gender) {
        this.match_gender = match_gender;
    }

    public String getMatch_age_min() {
        return match_age_min;
    }

    public void setMatch_age_min(String match_age_min) {
        this.match_age_min = match_age_min;
    }

    public String getMatch_age_max() {
        return match_age_max;
    }

    public void setMatch_age_max(String match_age_max) {
        this.match_age_max = match_age_max;
    }

    public String getMatch_weight_min() {
        return match_weight_min;
    }

    public void setMatch_weight_min(String match_weight_min) {
        this.match_weight_min = match_weight_min;
    }

    public String getMatch_weight_max() {
        return match_weight_max;
    }

    public void setMatch_weight_max(String match_weight_max) {
        this.match_weight_max = match_weight_max;
    }
}
