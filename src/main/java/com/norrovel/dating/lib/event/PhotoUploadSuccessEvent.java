/*
 * Event reporting a finished photo upload; senders fill its public fields after construction, and
 * code and requestCode default to 0.
 */
package com.norrovel.dating.lib.event;

import android.graphics.Bitmap;

import com.norrovel.dating.lib.bean.PicturesBean;

public class PhotoUploadSuccessEvent implements BaseEvent{
    public String activityId;
    public long requestCode = 0;
    public Bitmap cropedBitmap;
    public int code = 0;
    public PicturesBean picturesBean = null;
    public String content;
    /*
    * 照片从那里上传过来的
    */
    public String uploadPhotoFrom = null;

    public PhotoUploadSuccessEvent() {
        cropedBitmap = null;
    }
}
