package com.syteza.cocos.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UMengUtil {

    /** The channel sent with every request; the splash sets it from the manifest. */
    public static String UMENGCHANNEL = "";

    public static void setChannel(String channel) {
        UMENGCHANNEL = channel;
    }

    public static void click(Context context, String event) {
        MobclickAgent.onEvent(context, event);
    }

    public static void clickWithValue(Context context, String event, String value) {
        MobclickAgent.onEvent(context, event, value);
    }
}
