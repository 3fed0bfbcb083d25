package com.norrovel.dating.lib.bean;

import java.util.List;

/**
 * The moment and blog notifications in res, and the users whose notifications are unseen.
 */
public class ActivityBlogNotificationListBean extends BaseBean {

    private List<ActivityBlogNotificationBean> res;
    /**
     * Lists users, not notifications: its length is the number of users with something unseen, not
     * the number of unseen items.
     */
    private List<UnseeUserBean> unsee_list;

    public List<ActivityBlogNotificationBean> getRes() {
        return res;
    }

    public void setRes(List<ActivityBlogNotificationBean> res) {
        this.res = res;
    }

    public List<UnseeUserBean> getUnsee_list() {
        return unsee_list;
    }

    public void setUnsee_list(List<UnseeUserBean> unsee_list) {
        this.unsee_list = unsee_list;
    }
}
