/*
 * Thin wrappers over FlurryAgent that send events, timed events and errors only when App.IS_DEBUG
 * is false. Debug runs therefore report nothing, and callers need no debug check of their own.
 */
package com.norrovel.dating.lib.analysis;

import com.norrovel.dating.lib.app.App;
import com.flurry.android.FlurryAgent;

import java.util.Map;

public class AnalyticsHelper {
    public static void logEvent(String eventId) {
        if (!App.IS_DEBUG) {
            FlurryAgent.logEvent(eventId);
        }
    }

    public static void logEvent(String eventId, Map<String, String> map) {
        if (!App.IS_DEBUG) {
            FlurryAgent.logEvent(eventId, map);
        }
    }

    /**
     * When timed is true, the event stays open until endTimedEvent is called with the same
     * eventId.
     */
    public static void logEvent(String eventId, Map<String, String> eventParams, boolean timed) {
        if (!App.IS_DEBUG) {
            FlurryAgent.logEvent(eventId, eventParams, timed);
        }
    }

    public static void endTimedEvent(String eventId, Map<String, String> eventParams) {
        if (!App.IS_DEBUG) {
            FlurryAgent.endTimedEvent(eventId, eventParams);
        }
    }

    public static void logError(String errorId, String errorDescription, Throwable throwable) {
        if (!App.IS_DEBUG) {
            FlurryAgent.onError(errorId, errorDescription, throwable);
        }
    }
}
