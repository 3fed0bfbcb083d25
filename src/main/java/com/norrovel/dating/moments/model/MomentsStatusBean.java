/*
 * Mutable record of one moment kept locally while it is being published: its id, owner, upload
 * status, content kind, text, luxury fields, photo type, in-memory bitmap, progress percentage and
 * tag. MomentsService stores it and queries it by id, status, photo type and user id.
 * LocalCacheHeadView builds one per publish event and updates its status and progress as the
 * upload goes on.
 */
package com.norrovel.dating.moments.model;

import android.graphics.Bitmap;

public class MomentsStatusBean {

    /**
     * A new moment starts in PROGRESS, or in STANDBY when another moment is already uploading; a
     * failure stores FAILED, and a success removes the bean.
     */
    public static final int STATUS_FAILED = 1;  // cached failed
    public static final int STATUS_SUCCESSFUL = 2;  // cached successful
    public static final int STATUS_PROGRESS = 3;    // cached uploading
    public static final int STATUS_STANDBY = 4; // cached standby

    /**
     * Chosen from the publish event: a photo with text gives TYPE_ALL, a photo alone gives
     * TYPE_PHOTO, and text alone gives TYPE_TEXT.
     */
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_PHOTO = "photo";
    public static final String TYPE_ALL = "photo_and_text";

    private String id;
    private String userId;
    private int status;
    private String type;
    private String text;
    private String luxuryCategory;
    /**
     * LocalCacheHeadView sets this to true when the event has no luxury category, and to false
     * when it has one.
     */
    private boolean isLuxuryShow;
    private Bitmap imageBitmap;
    /**
     * MomentsService lists only beans whose photo type is 9 or 25, so beans with any other value
     * never show up in its queries.
     */
    private int photoType;
    /**
     * The percentage shown while uploading, driven by LocalCacheHeadView's timer up to at most 98.
     */
    private int progress;
    
    /**
     * Stays 0 when the no-argument constructor and setters are used.
     */
    private int momentTag = 0;

    public MomentsStatusBean() {
    }

    /**
     * Leaves imageBitmap null and progress 0; the bitmap has to be set separately.
     */
    public MomentsStatusBean(String id, String userId, int status, String type, String text, String luxuryCategory, boolean isLuxuryShow, int photoType, int tag) {
        this.id = id;
        this.userId = userId;
        this.status = status;
        this.type = type;
        this.text = text;
        this.luxuryCategory = luxuryCategory;
        this.isLuxuryShow = isLuxuryShow;
        this.photoType = photoType;
        this.momentTag = tag;
    }

    public int getMomentTag() {
		return momentTag;
	}

	public void setMomentTag(int momentTag) {
		this.momentTag = momentTag;
	}

	public int getPhotoType() {
        return photoType;
    }

    public void setPhotoType(int photoType) {
        this.photoType = photoType;
    }

    public boolean getIsLuxuryShow() {
        return isLuxuryShow;
    }

    public void setIsLuxuryShow(boolean isLuxuryShow) {
        this.isLuxuryShow = isLuxuryShow;
    }

    public String getLuxuryCategory() {
        return luxuryCategory;
    }

    public void setLuxuryCategory(String luxuryCategory) {
        this.luxuryCategory = luxuryCategory;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
