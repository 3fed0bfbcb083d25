package com.norrovel.dating.lib.utils;

import com.norrovel.dating.message.im.IMManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time labels of the chat screens.
 */
public class TimeUtils {

    /**
     * Now on the chat server's clock (the local clock corrected by the known difference).
     */
    public static Date getMessageSendDate() {
        return new Date(System.currentTimeMillis() + IMManager.TimeDifference);
    }

    /**
     * Label of a message inside a chat: "10:30 AM" today, "Yesterday 10:30 AM", then
     * "Mar 5, 10:30 AM" this year and "Mar 5, 2016 10:30 AM" before.
     */
    public static String transformTimeInside(Date time) {
        if (time == null) {
            return "";
        }
        String clock = format("h:mm a", time);
        int days = daysBefore(time);
        if (days == 0) {
            return clock;
        }
        if (days == 1) {
            return "Yesterday " + clock;
        }
        if (isThisYear(time)) {
            return format("MMM d, ", time) + clock;
        }
        return format("MMM d, yyyy ", time) + clock;
    }

    /**
     * Label of a conversation in the list: "10:30 AM" today, "Yesterday", the weekday within a
     * week, then "03/05/16".
     */
    public static String transformTimeOutSide(Date time) {
        if (time == null) {
            return "";
        }
        int days = daysBefore(time);
        // A time on a later day gives a negative count and still shows as a clock time.
        if (days <= 0) {
            return format("h:mm a", time);
        }
        if (days == 1) {
            return "Yesterday";
        }
        if (days < 7) {
            return format("EEEE", time);
        }
        return format("MM/dd/yy", time);
    }

    /**
     * A server date ("2017-05-02T08:30:00Z" in UTC, "2017-05-02 08:30:00" or "2017-05-02") as
     * "05/02/2017"; text in none of these forms is returned as it is.
     */
    public static String getDateFormat8(String serverDate) {
        if (serverDate == null) {
            return "";
        }
        // Longest form first. parse accepts a matching prefix and ignores the rest, so
        // "yyyy-MM-dd" would also take "2017-05-02T23:30:00Z", but it would drop the time and read
        // the date in the local zone instead of UTC.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            SimpleDateFormat parser = new SimpleDateFormat(pattern, Locale.ENGLISH);
            if (pattern.endsWith("'Z'")) {
                // Only the "Z" form is read as UTC. The other forms, and the output, use the
                // device zone, so "2017-05-02T23:30:00Z" shows as 05/03/2017 on a device at UTC+9.
                parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            try {
                return format("MM/dd/yyyy", parser.parse(serverDate.trim()));
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        return serverDate;
    }

    private static String format(String pattern, Date time) {
        // A new SimpleDateFormat on each call, since one instance is not safe to share between
        // threads.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(time);
    }

    // Calendar days between the day of time and today; 0 for today (or a later time)
    private static int daysBefore(Date time) {
        Calendar then = startOfDay(time);
        Calendar today = startOfDay(new Date());
        long diff = today.getTimeInMillis() - then.getTimeInMillis();
        // Rounded because a day across a daylight-saving change lasts 23 or 25 hours: 23 h / 24 h
        // = 0.96, which rounds to 1 day.
        return (int) Math.round(diff / (24 * 60 * 60 * 1000.0));
    }

    private static Calendar startOfDay(Date time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static boolean isThisYear(Date time) {
        Calendar then = Calendar.getInstance();
        then.setTime(time);
        // Both years come from the device's default calendar and time zone.
        return then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }
}
