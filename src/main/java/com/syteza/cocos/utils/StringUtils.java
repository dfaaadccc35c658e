package com.syteza.cocos.utils;

import java.util.Locale;

public class StringUtils {

    /**
     * The number right-aligned in three places, e.g. 5 becomes "  5" and 42 becomes " 42".
     */
    public static String toHundredWidthSpace(int n) {
        return String.format(Locale.US, "%3d", n);
    }
}
