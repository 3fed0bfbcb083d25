package com.norrovel.dating.lib.bean;

import java.util.List;

/**
 * Answer to a photo import from a URL: the public pictures added.
 */
public class NewAllPhotosBean extends BaseBean {

    /**
     * Null, not an empty list, when the answer carries no picture list.
     */
    private List<PictureBean> picture;

    public List<PictureBean> getPicture() {
        return picture;
    }

    public void setPicture(List<PictureBean> picture) {
        this.picture = picture;
    }
}
