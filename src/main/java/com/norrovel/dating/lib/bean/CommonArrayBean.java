package com.norrovel.dating.lib.bean;

import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;

/**
 * A user in the lists of private photo requests and access, with when it was sent and whether it
 * was seen or approved.
 */
public class CommonArrayBean extends UserProfileItemBean {

    private String sent_date;
    private String sent_date_2;
    private int approved; // 1 = access given
    /**
     * A real boolean, unlike approved. A getter named getHadSeen still exposes the bean property
     * hadSeen.
     */
    private boolean hadSeen;

    public String getSent_date() {
        return sent_date;
    }

    public void setSent_date(String sent_date) {
        this.sent_date = sent_date;
    }

    public String getSent_date_2() {
        return sent_date_2;
    }

    public void setSent_date_2(String sent_date_2) {
        this.sent_date_2 = sent_date_2;
    }

    public int getApproved() {
        return approved;
    }

    public void setApproved(int approved) {
        this.approved = approved;
    }

    public boolean getHadSeen() {
        return hadSeen;
    }

    public void setHadSeen(boolean hadSeen) {
        this.hadSeen = hadSeen;
    }
}
