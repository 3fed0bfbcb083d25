/*
 * Wraps the preset wink list from an answer: the error fields come from BaseBean, and res holds
 * the presets, each an id with its message text.
 */
package com.norrovel.dating.lib.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The preset wink messages a user can send, in res.
 */
public class HttpWinkResBean extends BaseBean {

    /**
     * res stays null until set, so callers check it before looping over the presets.
     */
    private List<WinkResBean> res;

    /**
     * One preset wink message.
     */
    public static class WinkResBean implements Serializable {

        private String id;
        private String message;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    public List<WinkResBean> getRes() {
        return res;
    }

    public void setRes(List<WinkResBean> res) {
        this.res = res;
    }
}
