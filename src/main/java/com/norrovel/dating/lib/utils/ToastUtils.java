package com.norrovel.dating.lib.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.norrovel.dating.lib.app.App;

/**
 * Short toasts. textToast shows a new toast each time; textToastOnce reuses one toast, so a
 * repeated message replaces the one on screen instead of queueing behind it.
 */
public class ToastUtils {

    /**
     * Only ever holds toasts made on the application context, so this static field keeps no
     * activity alive.
     */
    private static Toast sOnceToast;
    private static Context sOnceToastContext;

    public static void textToast(Context context, String text) {
        textToast(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG
     */
    public static void textToast(Context context, String text, int duration) {
        // An empty message (e.g. an error without errmsg) shows nothing
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // The application context keeps the toast from holding on to an activity.
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }

    public static void textToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        // getString throws Resources.NotFoundException for an unknown resId.
        textToast(context, context.getString(resId));
    }

    public static void textToast(String text) {
        textToast(App.getInstance(), text);
    }

    public static void textToast(int resId) {
        textToast(App.getInstance(), resId);
    }

    public static void textToastOnce(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Context app = context.getApplicationContext();
        // The application context is compared by identity; a different one gets a new toast.
        if (sOnceToast == null || sOnceToastContext != app) {
            sOnceToast = Toast.makeText(app, text, Toast.LENGTH_SHORT);
            sOnceToastContext = app;
        } else {
            // Showing the toast already on screen with new text replaces its text rather than
            // queueing a second toast.
            sOnceToast.setText(text);
        }
        sOnceToast.show();
    }

    public static void textToastOnce(Context context, int resId) {
        if (context == null) {
            return;
        }
        textToastOnce(context, context.getString(resId));
    }
}
