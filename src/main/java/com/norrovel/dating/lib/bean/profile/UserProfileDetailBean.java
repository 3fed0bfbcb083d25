/*
 * Groups the descriptive facts of a profile into five nested holders (looks, background,
 * lifestyle, worth and other), each a Serializable set of String properties with paired accessors.
 * The outer object only holds references to the groups. Each group and each value starts null
 * until set, so reading a value means null-checking two levels, for example getBasics() before
 * getHeight(). No method converts or validates anything, so a key outside its choice list is
 * stored just as given.
 */
package com.norrovel.dating.lib.bean.profile;

import java.io.Serializable;

/**
 * The detail part of a profile, in five groups; values are the keys of the choice lists.
 */
public class UserProfileDetailBean implements Serializable {

    /**
     * Each group is a separate object that may be absent; getBasics().getHeight() throws
     * NullPointerException when basics was never set.
     */
    private BasicsBean basics;
    private PersonalinfoBean personalinfo;
    private LifestyleBean lifestyle;
    private WorthBean worth;
    private OtherBean other;

    /**
     * Looks.
     */
    public static class BasicsBean implements Serializable {

        /**
         * Height and weight are strings like the choice keys, so any arithmetic or comparison on
         * them needs parsing first and a plan for null.
         */
        private String height;
        private String weight;
        private String body_type;
        private String ethnicity;
        private String hair_color;
        private String eyes_color;

        /**
         * The value comes back exactly as stored; no unit is attached to height or weight here.
         */
        public String getHeight() {
            return height;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public String getWeight() {
            return weight;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }

        public String getBody_type() {
            return body_type;
        }

        public void setBody_type(String body_type) {
            this.body_type = body_type;
        }

        public String getEthnicity() {
            return ethnicity;
        }

        public void setEthnicity(String ethnicity) {
            this.ethnicity = ethnicity;
        }

        public String getHair_color() {
            return hair_color;
        }

        public void setHair_color(String hair_color) {
            this.hair_color = hair_color;
        }

        public String getEyes_color() {
            return eyes_color;
        }

        public void setEyes_color(String eyes_color) {
            this.eyes_color = eyes_color;
        }
    }

    /**
     * Background and personality.
     */
    public static class PersonalinfoBean implements Serializable {

        private String astrological_sign;
        /**
         * This distance belongs to the detail part; UserProfileAboutBean has its own distance
         * field, and nothing here links the two.
         */
        private String distance;
        private String education;
        private String language;
        private String occupation;
        private String personality;
        private String political;
        private String religion;
        /**
         * Unlike the other fields of this group, this one is public and has no accessors, so code
         * reads and writes it directly; it starts null like the rest.
         */
        public String enjoy_music;

        public String getAstrological_sign() {
            return astrological_sign;
        }

        public void setAstrological_sign(String astrological_sign) {
            this.astrological_sign = astrological_sign;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public String getEducation() {
            return education;
        }

        public void setEducation(String education) {
            this.education = education;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getOccupation() {
            return occupation;
        }

        public void setOccupation(String occupation) {
            this.occupation = occupation;
        }

        public String getPersonality() {
            return personality;
        }

        public void setPersonality(String personality) {
            this.personality = personality;
        }

        public String getPolitical() {
            return political;
        }

        public void setPolitical(String political) {
            this.political = political;
        }

        public String getReligion() {
            return religion;
        }

        public void setReligion(String religion) {
            this.religion = religion;
        }
    }

    /**
     * Habits and family.
     */
    public static class LifestyleBean implements Serializable {

        private String drinking;
        private String smoking;
        /**
         * have_children and want_children are separate keys, and nothing ties one to the other, so
         * any pair of values can be stored.
         */
        private String have_children;
        private String want_children;
        private String have_pets;

        public String getDrinking() {
            return drinking;
        }

        public void setDrinking(String drinking) {
            this.drinking = drinking;
        }

        public String getSmoking() {
            return smoking;
        }

        public void setSmoking(String smoking) {
            this.smoking = smoking;
        }

        public String getHave_children() {
            return have_children;
        }

        public void setHave_children(String have_children) {
            this.have_children = have_children;
        }

        public String getWant_children() {
            return want_children;
        }

        public void setWant_children(String want_children) {
            this.want_children = want_children;
        }

        public String getHave_pets() {
            return have_pets;
        }

        public void setHave_pets(String have_pets) {
            this.have_pets = have_pets;
        }
    }

    /**
     * Income and net worth.
     */
    public static class WorthBean implements Serializable {

        /**
         * Both values are strings, so comparing two incomes in String order would put "10" before
         * "9"; parse or map them first.
         */
        private String income;
        private String net_worth;

        public String getIncome() {
            return income;
        }

        public void setIncome(String income) {
            this.income = income;
        }

        public String getNet_worth() {
            return net_worth;
        }

        public void setNet_worth(String net_worth) {
            this.net_worth = net_worth;
        }
    }

    /**
     * Car and what the user learned from experience.
     */
    public static class OtherBean implements Serializable {

        /**
         * car_owner is a string key rather than a boolean, so test it against the expected key and
         * treat null as not set.
         */
        private String car_owner;
        private String learned_from_experience;

        public String getCar_owner() {
            return car_owner;
        }

        public void setCar_owner(String car_owner) {
            this.car_owner = car_owner;
        }

        public String getLearned_from_experience() {
            return learned_from_experience;
        }

        public void setLearned_from_experience(String learned_from_experience) {
            this.learned_from_experience = learned_from_experience;
        }
    }

    /**
     * Getters return the held group object itself, so a change made on it, such as setHeight,
     * shows through this detail.
     */
    public BasicsBean getBasics() {
        return basics;
    }

    /**
     * Setting a group to null removes that whole group, and later reads of its values then need
     * the null check described above.
     */
    public void setBasics(BasicsBean basics) {
        this.basics = basics;
    }

    public PersonalinfoBean getPersonalinfo() {
        return personalinfo;
    }

    public void setPersonalinfo(PersonalinfoBean personalinfo) {
        this.personalinfo = personalinfo;
    }

    public LifestyleBean getLifestyle() {
        return lifestyle;
    }

    public void setLifestyle(LifestyleBean lifestyle) {
        this.lifestyle = lifestyle;
    }

    public WorthBean getWorth() {
        return worth;
    }

    public void setWorth(WorthBean worth) {
        this.worth = worth;
    }

    public OtherBean getOther() {
        return other;
    }

    public void setOther(OtherBean other) {
        this.other = other;
    }
}
