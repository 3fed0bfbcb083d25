/*
 * Writes info and error messages to the Android log under one tag. A null message logs as "null".
 */
package com.am.utility.utils;

import android.util.Log;

/**
 * Logging under one tag.
 */
public class Loger {

    private static final String TAG = "Loger";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
