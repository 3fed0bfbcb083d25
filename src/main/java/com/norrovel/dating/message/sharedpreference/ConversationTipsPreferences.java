/*
 * Keeps boolean flags in a private SharedPreferences file named after the current user's id, keyed
 * by the given content plus the app's version code, so each flag is separate per user and per app
 * version. store writes true and saves it synchronously with commit, and fetch returns false for
 * any key that was never stored.
 */
package com.norrovel.dating.message.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.am.utility.cache.ACache;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.utils.PackageUtils;

public class ConversationTipsPreferences {
    public static final String DELETE_TIPS = "DELETE_TIPS";
    public static final String GOLD_TIPS = "GOLD_TIPS";

    public static void store(Context context, String content) {
        SharedPreferences settings = context.getSharedPreferences(getFileName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Example: content GOLD_TIPS with version code 12 gives the key GOLD_TIPS12, so the same
        // content under version 13 reads as not stored.
        editor.putBoolean(content + PackageUtils.getVersionCode(context), true);
        editor.commit();
    }

    public static boolean fetch(Context context, String content) {
        SharedPreferences settings = context.getSharedPreferences(getFileName(), Context.MODE_PRIVATE);
        return settings.getBoolean(content + PackageUtils.getVersionCode(context), false);
    }

    public static void clear(Context context) {
        ACache mCache = ACache.get(context, getFileName());
        mCache.clear();
    }

    private static String getFileName() {
        return App.getUser_2().getUsr_id() + "_conversation_tips";
    }

}
