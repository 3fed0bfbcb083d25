/*
 * The server's answer for the favourited me list. res may be null, and FavFragmentAries.setDatas
 * then adds no rows.
 */
package com.norrovel.dating.connection.model;

import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;

import java.util.List;

/**
 * A list of users, in res.
 */
public class FavoriteBean extends BaseBean {

    private List<UserProfileItemBean> res;

    public List<UserProfileItemBean> getRes() {
        return res;
    }

    public void setRes(List<UserProfileItemBean> res) {
        this.res = res;
    }
}
