package com.norrovel.dating.basic.main.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the time the user first came in after registering, for retention counting.
 */
public class RetentionCache {
    /**
     * One file for the whole app, not per user.
     */
    private static final String FILE_NAME = "retention";
    private static final String KEY_FIRST_IN_TIME = "first_in_time";

    public static void setFirstInTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Each call overwrites the stored time with now; the earlier value is not kept.
        editor.putLong(KEY_FIRST_IN_TIME, System.currentTimeMillis());
        editor.commit();
    }
}
