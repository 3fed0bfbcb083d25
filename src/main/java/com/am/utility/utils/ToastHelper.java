/*
 * Shows a short toast from a string resource. A null context shows nothing.
 */
package com.am.utility.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class ToastHelper {

    public static void showToast(Context context, int resId) {
        if (context != null) {
            // The toast uses the application context.
            Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
        }
    }
}
