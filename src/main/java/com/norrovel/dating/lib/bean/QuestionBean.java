package com.norrovel.dating.lib.bean;

/**
 * A question the server wants to put to the user; action names what it is about.
 */
public class QuestionBean extends BaseBean {

    /**
     * Stays null when the answer has no action key.
     */
    private String action;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
