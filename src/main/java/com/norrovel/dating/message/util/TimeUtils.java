package com.norrovel.dating.message.util;

import java.util.Date;

/**
 * Time parsing for the group chat.
 */
public class TimeUtils {

    /**
     * A server timestamp such as "2017-05-02T08:30:00Z" (UTC) as a date.
     */
    public static Date stringToDateLocal(String time) {
        return DateFormatUtils.stringToDateLocal(time);
    }
}
