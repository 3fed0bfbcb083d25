/*
 * Response bean holding BaseBean's fields plus one list of MomentCommentBean, which getRes and
 * setRes read and replace whole.
 */
package com.norrovel.dating.moments.model;

import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.MomentCommentBean;

import java.util.List;

/**
 * The comments of a moment, in res.
 */
public class MomentCommentListBean extends BaseBean {

    private List<MomentCommentBean> res;

    public List<MomentCommentBean> getRes() {
        return res;
    }

    public void setRes(List<MomentCommentBean> res) {
        this.res = res;
    }
}
