/*
 * Response body built on BaseBean whose res field holds a list of profile items; getRes returns
 * the stored list itself, or null when none was set.
 */
package com.norrovel.dating.basic.model;

import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;

import java.util.List;

/**
 * The users the current user blocked, in res.
 */
public class BlockBean extends BaseBean {

    private List<UserProfileItemBean> res;

    public List<UserProfileItemBean> getRes() {
        return res;
    }

    public void setRes(List<UserProfileItemBean> res) {
        this.res = res;
    }
}
