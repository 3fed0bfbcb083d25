package com.norrovel.dating.message.model;

import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;

import java.util.List;

/**
 * Answer of "connections": one page of the members the user is connected with.
 */
public class ConnectionsBean extends BaseBean {

    /**
     * One entry per connected member; left null until set, so check before iterating.
     */
    private List<UserProfileItemBean> results;

    public List<UserProfileItemBean> getResults() {
        return results;
    }

    public void setResults(List<UserProfileItemBean> results) {
        this.results = results;
    }
}
