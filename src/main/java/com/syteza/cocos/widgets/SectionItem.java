/*
 * Builds one settings row in code: a 24 dp icon, a title that takes the free width, and a
 * description on the right that stays hidden until it has text. The static factory fills in the
 * icon, title, optional description and click listener, and returns null if building throws.
 * setDes can later show or change the description together with its colour.
 */
package com.syteza.cocos.widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syteza.cocos.utils.PDUtils;

/**
 * 设置页的一行: 图标, 标题, 描述(右侧)
 */
public class SectionItem extends LinearLayout {

    private ImageView mIconView;
    private TextView mTitleView;
    private TextView mDesView;

    public SectionItem(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        int pad = PDUtils.dpToPx(context, 12);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The row is at least 48 dp tall even when its text is short.
        setMinimumHeight(PDUtils.dpToPx(context, 48));
        setPadding(pad, pad, pad, pad);
        setBackgroundColor(Color.WHITE);

        mIconView = new ImageView(context);
        mIconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The icon box is 24 dp square, e.g. 48 × 48 px at density 2; FIT_CENTER keeps the image's
        // aspect ratio inside it.
        addView(mIconView, new LinearLayout.LayoutParams(PDUtils.dpToPx(context, 24), PDUtils.dpToPx(context, 24)));

        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitleView.setTextColor(0xff333333);
        mTitleView.setPadding(pad, 0, pad, 0);
        // Zero width with weight 1 lets the title take all space left by the icon and description,
        // which pushes the description to the right edge.
        addView(mTitleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        mDesView = new TextView(context);
        mDesView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mDesView.setTextColor(0xff999999);
        // Starts GONE so a row without a description keeps no space for it.
        mDesView.setVisibility(View.GONE);
        addView(mDesView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * color is a colour value (not a resource id).
     */
    public void setDes(String des, int color) {
        mDesView.setText(des);
        mDesView.setTextColor(color);
        // Makes the description visible even when des is empty.
        mDesView.setVisibility(View.VISIBLE);
    }

    /**
     * 创建一行, des为空时不显示描述, 失败时返回null
     */
    public static SectionItem newSectionItem(Context context, String title, String des, int iconResID, View.OnClickListener l) {
        SectionItem item = null;
        try {
            item = new SectionItem(context);
            item.mIconView.setImageResource(iconResID);
            item.mTitleView.setText(title);
            // TextUtils.isEmpty treats null and an empty string alike, so both leave the
            // description hidden.
            if (!TextUtils.isEmpty(des)) {
                item.mDesView.setText(des);
                item.mDesView.setVisibility(View.VISIBLE);
            }
            // The whole row receives the click, not just the title.
            item.setOnClickListener(l);
        } catch (Exception e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }
}
