package com.norrovel.dating.lib.bean;

import java.io.Serializable;

/**
 * The day the top banner was last shown for a user, kept as JSON in the cache.
 */
public class BannerShowBean implements Serializable {

    private String userId;
    /**
     * Kept as text. Whoever reads it must write it in the same format, or the comparison with
     * today goes wrong.
     */
    private String showLastTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getShowLastTime() {
        return showLastTime;
    }

    public void setShowLastTime(String showLastTime) {
        this.showLastTime = showLastTime;
    }
}
