/*
 * Event carrying a liked activity item, plus the like result and a status that is EREORLIKE (0) or
 * SUCCESSLIKE (1).
 */
package com.norrovel.dating.lib.event;

import com.norrovel.dating.lib.bean.ActivityItemBean;
import com.norrovel.dating.lib.bean.MomentLikeBean;

public class ActivityLikeEvent implements BaseEvent{
    public static int EREORLIKE = 0;
    public static int SUCCESSLIKE =1;
    /**
     * Leaves likeBean null and status 0, which equals EREORLIKE.
     */
    public ActivityLikeEvent(ActivityItemBean itemBean){
        this.itemBean=itemBean;
    }

    public ActivityLikeEvent(ActivityItemBean itemBean, MomentLikeBean likeBean, int status){
        this.itemBean=itemBean;
        this.likeBean=likeBean;
        this.status=status;
    }
    public ActivityItemBean itemBean;
    public MomentLikeBean likeBean;
    public int status;
}
