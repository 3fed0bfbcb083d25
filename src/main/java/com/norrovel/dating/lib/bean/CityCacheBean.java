/*
 * Pairs a country id and a state id with that state's city array, so a cached list can be found
 * again by that pair. The empty constructor lets a JSON reader build the object and fill it
 * through the setters; the three-argument one keeps the given array reference itself, so later
 * changes to that array show here.
 */
package com.norrovel.dating.lib.bean;

import com.norrovel.dating.lib.mustache.MustacheBean;

import java.io.Serializable;

/**
 * The cities of one state, kept so the location dialog need not ask for them again.
 */
public class CityCacheBean implements Serializable {

    private String countryId;
    private String stateId;
    private MustacheBean[] cities;

    public CityCacheBean() {
    }

    public CityCacheBean(String countryId, String stateId, MustacheBean[] cities) {
        this.countryId = countryId;
        this.stateId = stateId;
        this.cities = cities;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getStateId() {
        return stateId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public MustacheBean[] getCities() {
        return cities;
    }

    public void setCities(MustacheBean[] cities) {
        this.cities = cities;
    }
}
