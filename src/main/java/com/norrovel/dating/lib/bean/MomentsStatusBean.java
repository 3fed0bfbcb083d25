/*
 * Carries a moment while it is being published as mutable fields with getters and setters and no
 * logic. Unlike the Serializable beans around it, it implements no such interface and holds an
 * android Bitmap, so it cannot be put into a Bundle or Intent as a Serializable.
 */
package com.norrovel.dating.lib.bean;

import android.graphics.Bitmap;

/**
 * A moment being published, handed from the local cache to the publish event.
 */
public class MomentsStatusBean {

    private String id;
    private String userId;
    /**
     * The int fields start at 0 until set, so a 0 cannot be told apart from a value never
     * assigned.
     */
    private int status;
    private String type;
    private String text;
    private String luxuryCategory;
    private boolean luxuryShow;
    /**
     * Held by reference, not copied; the bitmap's pixels stay in memory for as long as this bean
     * is reachable.
     */
    private Bitmap imageBitmap;
    private int photoType;
    /**
     * Stored as a plain int; the setter accepts any value, negative included.
     */
    private int progress;
    private int momentTag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLuxuryCategory() {
        return luxuryCategory;
    }

    public void setLuxuryCategory(String luxuryCategory) {
        this.luxuryCategory = luxuryCategory;
    }

    public boolean isLuxuryShow() {
        return luxuryShow;
    }

    public void setLuxuryShow(boolean luxuryShow) {
        this.luxuryShow = luxuryShow;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }

    public int getPhotoType() {
        return photoType;
    }

    public void setPhotoType(int photoType) {
        this.photoType = photoType;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getMomentTag() {
        return momentTag;
    }

    public void setMomentTag(int momentTag) {
        this.momentTag = momentTag;
    }
}
