package com.norrovel.dating.lib.bean;

/**
 * Answer to a photo upload: the picture as stored.
 */
public class PicturesBean extends BaseBean {

    /**
     * Null if the upload answer holds no picture object.
     */
    private PictureBean picture;

    public PictureBean getPicture() {
        return picture;
    }

    public void setPicture(PictureBean picture) {
        this.picture = picture;
    }
}
