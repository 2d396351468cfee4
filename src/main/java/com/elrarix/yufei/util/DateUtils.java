package com.elrarix.yufei.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    // Unix seconds as the clock time of a flash-sale session, "HH:mm".
    public static String timeMinute(String seconds) {
        return format(seconds, "HH:mm");
    }

    // Unix seconds as the date and time of a payment, "yyyy-MM-dd HH:mm".
    public static String timedate(String seconds) {
        return format(seconds, "yyyy-MM-dd HH:mm");
    }

    // An empty time (an order not paid yet) gives an empty text.
    private static String format(String seconds, String pattern) {
        if (seconds == null || "".equals(seconds.trim())) {
            return "";
        }
        long millis = Long.valueOf(seconds.trim()) * 1000;
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
