/*
 * Keeps one boolean per user in SharedPreferences. shouldShow stays true until store has been
 * called for whichever user is signed in at that moment.
 */
package com.norrovel.dating.basic.main.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.norrovel.dating.lib.app.App;

/**
 * Remembers per user that the complete-profile dialog was shown on the first visit to Match.
 */
public class ProfileCompletionPreferences {
    private static final String KEY_SHOWN = "profile_completion_shown";

    public static void store(Context context) {
        SharedPreferences settings = context.getSharedPreferences(getFileName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_SHOWN, true);
        // commit writes synchronously before returning.
        editor.commit();
    }

    public static boolean shouldShow(Context context) {
        SharedPreferences settings = context.getSharedPreferences(getFileName(), Context.MODE_PRIVATE);
        return !settings.getBoolean(KEY_SHOWN, false);
    }

    private static String getFileName() {
        // Needs App.getUser_2 to be non-null. For example, user id 42 reads and writes the file
        // "42_profile_completion".
        return App.getUser_2().getUsr_id() + "_profile_completion";
    }
}
