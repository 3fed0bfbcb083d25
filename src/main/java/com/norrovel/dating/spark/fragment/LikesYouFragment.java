package com.norrovel.dating.spark.fragment;

import android.os.Bundle;

import com.norrovel.dating.lib.bean.spark.LetsMeetGameBean;
import com.norrovel.dating.spark.R;
import com.norrovel.dating.spark.http.MeetApiClient;

/**
 * Members who liked me in spark and are still waiting for my answer. Only gold members may open
 * their profiles; others are sent to the upgrade page.
 */
public class LikesYouFragment extends MeetListFragment {

    @Override
    protected String getListType() {
        return MeetApiClient.TYPE_LIKES_YOU;
    }

    @Override
    protected int getEmptyTips() {
        return R.string.spark_likes_you_empty;
    }

    @Override
    protected void onMeetClick(LetsMeetGameBean bean) {
        // Gold members go on to the base class, which opens the profile.
        if (getUser().isGolden()) {
            super.onMeetClick(bean);
        } else {
            Bundle bundle = new Bundle();
            // masonPayItFrom carries this fragment's name to the Upgrade page.
            bundle.putString("masonPayItFrom", "LikesYouFragment");
            openPage("Upgrade", bundle);
        }
    }
}
