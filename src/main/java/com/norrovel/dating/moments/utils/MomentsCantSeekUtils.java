package com.norrovel.dating.moments.utils;

import android.text.TextUtils;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.MomentsFilterBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.moments.R;

/**
 * Where the user cannot pick a gender to seek (can_click_seek false), the moments filter seeks
 * the gender the user looks for in the profile.
 */
public class MomentsCantSeekUtils {

    /**
     * Fills the filter's gender from the user's match_gender; a null filter, a seekable app or a
     * user with no match_gender leaves it as it is.
     */
    public static void setSeekFilter(MomentsFilterBean filterBean) {
        // Where the app lets the user pick a gender, the filter keeps its own choice.
        if (filterBean == null || ViewUtils.getBoolean(R.bool.can_click_seek)) {
            return;
        }
        UserBean user = App.getUser_2();
        // Only a non-empty match_gender is copied, so an empty one never clears the filter's
        // gender.
        if (user != null && !TextUtils.isEmpty(user.getMatch_gender())) {
            filterBean.gender = user.getMatch_gender();
        }
    }
}
