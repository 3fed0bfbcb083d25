package com.norrovel.dating.spark.model;

import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.spark.LetsMeetGameBean;

import java.util.List;

/**
 * The cards of a spark game round, in res.
 */
public class LetsMeetGameListBean extends BaseBean {

    /**
     * May be null when the server sends no list, so callers treat that as empty.
     */
    private List<LetsMeetGameBean> res;

    public List<LetsMeetGameBean> getRes() {
        return res;
    }

    public void setRes(List<LetsMeetGameBean> res) {
        this.res = res;
    }
}
