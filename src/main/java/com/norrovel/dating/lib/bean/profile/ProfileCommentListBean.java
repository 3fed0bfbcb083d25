/*
 * Wraps the comments of a profile; res stays null when the answer has no list, so callers check it
 * before iterating.
 */
package com.norrovel.dating.lib.bean.profile;

import com.norrovel.dating.lib.bean.BaseBean;

import java.util.List;

/**
 * The comments on a profile, in res.
 */
public class ProfileCommentListBean extends BaseBean {

    private List<ProfileCommentBean> res;

    public List<ProfileCommentBean> getRes() {
        return res;
    }

    public void setRes(List<ProfileCommentBean> res) {
        this.res = res;
    }
}
