package com.norrovel.dating.connection.model;

import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.UnseeUserBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;

import java.util.List;

/**
 * The visitors of the current user: those not seen yet (un_see) and those seen (had_see), and the ids of the unseen.
 */
public class VisitorBean extends BaseBean {

    /**
     * The unseen users as UnseeUserBean, a different type from the rows in un_see.
     */
    private List<UnseeUserBean> unsee_list;
    /**
     * None of the three lists has an initial value, so a missing one stays null.
     */
    private List<UserProfileItemBean> un_see;
    private List<UserProfileItemBean> had_see;

    public List<UnseeUserBean> getUnsee_list() {
        return unsee_list;
    }

    public void setUnsee_list(List<UnseeUserBean> unsee_list) {
        this.unsee_list = unsee_list;
    }

    public List<UserProfileItemBean> getUn_see() {
        return un_see;
    }

    public void setUn_see(List<UserProfileItemBean> un_see) {
        this.un_see = un_see;
    }

    public List<UserProfileItemBean> getHad_see() {
        return had_see;
    }

    public void setHad_see(List<UserProfileItemBean> had_see) {
        this.had_see = had_see;
    }
}
