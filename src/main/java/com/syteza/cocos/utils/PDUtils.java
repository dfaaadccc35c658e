package com.syteza.cocos.utils;

import android.content.Context;

public class PDUtils {

    /** Screen width, in pixels, the design values of VBS refer to. */
    public static final float DESIGN_WIDTH = 720f;

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * A design value (pixels on a 720 px wide screen) scaled to this screen's width.
     */
    public static int VBS(Context context, int value) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        return (int) (value * width / DESIGN_WIDTH + 0.5f);
    }
}
