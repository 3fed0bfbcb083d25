package com.norrovel.dating.lib.constant;

/**
 * App wide constants and flags.
 */
public class Constants {
    /**
     * User id of the LiveSupport account.
     */
    public static final String LIVESUPPORT_USERID = "1";

    /**
     * True when the screen's aspect ratio is under 1.7; set by App at start.
     */
    public static boolean hasBottomStatus = false;
}
