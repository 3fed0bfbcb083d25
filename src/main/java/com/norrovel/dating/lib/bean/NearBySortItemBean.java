package com.norrovel.dating.lib.bean;

import java.io.Serializable;

/**
 * One choice of the nearby sort list: its key and the text shown.
 */
public class NearBySortItemBean implements Serializable {

    /**
     * Key defaults to 0 when unset, so a bean without a key reads as key 0.
     */
    private int key;
    private String value;

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
