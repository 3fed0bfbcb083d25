package com.norrovel.dating.lib.bean;

import android.text.TextUtils;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * The moments filter, kept as JSON in the cache. gender is the sum of the chosen keys or "-10000" for any;
 * photoOnly is "1" or "0". A bean with nothing set is the default filter.
 */
public class MomentsFilterBean implements Serializable {

    public String gender;
    public String minAge;
    public String maxAge;
    public String photoOnly;

    /**
     * Kept out of the JSON so the cache never stores a "default" key. Null and "" both count as
     * unset here.
     */
    @JSONField(serialize = false)
    public boolean isDefault() {
        return TextUtils.isEmpty(gender) && TextUtils.isEmpty(minAge)
                && TextUtils.isEmpty(maxAge) && TextUtils.isEmpty(photoOnly);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MomentsFilterBean)) {
            return false;
        }
        MomentsFilterBean other = (MomentsFilterBean) o;
        // Unlike isDefault, this tells null from "": a bean of empty strings is default, yet not
        // equal to a new bean.
        return TextUtils.equals(gender, other.gender) && TextUtils.equals(minAge, other.minAge)
                && TextUtils.equals(maxAge, other.maxAge) && TextUtils.equals(photoOnly, other.photoOnly);
    }

    @Override
    public int hashCode() {
        // Null fields join as "null", e.g. "null|18|30|null". Equal beans always give the same
        // string.
        return (gender + "|" + minAge + "|" + maxAge + "|" + photoOnly).hashCode();
    }
}
