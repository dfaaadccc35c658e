package com.syteza.cocos.utils;

import java.util.Locale;
import java.util.Random;

public class ValueUtils {

    private static final Random mRandom = new Random();

    /**
     * Rounded to two decimals, e.g. 12.345 becomes 12.35.
     */
    public static double DP2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /**
     * Text with one decimal, e.g. "12.3".
     */
    public static String FP1(double value) {
        return String.format(Locale.US, "%.1f", value);
    }

    /**
     * Text with two decimals, e.g. "12.30".
     */
    public static String FP2(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * "?" when the url has no query yet, else "&".
     */
    public static String getUrlFlag(String url) {
        return url != null && url.contains("?") ? "&" : "?";
    }

    /**
     * A random number for the rt= cache breaker.
     */
    public static int randN() {
        return mRandom.nextInt(Integer.MAX_VALUE);
    }
}
