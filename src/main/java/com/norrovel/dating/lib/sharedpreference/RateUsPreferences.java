/*
 * Keeps a flag and a timestamp in a private preferences file; store sets both, and shouldShow
 * reads only the flag, which stays false until store has run once.
 */
package com.norrovel.dating.lib.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers that the rate-us prompt was shown or answered, so it is offered only once.
 */
public class RateUsPreferences {
    private static final String FILE_NAME = "rate_us";
    private static final String KEY_SHOWN = "rate_us_shown";
    private static final String KEY_TIME = "rate_us_time";

    public static void store(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_SHOWN, true);
        editor.putLong(KEY_TIME, System.currentTimeMillis());
        // commit writes synchronously, so the flag is on disk when store returns.
        editor.commit();
    }

    public static boolean shouldShow(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return !settings.getBoolean(KEY_SHOWN, false);
    }
}
