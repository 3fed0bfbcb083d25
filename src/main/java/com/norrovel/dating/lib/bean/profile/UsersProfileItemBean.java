package com.norrovel.dating.lib.bean.profile;

import com.norrovel.dating.lib.bean.BaseBean;

import java.util.List;

/**
 * Several users asked for by name, in data.
 */
public class UsersProfileItemBean extends BaseBean {

    /**
     * Stays null until it is set, so check it before iterating.
     */
    private List<UserProfileItemBean> data;

    public List<UserProfileItemBean> getData() {
        return data;
    }

    public void setData(List<UserProfileItemBean> data) {
        this.data = data;
    }
}
