/*
 * Gathers one place as separate string fields, each kept as set with no link between them, plus a
 * list of city lists already fetched. For each level it holds an id and a name, and short names
 * for country and state, so a caller updating a place must set the id and the name together.
 * Implementing Serializable lets the place, with its cached city lists, be written and read back
 * whole.
 */
package com.norrovel.dating.lib.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A place as the location dialog and the GPS lookup give it: country, state and city ids and names,
 * zip code and coordinates, plus the city lists already fetched.
 */
public class LocationBean implements Serializable {

    private String country;
    private String country_name;
    private String country_short_name;
    private String state;
    private String state_name;
    private String state_short_name;
    private String city;
    private String city_name;
    /**
     * Held as text, so a zip code with leading zeros keeps them.
     */
    private String zip_code;
    /**
     * Coordinates are strings, as in the browse filter, and need parsing before any distance math.
     */
    private String gps_latitude;
    private String gps_longitude;
    /**
     * Entries are told apart by their country and state ids; the list stays null until set, and
     * the setter keeps the caller's list itself, so adding to it later changes this bean too.
     */
    private List<CityCacheBean> cityCache;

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

    public String getCountry_short_name() {
        return country_short_name;
    }

    public void setCountry_short_name(String country_short_name) {
        this.country_short_name = country_short_name;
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

    public String getZip_code() {
        return zip_code;
    }

    public void setZip_code(String zip_code) {
        this.zip_code = zip_code;
    }

    public String getGps_latitude() {
        return gps_latitude;
    }

    public void setGps_latitude(String gps_latitude) {
        this.gps_latitude = gps_latitude;
    }

    public String getGps_longitude() {
        return gps_longitude;
    }

    public void setGps_longitude(String gps_longitude) {
        this.gps_longitude = gps_longitude;
    }

    public List<CityCacheBean> getCityCache() {
        return cityCache;
    }

    public void setCityCache(List<CityCacheBean> cityCache) {
        this.cityCache = cityCache;
    }
}
