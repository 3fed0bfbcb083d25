package com.norrovel.dating.lib.bean;

import java.util.List;

/**
 * A page of moments in res. activity_comment_status is a JSON object string that maps a
 * comment id to "1" (still there) or "0" (deleted).
 */
public class ActivityBean extends BaseBean {

    private List<ActivityItemBean> res;
    private int page_record_count;
    /**
     * Kept as raw JSON text, so it must be parsed before a comment id can be looked up. The values
     * are the strings "1" and "0", not numbers.
     */
    private String activity_comment_status;

    public List<ActivityItemBean> getRes() {
        return res;
    }

    public void setRes(List<ActivityItemBean> res) {
        this.res = res;
    }

    public int getPage_record_count() {
        return page_record_count;
    }

    public void setPage_record_count(int page_record_count) {
        this.page_record_count = page_record_count;
    }

    public String getActivity_comment_status() {
        return activity_comment_status;
    }

    public void setActivity_comment_status(String activity_comment_status) {
        this.activity_comment_status = activity_comment_status;
    }
}
