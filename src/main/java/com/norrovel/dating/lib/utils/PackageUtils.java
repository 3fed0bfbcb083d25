/*
 * Reads the app's own package entry and label from the PackageManager, turning a missing entry or
 * name into "" or 0 so callers never get null.
 */
package com.norrovel.dating.lib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's own package details.
 */
public class PackageUtils {

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Null here makes both version getters fall back to their defaults.
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionName may be null when the package declares none; "" keeps string concatenation
        // and display working.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The app's name as shown under its icon.
     */
    public static String getAppLabel(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // Gives the label declared for the application as the system shows it.
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        return label == null ? "" : label.toString();
    }
}
