/*
 * Opens user-profile and chat screens by page name through ActivityUtils, packing the chosen user
 * into a Bundle. Every toUserProfile overload funnels into the five-argument form. When arguments
 * are left out, keepProfileAfterBlock defaults to false, the request code to -1 and the source tag
 * to an empty string. That form sends the signed-in user to MyProfileActivity instead and
 * otherwise chooses between a plain launch and a launch for result.
 */
package com.norrovel.dating.lib.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;

public class IntentUtils {
    public static void toUserProfile(Context mContext, UserProfileItemBean userProfileItemBean) {
        toUserProfile(mContext, userProfileItemBean, false);
    }

    public static void toUserProfile(Context mContext, UserProfileItemBean userProfileItemBean, String from) {
        toUserProfile(mContext, userProfileItemBean, false, from);
    }

    public static void toUserProfile(Context mContext, UserProfileItemBean userProfileItemBean, boolean keepProfileAfterBlock) {
        toUserProfile(mContext, userProfileItemBean, keepProfileAfterBlock, -1, "");
    }

    public static void toUserProfile(Context mContext, UserProfileItemBean userProfileItemBean, boolean keepProfileAfterBlock, String from) {
        toUserProfile(mContext, userProfileItemBean, keepProfileAfterBlock, -1, from);
    }

    public static void toUserProfile(Context mContext, UserProfileItemBean userProfileItemBean, boolean keepProfileAfterBlock, int requestCode) {
        toUserProfile(mContext, userProfileItemBean, keepProfileAfterBlock, requestCode, "");
    }

    /**
     * The request code -1 means a plain launch; any other value opens UserProfile for a result
     * with that code.
     */
    public static void toUserProfile(Context mContext, UserProfileItemBean userProfileItemBean, boolean keepProfileAfterBlock, int requestCode, String from) {
        // Comparing the target's id with the signed-in user's id routes a tap on one's own profile
        // to the editable own-profile page, which gets no bundle.
        if (App.getUser_2().getUsr_id().equals(userProfileItemBean.getUsr_id())) {
            ActivityUtils.getInstance().openPage(mContext, "MyProfileActivity");
        } else {
            UserProfileItemBean user_profile = new UserProfileItemBean();
            user_profile.setUsername(userProfileItemBean.getUsername());
            user_profile.setUsr_id(userProfileItemBean.getUsr_id());
            user_profile.setPicture(userProfileItemBean.getPicture());
            user_profile.setGender(userProfileItemBean.getGender());
            Bundle mBundle = new Bundle();
            // An empty or null source tag is left out of the bundle, so the profile page sees no
            // profile_from key rather than an empty value.
            if (!TextUtils.isEmpty(from)) {
                mBundle.putString("profile_from", from);
            }
            mBundle.putBoolean("keepProfileAfterBlock", keepProfileAfterBlock);
            mBundle.putSerializable("user_profile", userProfileItemBean);
            if (requestCode == -1)
                ActivityUtils.getInstance().openPage(mContext, "UserProfile", mBundle);
            else
                ActivityUtils.getInstance().openPage(mContext, "UserProfile", mBundle, requestCode);
        }
    }

    /**
     * The chat page receives the whole bean under messageUserProfile, with no self check.
     */
    public static void toChat(Context mContext, UserProfileItemBean userProfileItemBean) {
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("messageUserProfile", userProfileItemBean);
        ActivityUtils.getInstance().openPage(mContext, "Chat", mBundle);
    }
}
