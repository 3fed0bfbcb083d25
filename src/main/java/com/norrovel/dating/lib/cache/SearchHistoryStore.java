/*
 * Saves and loads a list of UserProfileItemBean as one JSON string in SharedPreferences. The
 * preferences file is named after the current user's id from App.getUser_2(), so each account
 * keeps its own list. store overwrites the whole list at once, and fetch parses it back.
 */
package com.norrovel.dating.lib.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The users found by username search, kept per user as JSON.
 */
public class SearchHistoryStore {
    private static final String KEY_HISTORY = "search_history";

    public static void store(Context context, List<UserProfileItemBean> historyList) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        // A null list is written as an empty JSON array, so a later fetch returns an empty list.
        editor.putString(KEY_HISTORY, JSON.toJSONString(historyList != null ? historyList : new ArrayList<UserProfileItemBean>()));
        // commit writes synchronously, so the list is on disk when store returns.
        editor.commit();
    }

    /**
     * Never null; empty when nothing was searched yet.
     */
    public static List<UserProfileItemBean> fetch(Context context) {
        String json = getSettings(context).getString(KEY_HISTORY, null);
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        List<UserProfileItemBean> list = JSON.parseArray(json, UserProfileItemBean.class);
        // A parse that yields null still returns an empty list, so the never-null rule holds.
        return list != null ? list : new ArrayList<UserProfileItemBean>();
    }

    private static SharedPreferences getSettings(Context context) {
        // The file depends on the logged-in user's id; for id 42 it is "42_search_history".
        return context.getSharedPreferences(App.getUser_2().getUsr_id() + "_search_history", Context.MODE_PRIVATE);
    }
}
