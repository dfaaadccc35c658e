/*
 * A TextView that draws white, centered 14sp text over a pill-shaped fill of mBgColor. onDraw
 * paints a rounded rectangle across the whole view, then lets TextView draw the text on top.
 */
package com.syteza.cocos.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.syteza.cocos.utils.PDUtils;

/**
 * 数字提示: 文字画在mBgColor颜色的圆角底上
 */
public class TipNumber extends TextView {

    /**
     * Read on every onDraw, so a new value shows at the next redraw; assigning it does not request
     * one.
     */
    public int mBgColor = 0xffff4444;

    private Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mBgRect = new RectF();

    public TipNumber(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setGravity(Gravity.CENTER);
        setPadding(PDUtils.dpToPx(context, 6), PDUtils.dpToPx(context, 2), PDUtils.dpToPx(context, 6), PDUtils.dpToPx(context, 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mBgPaint.setColor(mBgColor);
        mBgRect.set(0, 0, getWidth(), getHeight());
        // Half the height makes both ends semicircles: a 40 px tall view gets radius 20.
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(mBgRect, radius, radius, mBgPaint);
        // Called after the fill so the text lands above it.
        super.onDraw(canvas);
    }
}
