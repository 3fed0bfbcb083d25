/*
 * Holds the registration form's answers in one process-wide instance and saves it through ACache
 * after most field changes. getInstance hands out the shared bean, and most setters assign their
 * field and then call cache(this), which rewrites the whole object under a fixed key in the
 * register_cache store. getFromCache reads that object back. getInstance falls back to it, and
 * then to a fresh bean, only when the static field is null. clear empties the fields and writes
 * the emptied bean, so a later read from the cache yields a blank form instead of old answers.
 */
package com.norrovel.dating.basic.model;


import com.am.utility.cache.ACache;
import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.App;

import java.io.Serializable;

/**
 * Implements Serializable because cache hands the entire bean to ACache as one stored object, so
 * every field type must stay serializable.
 */
public class RegisterBean implements Serializable {

    private String username;
    private String password;
    private String m_type;
    private String custom_filed_first;
    private String email;
    private Integer gender;
    private Integer lookingfor;
    private Integer minage;
    private Integer maxage;
    private Integer age;
    private String age_day;
    private String age_month;
    private String age_year;
    private String income;
    private String height;
    private String ethnicity;
    private String country;
    private String state;
    private String countryName;
    private String countryShortName;
    private String stateName;
    private String stateShortName;
    private String city;
    private String postalCode;
    private String gps_country;
    private String gps_state;
    private String gps_zip;
    private String gps_lon;
    private String gps_lat;
    private String relationstatus;
    private String bodyType;
    /**
     * Public and written directly, so changing it never triggers cache; the stored copy picks up a
     * new value only when some caching setter or clear runs afterwards.
     */
    public int liveWithTotal = 0;
    private String cityName;

    public String getM_type() {
        return m_type;
    }

    public void setM_type(String m_type) {
        this.m_type = m_type;
        cache(this);
    }

    public String getCustom_filed_first() {
        return custom_filed_first;
    }

    /**
     * Unlike most setters this one does not call cache, so the value lives only in memory until
     * another caching setter or clear saves the bean.
     */
    public void setCustom_filed_first(String custom_filed_first) {
        this.custom_filed_first = custom_filed_first;
    }

    public String getEthnicity() {
        return ethnicity;
    }

    public void setEthnicity(String ethnicity) {
        this.ethnicity = ethnicity;
        cache(this);
    }

    public String getHeight() {
        return height;
    }

    /**
     * Also skips cache; a height set here is lost from the saved copy unless a later caching call
     * writes the bean.
     */
    public void setHeight(String height) {
        this.height = height;
    }

    /**
     * Created eagerly when the class loads, so getInstance normally returns this object directly;
     * volatile makes a replacement through setRegisterBean visible to other threads.
     */
    private volatile static RegisterBean registerBean = new RegisterBean();

    /**
     * The cache read and the fresh bean are reached only if the field is null, which in this code
     * happens only after setRegisterBean(null). Whatever is found or created is then kept as the
     * shared instance.
     */
    public static RegisterBean getInstance() {
        if (registerBean == null) {
            registerBean = getFromCache();
            if (registerBean == null) {
                registerBean = new RegisterBean();
            }
        }
        return registerBean;
    }

    /**
     * Writes the given bean, not necessarily this one, though every call here passes this. Each
     * call serializes and overwrites the full object, so n setter calls mean n complete writes.
     */
    public void cache(RegisterBean b) {
        // Must match the key in getFromCache exactly, or saved data would never be read back.
        final String key = "acache_key_register_bean";
        ACache.get(App.getInstance(), "register_cache").put(key, b);
    }

    /**
     * Returns whatever was last written by cache, or null when nothing is stored under the key.
     */
    public static RegisterBean getFromCache() {
        final String key = "acache_key_register_bean";
        // The cast is needed because getAsObject returns a plain Object; the entry is only ever
        // written by cache with a RegisterBean.
        final RegisterBean b = (RegisterBean) ACache.get(App.getInstance(), "register_cache").getAsObject(key);

        return b;
    }

    /**
     * Swaps the shared instance without saving it. Passing null makes the next getInstance reload
     * from the cache, and a bean passed here is saved on its first caching setter call.
     */
    public static void setRegisterBean(RegisterBean registerBean) {
        RegisterBean.registerBean = registerBean;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
        cache(this);
    }

    public Integer getAge() {
        return age;
    }

    /**
     * Stored as given; nothing here derives age from age_day, age_month or age_year or keeps them
     * in step.
     */
    public void setAge(Integer age) {
        this.age = age;
        cache(this);
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
        cache(this);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
        cache(this);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
        cache(this);
    }

    public Integer getGender() {
        return gender;
    }

    //2男，1女
    public String getGenderString() {
        // Maps 2 to Man and 1 to Woman; any other value, or null, yields null. The strings are
        // looked up through the app resources.
        return (getGender() != null && getGender() == 2) ? App.getInstance().getString(R.string.Man) : (getGender() != null && getGender() == 1) ? App.getInstance().getString(R.string.Woman) : null;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
        cache(this);
    }

    public Integer getLookingfor() {
        return lookingfor;
    }

    //2找男，其他找女
    public String getLookingforString() {
        // Any value other than 2, including null, gives Woman.
        return (getLookingfor() != null && getLookingfor() == 2) ? App.getInstance().getString(R.string.Man) : App.getInstance().getString(R.string.Woman);
    }

    public void setLookingfor(Integer lookingfor) {
        this.lookingfor = lookingfor;
        cache(this);
    }

    public Integer getMinage() {
        return minage;
    }

    public void setMinage(Integer minage) {
        this.minage = minage;
        cache(this);
    }

    public Integer getMaxage() {
        return maxage;
    }

    public void setMaxage(Integer maxage) {
        this.maxage = maxage;
        cache(this);
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
        cache(this);
    }

    public String getCountryShortName() {
        return countryShortName;
    }

    public void setCountryShortName(String countryShortName) {
        this.countryShortName = countryShortName;
        cache(this);
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
        cache(this);
    }

    public String getStateShortName() {
        return stateShortName;
    }

    public void setStateShortName(String stateShortName) {
        this.stateShortName = stateShortName;
        cache(this);
    }

    public String getGps_country() {
        return gps_country;
    }

    public void setGps_country(String gps_country) {
        this.gps_country = gps_country;
        cache(this);
    }

    public String getGps_state() {
        return gps_state;
    }

    public void setGps_state(String gps_state) {
        this.gps_state = gps_state;
        cache(this);
    }

    public String getGps_zip() {
        return gps_zip;
    }

    public void setGps_zip(String gps_zip) {
        this.gps_zip = gps_zip;
        cache(this);
    }

    public String getGps_lon() {
        return gps_lon;
    }

    public void setGps_lon(String gps_lon) {
        this.gps_lon = gps_lon;
        cache(this);
    }

    public String getGps_lat() {
        return gps_lat;
    }

    public void setGps_lat(String gps_lat) {
        this.gps_lat = gps_lat;
        cache(this);
    }

    public String getAge_day() {
        return age_day;
    }

    public void setAge_day(String age_day) {
        this.age_day = age_day;
        cache(this);
    }

    public String getAge_month() {
        return age_month;
    }

    public void setAge_month(String age_month) {
        this.age_month = age_month;
        cache(this);
    }

    public String getAge_year() {
        return age_year;
    }

    public void setAge_year(String age_year) {
        this.age_year = age_year;
        cache(this);
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
        cache(this);
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
        cache(this);
    }

    /**
     * Returns the sentinel string "-1000000" as null, so callers never see it; any other value,
     * including null, passes through unchanged.
     */
    public String getCity() {
        return "-1000000".equals(city) ? null : city;
    }

    /**
     * Stores the raw value, sentinel included, so the saved copy keeps "-1000000" while getCity
     * hides it.
     */
    public void setCity(String city) {
        this.city = city;
        cache(this);
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
        cache(this);
    }

    public String getRelationstatus() {
        return relationstatus;
    }

    public void setRelationstatus(String relationstatus) {
        this.relationstatus = relationstatus;
        cache(this);
    }

    public String getBodyType() {
        return bodyType;
    }

    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
        cache(this);
    }

    /**
     * Resets the form and saves the emptied bean. ethnicity becomes an empty string rather than
     * null, and liveWithTotal returns to 0.
     */
    public void clear() {
        username = null;
        password = null;
        email = null;
        gender = null;
        lookingfor = null;
        minage = null;
        maxage = null;
        age = null;
        age_day = null;
        age_month = null;
        age_year = null;
        income = null;
        country = null;
        state = null;
        countryName = null;
        countryShortName = null;
        stateName = null;
        stateShortName = null;
        city = null;
        postalCode = null;
        gps_country = null;
        gps_state = null;
        gps_zip = null;
        gps_lon = null;
        gps_lat = null;
        relationstatus = null;
        bodyType = null;
        // The empty string also reaches the saved copy, since cache runs after this assignment.
        ethnicity = "";
        liveWithTotal = 0;
        m_type = null;
        custom_filed_first = null;
        height = null;
        cityName = null;
        // Runs after every reset above; calling it earlier would save the old answers.
        cache(this);
    }

    /**
     * Kept apart from city and not filtered through the sentinel check that getCity applies.
     */
    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
        cache(this);
    }
}
