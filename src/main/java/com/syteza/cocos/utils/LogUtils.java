/*
 * Writes verbose log lines under one fixed tag through Android's Log.
 */
package com.syteza.cocos.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "cocos";

    public static void V(String msg) {
        Log.v(TAG, msg);
    }
}
