/*
 * Gives the length of one day in milliseconds and turns epoch milliseconds into a year-month-day
 * string.
 */
package com.syteza.cocos.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static final long TIME_DAY = 24L * 60 * 60 * 1000;

    /**
     * Year-month-day of a time in milliseconds, e.g. "2016-08-08".
     */
    public static String formatYMD(long time) {
        // A new formatter on each call, so no SimpleDateFormat instance is shared between threads;
        // the date follows the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }
}
