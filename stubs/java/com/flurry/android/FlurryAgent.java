// Stand-in for the Flurry SDK's com.flurry.android.FlurryAgent (analytics, not rebuilt): nothing
// is sent anywhere; events are written to the log when logging is on.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * setVersionName, setCaptureUncaughtExceptions, setReportLocation and the key given to init are
 * ignored, and onError drops its exception; events reach only Logcat, under the FlurryAgent tag,
 * after setLogEnabled(true).
 */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static boolean logEnabled;

    private FlurryAgent() {
    }

    public static void setVersionName(String versionName) {
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setReportLocation(boolean reportLocation) {
    }

    public static void init(Context context, String apiKey) {
        log("init");
    }

    public static void logEvent(String eventId) {
        log("logEvent " + eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        log("logEvent " + eventId + " " + parameters);
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        log("logEvent " + eventId + " " + parameters + (timed ? " (timed)" : ""));
    }

    public static void endTimedEvent(String eventId, Map<String, String> parameters) {
        log("endTimedEvent " + eventId + " " + parameters);
    }

    public static void onError(String errorId, String message, Throwable exception) {
        log("onError " + errorId + " " + message);
    }

    private static void log(String message) {
        if (logEnabled) {
            Log.i(TAG, message);
        }
    }
}
