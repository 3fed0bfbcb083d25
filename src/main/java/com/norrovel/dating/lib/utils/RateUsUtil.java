/*
 * Decides whether the rate-us dialog is due and shows it, with RateUsPreferences making that
 * decision and being updated each time the dialog is shown.
 */
package com.norrovel.dating.lib.utils;

import android.content.Context;

import com.norrovel.dating.lib.dialog.RateUsDialog;
import com.norrovel.dating.lib.sharedpreference.RateUsPreferences;

public class RateUsUtil {

    public static boolean shouldShow(Context context){
        return context != null && RateUsPreferences.shouldShow(context);
    }

    public static void showRateUsDialog(Context context,String target){
        // The preference is stored before the dialog is built, so shouldShow sees the update even
        // if the dialog is then dismissed.
        RateUsPreferences.store(context);
        RateUsDialog rateUsDialog = new RateUsDialog(context);
        rateUsDialog.setcontent(target);
        rateUsDialog.show();
    }

    public static void showRateUsDialog(Context context, String target, String appName){
        RateUsPreferences.store(context);
        RateUsDialog rateUsDialog = new RateUsDialog(context);
        rateUsDialog.setcontent(target);
        rateUsDialog.setAppName(appName);
        rateUsDialog.show();
    }
}
