package com.norrovel.dating.lib.bean;

/**
 * An answer that is only a result code, "1" when the request is granted.
 */
public class ResultBean extends BaseBean {

    /**
     * "1".equals(result) stays null-safe when the field is absent, and anything else reads as not
     * granted.
     */
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
