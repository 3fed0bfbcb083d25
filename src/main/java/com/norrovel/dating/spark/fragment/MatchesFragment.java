package com.norrovel.dating.spark.fragment;

import com.norrovel.dating.lib.bean.spark.LetsMeetGameBean;
import com.norrovel.dating.spark.R;
import com.norrovel.dating.spark.http.MeetApiClient;

/**
 * Members who like me and whom I like. A long press takes my like back (unmatch).
 */
public class MatchesFragment extends MeetListFragment {

    @Override
    protected String getListType() {
        return MeetApiClient.TYPE_MATCHES;
    }

    @Override
    protected int getEmptyTips() {
        return R.string.spark_matches_empty;
    }

    /**
     * Returning true reports the long press as handled. The row leaves only after the server
     * confirms the unlike.
     */
    @Override
    protected boolean onMeetLongClick(LetsMeetGameBean bean) {
        confirmUnlike(bean);
        return true;
    }
}
