package com.nortara.tarotcard.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date strings in the device's time zone, with English names and ASCII digits.
 */
public class DateUtils2 {

    private static final String DAY_PATTERN = "yyyy-MM-dd";

    /**
     * An empty pattern gives the plain day form "yyyy-MM-dd".
     */
    public static String formatDate(long timeMillis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(TextUtils.isEmpty(pattern) ? DAY_PATTERN : pattern, Locale.ENGLISH);
        return format.format(new Date(timeMillis));
    }

    /**
     * Today as "yyyy-MM-dd", the client_date the backend reads.
     */
    public static String getTodayDate() {
        return formatDate(System.currentTimeMillis(), DAY_PATTERN);
    }

    /**
     * The device's offset from UTC right now, in whole hours (e.g. 8 for UTC+8, -5 for UTC-5).
     */
    public static int getTimezoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 60 * 1000);
    }
}
