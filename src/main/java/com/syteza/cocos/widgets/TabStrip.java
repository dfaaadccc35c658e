/*
 * Draws a row of equal-width text tabs with a coloured bar under the selected tab, and slides the
 * bar to a tab when it is tapped. setTabTitles rebuilds all tabs and resets the selection to the
 * first tab without animation. A tap goes through onClick, which selects with animation and then
 * tells the listener the new and the old index. The bar's position is a float counted in tabs,
 * moved by one ValueAnimator and drawn over the children in dispatchDraw.
 */
package com.syteza.cocos.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syteza.cocos.utils.PDUtils;

import java.util.ArrayList;

/**
 * 一排标签标题, 选中的标题变色并在下方画指示条
 */
public class TabStrip extends LinearLayout implements View.OnClickListener {

    public interface OnTabSelectedListener {
        void onTabSelected(int currentIndex, int previousIndex);
    }

    private static final int COLOR_NORMAL = 0xff666666;
    private static final int COLOR_SELECTED = 0xff1e88e5;

    private Context mContext;
    /**
     * Tabs in left-to-right order; a tab's index in this list is the index given to the listener.
     */
    private ArrayList<TextView> mTabViews = new ArrayList<TextView>();
    private OnTabSelectedListener mOnTabSelectedListener;
    private int mSelectedIndex = 0;
    // indicator position counted in tabs; animated between indexes
    private float mIndicatorPos = 0;
    /**
     * The bar is 2 dp tall and sits at the bottom edge.
     */
    private int mIndicatorHeight;
    private Paint mIndicatorPaint = new Paint();
    /**
     * The running slide, if any; it is cancelled before a new one starts, so two animators never
     * write mIndicatorPos at once.
     */
    private ValueAnimator mAnimator;

    public TabStrip(Context context) {
        super(context);
        mContext = context;
        mIndicatorHeight = PDUtils.dpToPx(context, 2);
        mIndicatorPaint.setColor(COLOR_SELECTED);
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        // Fixes the strip at 44 dp tall.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PDUtils.dpToPx(context, 44)));
    }

    public void setTabTitles(ArrayList<String> titles) {
        // Old tabs are removed before the new ones are added, so a second call leaves no stale
        // tabs.
        removeAllViews();
        mTabViews.clear();
        for (int i = 0; i < titles.size(); i++) {
            TextView tab = new TextView(mContext);
            tab.setText(titles.get(i));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(this);
            // Zero width with weight 1 gives each of n tabs 1/n of the strip.
            addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            mTabViews.add(tab);
        }
        // Always resets to tab 0 without calling the listener; an empty list still sets index 0
        // and draws no bar.
        setSelectedIndex(0, false);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener l) {
        mOnTabSelectedListener = l;
    }

    public int getCurrentSelectedTabIndex() {
        return mSelectedIndex;
    }

    /**
     * Selects without calling the listener; only a tap calls it.
     */
    public void setSelectedIndex(int index, boolean animate) {
        // index is expected to be within 0 to tab count minus 1; any other value colours no tab.
        mSelectedIndex = index;
        for (int i = 0; i < mTabViews.size(); i++) {
            mTabViews.get(i).setTextColor(i == index ? COLOR_SELECTED : COLOR_NORMAL);
        }
        if (mAnimator != null) {
            // Cancelling leaves mIndicatorPos where the old slide stopped, so the next slide
            // starts from the bar's current spot.
            mAnimator.cancel();
            mAnimator = null;
        }
        if (animate) {
            // Slides from the current spot to the target, e.g. from 0 to 2 over 200 ms, passing
            // through 1.
            mAnimator = ValueAnimator.ofFloat(mIndicatorPos, index);
            mAnimator.setDuration(200);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mIndicatorPos = (Float) animation.getAnimatedValue();
                    // Redraws on every frame, because dispatchDraw reads mIndicatorPos.
                    invalidate();
                }
            });
            mAnimator.start();
        } else {
            mIndicatorPos = index;
            invalidate();
        }
    }

    @Override
    public void onClick(View v) {
        int previousIndex = mSelectedIndex;
        // Only tabs have this listener, so v is always found in the list.
        int index = mTabViews.indexOf(v);
        // Tapping the tab that is already selected still runs and calls the listener with two
        // equal indexes.
        setSelectedIndex(index, true);
        if (mOnTabSelectedListener != null) {
            mOnTabSelectedListener.onTabSelected(index, previousIndex);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the bar is painted on top of the tabs.
        super.dispatchDraw(canvas);
        if (mTabViews.size() > 0) {
            // E.g. 720 px wide with 3 tabs gives 240 px per tab; a position of 1.5 draws the bar
            // from 360 to 600 along the bottom 2 dp.
            float tabWidth = (float) getWidth() / mTabViews.size();
            canvas.drawRect(tabWidth * mIndicatorPos, getHeight() - mIndicatorHeight,
                    tabWidth * (mIndicatorPos + 1), getHeight(), mIndicatorPaint);
        }
    }
}
