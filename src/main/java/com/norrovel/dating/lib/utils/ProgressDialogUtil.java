package com.norrovel.dating.lib.utils;

import android.content.Context;

import com.norrovel.dating.lib.dialog.CustomProgressDialog;

/**
 * Builds the loading spinner shown while a request runs; the caller shows and dismisses it.
 */
public class ProgressDialogUtil {

    /**
     * A new dialog on every call; it is not shown yet.
     */
    public static CustomProgressDialog getCustomProgressDialog(Context context) {
        return new CustomProgressDialog(context);
    }
}
