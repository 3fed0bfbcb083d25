package com.norrovel.dating.spark.fragment;

import com.norrovel.dating.lib.bean.spark.LetsMeetGameBean;
import com.norrovel.dating.spark.R;
import com.norrovel.dating.spark.http.MeetApiClient;

/**
 * Members I liked in spark who have not liked me back. A long press takes the like back.
 */
public class YouLikeFragment extends MeetListFragment {

    @Override
    protected String getListType() {
        return MeetApiClient.TYPE_YOU_LIKE;
    }

    @Override
    protected int getEmptyTips() {
        return R.string.spark_you_like_empty;
    }

    /**
     * Same as in MatchesFragment: true consumes the press, and the row stays until the unlike
     * succeeds.
     */
    @Override
    protected boolean onMeetLongClick(LetsMeetGameBean bean) {
        confirmUnlike(bean);
        return true;
    }
}
