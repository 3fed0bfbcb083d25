/*
 * Event describing a published moment: its id, photo type, image, caption, luxury category, tag
 * and moment type. It can be built from separate values or copied field by field from a
 * MomentsStatusBean.
 */
package com.norrovel.dating.lib.event;

import android.graphics.Bitmap;

import com.norrovel.dating.lib.bean.MomentsStatusBean;

public class MomentsPublishEvent implements BaseEvent{
    public String momentsId;
    public int photoType;
    public Bitmap imageBitmap;
    public String about;//关于照片的描述
    public String luxuryCategory;
    public int momentTag=0;
    public String momentType;

    /**
     * momentType is not set here, so it stays null; the other five values are stored as given.
     */
    public MomentsPublishEvent(String momentsId,
                               int photoType,
                               Bitmap imageBitmap,
                               String about,
                               String luxuryCategoryString,
                               int momentTag) {
        this.momentsId = momentsId;
        this.photoType = photoType;
        this.imageBitmap = imageBitmap;
        this.about = about;
        this.luxuryCategory = luxuryCategoryString;
        this.momentTag = momentTag;
    }

    /**
     * Copies each value from the bean, including momentType; the bean's text becomes the about
     * caption.
     */
    public MomentsPublishEvent(MomentsStatusBean momentsStatusBean){
        this.momentsId = momentsStatusBean.getId();
        this.photoType = momentsStatusBean.getPhotoType();
        this.imageBitmap = momentsStatusBean.getImageBitmap();
        this.about = momentsStatusBean.getText();
        this.luxuryCategory = momentsStatusBean.getLuxuryCategory();
        this.momentTag = momentsStatusBean.getMomentTag();
        this.momentType = momentsStatusBean.getType();
    }
}
