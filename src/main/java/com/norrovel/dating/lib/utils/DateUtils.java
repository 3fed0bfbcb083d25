package com.norrovel.dating.lib.utils;

import java.util.Calendar;

/**
 * Birthday and elapsed-time arithmetic.
 */
public class DateUtils {

    /**
     * 86,400,000 ms.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

    /**
     * Age in whole years today of someone born on year-month-day (month 1-12).
     */
    public static int getAge(int year, int month, int day) {
        // Calendar.MONTH counts from 0, so one is added below to compare with the 1-12 month of
        // the birthday.
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        int nowMonth = now.get(Calendar.MONTH) + 1;
        // No birthday yet this year
        if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
            // Born in month 5 on day 20 and checked in month 5 on day 2, the plain year difference
            // is one too high, so it is lowered here.
            age--;
        }
        return age;
    }

    /**
     * This moment, the given number of years ago, in milliseconds.
     */
    public static long getTimeMillisBeforeYear(int years) {
        Calendar calendar = Calendar.getInstance();
        // Calendar clamps the day to the target month's length, so February 29 becomes February 28
        // in a non-leap year.
        calendar.add(Calendar.YEAR, -years);
        return calendar.getTimeInMillis();
    }

    /**
     * True when at least 24 hours have passed since time (milliseconds).
     */
    public static boolean isPassAtLeastADay(long time) {
        // A time in the future gives a negative difference and so false.
        return System.currentTimeMillis() - time >= ONE_DAY;
    }
}
