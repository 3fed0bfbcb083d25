/*
 * Holds the signed-in user's session, identity, place, match settings and membership state as
 * mutable fields, with the full profile nested in complete_profile_info. isGolden is the only
 * logic and is computed from isGuest; @JSONField(serialize = false) keeps it out of the JSON
 * written for storage, so it is never stored beside the value it comes from. The fields with
 * initializers, isGuest and agreeServiceAndPrivacy, keep those values when the JSON being read
 * lacks their key.
 */
package com.norrovel.dating.lib.bean.profile;

import com.alibaba.fastjson.annotation.JSONField;
import com.norrovel.dating.lib.bean.BaseBean;

/**
 * The signed-in user as login answers it, with the complete profile in complete_profile_info.
 * The whole bean is stored in the database as JSON and read back at the next start.
 */
public class UserBean extends BaseBean {

    private String session_id;
    private String usr_id;
    private String username;
    private String password;
    private String email;
    private String jid;
    private String gender;
    /**
     * age and the three birth-date parts are Strings here, while MyProfileEditBean keeps them as
     * int and Integer, so moving values between the two needs Integer.parseInt one way and
     * String.valueOf the other.
     */
    private String age;
    private String age_year;
    private String age_month;
    private String age_day;
    private String country;
    /**
     * Place fields come in pairs such as country and country_name, plus state_short_name for
     * state; each setter changes one field, so nothing keeps a pair in step.
     */
    private String country_name;
    private String state;
    private String state_name;
    private String state_short_name;
    private String city;
    private String city_name;
    private String zip;
    private String match_gender;
    /**
     * Ints that start at 0 with no check that min is at most max; a bean with min 30 and max 25 is
     * accepted as given.
     */
    private int match_age_min;
    private int match_age_max;
    private String message_notice_on;
    /**
     * Camel case unlike the snake_case fields around it, so under fastjson's default naming its
     * JSON key is facebookId.
     */
    private String facebookId;
    private int isGuest = 1; // 0 = gold member
    private boolean conflict; // signed out because the account signed in elsewhere
    /**
     * Starts true, so a user read from JSON without this key counts as having agreed.
     */
    private boolean agreeServiceAndPrivacy = true; // accounts agree to the terms when they sign up
    /**
     * Null until an answer or stored JSON provides it, so reading any profile detail needs a null
     * check first.
     */
    private UserProfileBean complete_profile_info;
    /**
     * Public with no getter or setter; fastjson reads and writes public fields directly, so it
     * still appears in the stored JSON.
     */
    public int can_trial_subscription;

    /**
     * A gold member is one that is not a guest (isGuest 0).
     */
    @JSONField(serialize = false)
    public boolean isGolden() {
        // Only 0 counts as golden: the default 1 gives false, and any other number such as 2 gives
        // false too.
        return isGuest == 0;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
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

    public String getAge_year() {
        return age_year;
    }

    public void setAge_year(String age_year) {
        this.age_year = age_year;
    }

    public String getAge_month() {
        return age_month;
    }

    public void setAge_month(String age_month) {
        this.age_month = age_month;
    }

    public String getAge_day() {
        return age_day;
    }

    public void setAge_day(String age_day) {
        this.age_day = age_day;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState_name() {
        return state_name;
    }

    public void setState_name(String state_name) {
        this.state_name = state_name;
    }

    public String getState_short_name() {
        return state_short_name;
    }

    public void setState_short_name(String state_short_name) {
        this.state_short_name = state_short_name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getMatch_gender() {
        return match_gender;
    }

    public void setMatch_gender(String match_gender) {
        this.match_gender = match_gender;
    }

    public int getMatch_age_min() {
        return match_age_min;
    }

    public void setMatch_age_min(int match_age_min) {
        this.match_age_min = match_age_min;
    }

    public int getMatch_age_max() {
        return match_age_max;
    }

    public void setMatch_age_max(int match_age_max) {
        this.match_age_max = match_age_max;
    }

    public String getMessage_notice_on() {
        return message_notice_on;
    }

    public void setMessage_notice_on(String message_notice_on) {
        this.message_notice_on = message_notice_on;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public int getIsGuest() {
        return isGuest;
    }

    /**
     * No range check, so any int is stored; isGolden treats every value but 0 as not golden.
     */
    public void setIsGuest(int isGuest) {
        this.isGuest = isGuest;
    }

    public boolean isConflict() {
        return conflict;
    }

    /**
     * If the bean is saved after this is set, the flag comes back true when the bean is read at
     * the next start, until it is reset.
     */
    public void setConflict(boolean conflict) {
        this.conflict = conflict;
    }

    public boolean isAgreeServiceAndPrivacy() {
        return agreeServiceAndPrivacy;
    }

    public void setAgreeServiceAndPrivacy(boolean agreeServiceAndPrivacy) {
        this.agreeServiceAndPrivacy = agreeServiceAndPrivacy;
    }

    public UserProfileBean getComplete_profile_info() {
        return complete_profile_info;
    }

    public void setComplete_profile_info(UserProfileBean complete_profile_info) {
        this.complete_profile_info = complete_profile_info;
    }
}
