// Stand-in for Google's GCM client library, com.google.android.gcm.GCMRegistrar (push is not
// rebuilt; Google's servers are not reached): the registration id is kept in the app's shared
// preferences, as the library keeps it. There is none unless a caller (a test, or
// GCMBaseIntentService handling a REGISTRATION intent) sets one.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

public final class GCMRegistrar {
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /**
     * Unlike the library, this stub does not clear the id when the app version changes.
     */
    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static boolean isRegistered(Context context) {
        return getRegistrationId(context).length() > 0;
    }

    /**
     * Stores the id and returns the one stored before.
     */
    public static String setRegistrationId(Context context, String regId) {
        SharedPreferences prefs = getPreferences(context);
        String oldRegistrationId = prefs.getString(PROPERTY_REG_ID, "");
        prefs.edit().putString(PROPERTY_REG_ID, regId).apply();
        return oldRegistrationId;
    }

    static String clearRegistrationId(Context context) {
        return setRegistrationId(context, "");
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
