package com.norrovel.dating.browse.cache;

import android.text.TextUtils;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.FilterBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;

/**
 * Search filter helpers.
 */
public class SearchHistoryStore {

    /**
     * Fills the looking-for and age range a filter lacks from what the user seeks (the match
     * settings of the profile). Values already in the filter are kept.
     */
    public static void setSeekFilter(FilterBean filterBean) {
        if (filterBean == null) {
            return;
        }
        UserBean user = App.getUser_2();
        // Only empty fields are filled, and a user must be signed in. A user with no match gender
        // leaves looking-for empty.
        if (TextUtils.isEmpty(filterBean.getLookingfor()) && !TextUtils.isEmpty(user.getMatch_gender())) {
            filterBean.setLookingfor(MustacheManager.getInstance().getMatchGender().getKeySum(user.getMatch_gender()));
        }
        // Ages of 0 or less count as unset. Example: a min of 0 and a max of 35 fills only maxage,
        // with "35".
        if (TextUtils.isEmpty(filterBean.getMinage()) && user.getMatch_age_min() > 0) {
            filterBean.setMinage("" + user.getMatch_age_min());
        }
        if (TextUtils.isEmpty(filterBean.getMaxage()) && user.getMatch_age_max() > 0) {
            filterBean.setMaxage("" + user.getMatch_age_max());
        }
    }
}
