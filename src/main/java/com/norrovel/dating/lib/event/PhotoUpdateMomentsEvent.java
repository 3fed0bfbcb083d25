package com.norrovel.dating.lib.event;

import com.norrovel.dating.lib.bean.PictureBean;

/**
 * The picture of a moment was removed, so lists showing it drop pictureBean.
 */
public class PhotoUpdateMomentsEvent implements BaseEvent {
    public PictureBean pictureBean;

    /**
     * This is the removed picture, which lists match against the pictures they show.
     */
    public PhotoUpdateMomentsEvent(PictureBean pictureBean) {
        this.pictureBean = pictureBean;
    }
}
