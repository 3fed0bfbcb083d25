package com.norrovel.dating.lib.bean;

import java.io.Serializable;

/**
 * One error of an answer's errs list.
 */
public class ErrorBean implements Serializable {

    /**
     * Message of one error; BaseBean.errmsg holds the overall one.
     */
    private String errmsg;

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }
}
