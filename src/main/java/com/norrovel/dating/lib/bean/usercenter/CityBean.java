package com.norrovel.dating.lib.bean.usercenter;

import com.norrovel.dating.lib.bean.BaseBean;

import java.util.List;

/**
 * The city names of a state, in res.
 */
public class CityBean extends BaseBean {

    /**
     * Null until set. getRes returns this same list, not a copy.
     */
    private List<String> res;

    public List<String> getRes() {
        return res;
    }

    public void setRes(List<String> res) {
        this.res = res;
    }
}
