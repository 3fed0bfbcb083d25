/*
 * BaseBean plus one list of MomentLikeBean; setRes keeps the list it is given, and getRes returns
 * null until something sets it.
 */
package com.norrovel.dating.moments.model;

import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.MomentLikeBean;

import java.util.List;

/**
 * The likes of a moment, in res.
 */
public class MomentLikeListBean extends BaseBean {

    private List<MomentLikeBean> res;

    public List<MomentLikeBean> getRes() {
        return res;
    }

    public void setRes(List<MomentLikeBean> res) {
        this.res = res;
    }
}
