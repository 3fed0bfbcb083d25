package com.norrovel.dating.lib.bean;

import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;

import java.util.List;

/**
 * A page of users found by a search, in list; hst_id names the search for the next pages.
 */
public class BrowseBean extends BaseBean {

    private List<UserProfileItemBean> list;
    private int page_record_count;
    /**
     * Send this back when asking for the next page so the same search continues. It stays 0 when
     * the answer leaves it out.
     */
    private int hst_id;

    public List<UserProfileItemBean> getList() {
        return list;
    }

    public void setList(List<UserProfileItemBean> list) {
        this.list = list;
    }

    public int getPage_record_count() {
        return page_record_count;
    }

    public void setPage_record_count(int page_record_count) {
        this.page_record_count = page_record_count;
    }

    public int getHst_id() {
        return hst_id;
    }

    public void setHst_id(int hst_id) {
        this.hst_id = hst_id;
    }
}
