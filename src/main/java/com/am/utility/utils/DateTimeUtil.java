package com.am.utility.utils;

/**
 * Date and time arithmetic.
 */
public class DateTimeUtil {

    /**
     * Whole minutes between two times in milliseconds, always positive.
     */
    public static long getOffectMinutes(long time1, long time2) {
        // Argument order does not matter. Partial minutes are dropped: 150000 ms apart gives 2.
        return Math.abs(time1 - time2) / (60 * 1000);
    }
}
