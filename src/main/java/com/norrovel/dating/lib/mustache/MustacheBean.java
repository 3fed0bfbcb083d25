package com.norrovel.dating.lib.mustache;

import java.io.Serializable;

/**
 * One key/label pair of a picker list, e.g. a country or a state from the location database.
 */
public class MustacheBean implements Serializable {

    /**
     * Key as text and its label; both stay null until set.
     */
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
