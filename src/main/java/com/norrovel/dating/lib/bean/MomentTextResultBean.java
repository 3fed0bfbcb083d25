package com.norrovel.dating.lib.bean;

/**
 * Answer to posting a text moment: the id of the new moment.
 */
public class MomentTextResultBean extends BaseBean {

    /**
     * Stays null if the answer has no activity_id key.
     */
    private String activity_id;

    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }
}
