/*
 * Stores and reads the current round's cards as one JSON string in a preferences file whose name
 * includes the logged-in user's id, so each user's saved cards are separate. Storing null or an
 * empty list removes the key, and fetch then returns an empty list.
 */
package com.norrovel.dating.spark.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.spark.LetsMeetGameBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the cards of the spark round in play, so an unfinished round is resumed on the next visit.
 */
public class LetsMeetGamesPreferences {
    private static final String KEY_GAMES = "lets_meet_games";

    public static void store(Context context, List<LetsMeetGameBean> games) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        if (games == null || games.isEmpty()) {
            editor.remove(KEY_GAMES);
        } else {
            editor.putString(KEY_GAMES, JSON.toJSONString(games));
        }
        // commit writes synchronously, so a fetch right after this call sees the new cards.
        editor.commit();
    }

    /**
     * Never null; empty when no round is saved.
     */
    public static List<LetsMeetGameBean> fetch(Context context) {
        String json = getSettings(context).getString(KEY_GAMES, null);
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        // If parsing yields null, an empty list is returned instead, which keeps the never-null
        // promise.
        List<LetsMeetGameBean> list = JSON.parseArray(json, LetsMeetGameBean.class);
        return list != null ? list : new ArrayList<LetsMeetGameBean>();
    }

    private static SharedPreferences getSettings(Context context) {
        // A null context falls back to the application instance; the file name joins the user id
        // and a fixed suffix.
        Context c = context != null ? context : App.getInstance();
        return c.getSharedPreferences(App.getUser_2().getUsr_id() + "_lets_meet_games", Context.MODE_PRIVATE);
    }
}
