package com.norrovel.dating.spark.event;

import com.norrovel.dating.spark.model.LetsMeetGameListBean;

/**
 * The cards of a new spark round were loaded; bean is null when there are none.
 */
public class LeetsmeetLoadingEvent {
    /**
     * May be null, and a non-null bean may still carry a null res.
     */
    public LetsMeetGameListBean bean;

    public LeetsmeetLoadingEvent(LetsMeetGameListBean bean) {
        this.bean = bean;
    }
}
