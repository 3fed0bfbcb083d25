package com.norrovel.dating.lib.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Common part of every server answer: an error code and message, plus the list of field errors.
 * A successful answer carries no errcode.
 */
public class BaseBean implements Serializable {

    /**
     * Null on success, since successful answers carry no errcode. Test it first, then read errmsg
     * and errs for the message and the field errors.
     */
    public String errcode;
    public String errmsg;
    private List<ErrorBean> errs;
    /**
     * Result code of a plain action answer (1 = done), e.g. a friend request.
     */
    public int result;

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public List<ErrorBean> getErrs() {
        return errs;
    }

    public void setErrs(List<ErrorBean> errs) {
        this.errs = errs;
    }
}
