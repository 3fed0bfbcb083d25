package com.norrovel.dating.lib.bean;

import java.util.List;

/**
 * Answer to the lists of who asked for or may see the private photos.
 */
public class PhotoRequestResBean extends BaseBean {

    /**
     * Null, not empty, when the answer has no res key; check before iterating.
     */
    private List<CommonArrayBean> res;

    public List<CommonArrayBean> getRes() {
        return res;
    }

    public void setRes(List<CommonArrayBean> res) {
        this.res = res;
    }
}
