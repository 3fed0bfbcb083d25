/*
 * Callbacks of BaseActivity.requestRunTimePermission: onLessTarget before Android 6, onGranted
 * when all are granted, otherwise onGranted with the partly granted list, then onDenied.
 */
package com.norrovel.dating.lib.app;

import android.content.Context;

import java.util.List;

public abstract class BasePermissionListener {
    protected Context mContext;

    public BasePermissionListener(Context context) {
        mContext = context;
    }

    public abstract void onGranted();

    public abstract void onGranted(List<String> grantedPermission);

    public abstract void onLessTarget();

    public void onDenied(List<String> deniedPermission) {
    }
}
