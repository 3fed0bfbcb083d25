// Stand-in for Fresco's com.facebook.common.logging.FLog (Fresco cannot start under
// Robolectric): formats the message and writes it to android.util.Log.
package com.facebook.common.logging;

import android.util.Log;

public class FLog {

    public static void e(Class<?> cls, Throwable tr, String msg, Object... args) {
        Log.e(cls.getSimpleName(), String.format(null, msg, args), tr);
    }

    public static void e(Class<?> cls, String msg, Object... args) {
        Log.e(cls.getSimpleName(), String.format(null, msg, args));
    }

    public static void w(Class<?> cls, String msg, Object... args) {
        Log.w(cls.getSimpleName(), String.format(null, msg, args));
    }
}
