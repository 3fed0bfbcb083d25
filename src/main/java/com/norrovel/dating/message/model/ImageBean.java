package com.norrovel.dating.message.model;

import com.norrovel.dating.lib.bean.BaseBean;

/**
 * Answer of "upload_with_p": the address of the image uploaded for a chat message.
 */
public class ImageBean extends BaseBean {

    /**
     * Null or empty is treated as a failed upload by ChatDataActivity.send.
     */
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
