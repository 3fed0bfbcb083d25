package com.norrovel.dating.message.util;

import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.message.model.Picture;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the message module's models into the shared beans the common screens take.
 */
public class BeanMapper {

    /**
     * Chat photos as picture beans for the gallery; the list is serializable.
     */
    public static ArrayList<PictureBean> pictures2PictureBean(List<Picture> pictures) {
        ArrayList<PictureBean> beans = new ArrayList<>();
        if (pictures == null) {
            return beans;
        }
        for (Picture picture : pictures) {
            PictureBean bean = new PictureBean();
            bean.setItem_id(picture.getId());
            bean.setPicture(picture.getUri());
            bean.setFrom_local(picture.getFromLocal());
            bean.setMessageId(picture.getMessageid());
            // Photos in a chat need no approval.
            bean.setActive(1);
            beans.add(bean);
        }
        return beans;
    }
}
