package com.norrovel.dating.lib.constant.im;

/**
 * States of the sign-in to the chat server. The cache and IMLoginStateEvent hold
 * IMLOGINTYPE.toString().
 */
public class IMType {

    /**
     * Renaming a constant breaks matching against strings that are already cached.
     */
    public enum IMLOGINTYPE {
        LOADING,
        CONNECTION,
        SUCCESS,
        FAIL
    }
}
