/*
 * Stores every browse filter choice as a field, with getters and setters that a JSON library uses
 * to write the filter into the cache and read it back. getStrValue turns the whole object into one
 * fastjson string, so comparing strings taken before and after editing shows whether any field
 * changed. Most values are strings holding keys or comma lists; flags and the sort choice are
 * ints, which read 0 when never set or missing from the cached JSON.
 */
package com.norrovel.dating.lib.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * The browse search filter, kept as JSON in the cache. Multi-choice values are comma lists of keys.
 */
public class FilterBean implements Serializable {

    private String lookingfor;
    /**
     * The age bounds are strings held as set, with no check between them; a caller parses them,
     * e.g. "25" and "40", before comparing.
     */
    private String minage;
    private String maxage;
    private String keyword;
    private String lastol;
    private String income;
    /**
     * Each key field and its matching *Item field (location and locationItem, country and
     * countryItem, and so on) are set apart, so changing one leaves the other as it was.
     */
    private String location; // distance key
    private String locationItem;
    private String radius;
    private String custom_distance;
    /**
     * Coordinates are strings; parse them first, e.g. Double.parseDouble("51.5") gives 51.5, and a
     * null value makes that call throw.
     */
    private String gps_lat;
    private String gps_lon;
    private int locationType; // 0 anywhere, 1 by region
    private String country;
    private String countryItem;
    private String state;
    private String stateItem;
    private String cityItem;
    /**
     * Multi-choice fields such as ethnicity take comma lists: choosing keys a and b gives "a,b",
     * and null means no key is stored.
     */
    private String ethnicity;
    private String smoking;
    private String personality;
    private String bodyType;
    private String m_type;
    /**
     * The two livingWith values are separate ints, both 0 until set.
     */
    private int livingWithSelectedValue;
    private int livingWithExcludedValue;
    /**
     * Held as 1 or 0; both setPhotoOnlyTrue and setPhotoOnly write this same field.
     */
    private int photoOnly;
    private String certified_millionaires;
    private int iscm; // income verified only
    /**
     * The sort choice is an int code that reads 0 when the cached JSON has no such key.
     */
    private int sort_by;

    public void setPhotoOnlyTrue(boolean photoOnly) {
        // Turns the boolean into the int form: true stores 1 and false stores 0, and getPhotoOnly
        // then returns that number.
        this.photoOnly = photoOnly ? 1 : 0;
    }

    /**
     * The whole filter as one string, to tell whether it changed.
     */
    @JSONField(serialize = false)
    public String getStrValue() {
        // serialize = false keeps this getter out of the output; without it fastjson would treat
        // it as a strValue property and call it while serializing, which calls toJSONString again
        // and recurses without end. Two filters with the same field values give the same string.
        return JSON.toJSONString(this);
    }

    public String getLookingfor() {
        return lookingfor;
    }

    public void setLookingfor(String lookingfor) {
        this.lookingfor = lookingfor;
    }

    public String getMinage() {
        return minage;
    }

    public void setMinage(String minage) {
        this.minage = minage;
    }

    public String getMaxage() {
        return maxage;
    }

    public void setMaxage(String maxage) {
        this.maxage = maxage;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getLastol() {
        return lastol;
    }

    public void setLastol(String lastol) {
        this.lastol = lastol;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocationItem() {
        return locationItem;
    }

    public void setLocationItem(String locationItem) {
        this.locationItem = locationItem;
    }

    public String getRadius() {
        return radius;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public String getCustom_distance() {
        return custom_distance;
    }

    public void setCustom_distance(String custom_distance) {
        this.custom_distance = custom_distance;
    }

    public String getGps_lat() {
        return gps_lat;
    }

    public void setGps_lat(String gps_lat) {
        this.gps_lat = gps_lat;
    }

    public String getGps_lon() {
        return gps_lon;
    }

    public void setGps_lon(String gps_lon) {
        this.gps_lon = gps_lon;
    }

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryItem() {
        return countryItem;
    }

    public void setCountryItem(String countryItem) {
        this.countryItem = countryItem;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStateItem() {
        return stateItem;
    }

    public void setStateItem(String stateItem) {
        this.stateItem = stateItem;
    }

    public String getCityItem() {
        return cityItem;
    }

    public void setCityItem(String cityItem) {
        this.cityItem = cityItem;
    }

    public String getEthnicity() {
        return ethnicity;
    }

    public void setEthnicity(String ethnicity) {
        this.ethnicity = ethnicity;
    }

    public String getSmoking() {
        return smoking;
    }

    public void setSmoking(String smoking) {
        this.smoking = smoking;
    }

    public String getPersonality() {
        return personality;
    }

    public void setPersonality(String personality) {
        this.personality = personality;
    }

    public String getBodyType() {
        return bodyType;
    }

    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }

    public String getM_type() {
        return m_type;
    }

    public void setM_type(String m_type) {
        this.m_type = m_type;
    }

    public int getLivingWithSelectedValue() {
        return livingWithSelectedValue;
    }

    public void setLivingWithSelectedValue(int livingWithSelectedValue) {
        this.livingWithSelectedValue = livingWithSelectedValue;
    }

    public int getLivingWithExcludedValue() {
        return livingWithExcludedValue;
    }

    public void setLivingWithExcludedValue(int livingWithExcludedValue) {
        this.livingWithExcludedValue = livingWithExcludedValue;
    }

    public int getPhotoOnly() {
        return photoOnly;
    }

    public void setPhotoOnly(int photoOnly) {
        this.photoOnly = photoOnly;
    }

    public String getCertified_millionaires() {
        return certified_millionaires;
    }

    public void setCertified_millionaires(String certified_millionaires) {
        this.certified_millionaires = certified_millionaires;
    }

    public int getIscm() {
        return iscm;
    }

    public void setIscm(int iscm) {
        this.iscm = iscm;
    }

    public int getSort_by() {
        return sort_by;
    }

    public void setSort_by(int sort_by) {
        this.sort_by = sort_by;
    }
}
