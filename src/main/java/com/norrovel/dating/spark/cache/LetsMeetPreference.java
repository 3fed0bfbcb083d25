package com.norrovel.dating.spark.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.spark.model.LetsMeetStatus;

/**
 * Keeps the user's spark state (rounds played, cooling time, first visit...) as JSON in a per-user
 * preferences file.
 */
public class LetsMeetPreference {
    private static final String KEY_STATUS = "lets_meet_status";

    /**
     * Returns null when nothing was saved yet.
     */
    public static LetsMeetStatus getLetsMeetStatus(Context context) {
        SharedPreferences settings = getSettings(context);
        String json = settings.getString(KEY_STATUS, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Fields missing from the JSON keep LetsMeetStatus's defaults.
        return JSON.parseObject(json, LetsMeetStatus.class);
    }

    public static void saveLetsMeetStatus(Context context, LetsMeetStatus status) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        // commit writes before returning, so a read right after sees this status.
        editor.putString(KEY_STATUS, JSON.toJSONString(status));
        editor.commit();
    }

    private static SharedPreferences getSettings(Context context) {
        // Callers pass getActivity(), which is null once the fragment is detached.
        Context c = context != null ? context : App.getInstance();
        // One file per user id, apart from the saved cards' "_lets_meet_games" file.
        return c.getSharedPreferences(App.getUser_2().getUsr_id() + "_lets_meet", Context.MODE_PRIVATE);
    }
}
