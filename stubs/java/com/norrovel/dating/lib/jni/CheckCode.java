package com.norrovel.dating.lib.jni;

import android.content.Context;

/**
 * Stand-in for the app's native request signer (a JNI library that is not part of the sources
 * and cannot be had). It loads no library and signs nothing: every check code is "". The API
 * stand-in server accepts any randomstr header.
 */
public class CheckCode {

    public CheckCode(Context context) {
    }

    /**
     * The native code signs host + path with the app's check id; here the code is empty.
     */
    public String getCheckCodeNoURL(String host, String path, String appCheckId) {
        return "";
    }
}
