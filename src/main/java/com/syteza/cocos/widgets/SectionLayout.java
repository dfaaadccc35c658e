/*
 * Stacks rows vertically and puts a 1-pixel grey divider before every row except the first; a
 * factory also gives the section a 12 dp top margin so sections sit apart.
 */
package com.syteza.cocos.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.syteza.cocos.utils.PDUtils;

/**
 * 设置页的一节: 竖排的SectionItem, 行间有分隔线
 */
public class SectionLayout extends LinearLayout {

    public SectionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    public void addSubItem(SectionItem item) {
        // The child count includes dividers, but it is zero only before the first row, so children
        // alternate row, line, row, line, row.
        if (getChildCount() > 0) {
            View line = new View(getContext());
            line.setBackgroundColor(0xffe5e5e5);
            // The height is 1 pixel, not 1 dp, so the line stays a hairline on any density.
            addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        addView(item, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 创建一节, 上方留出间隔, 失败时返回null
     */
    public static SectionLayout newSectionLayout(Context context, AttributeSet attrs) {
        SectionLayout layout = null;
        try {
            layout = new SectionLayout(context, attrs);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = PDUtils.dpToPx(context, 12);
            // The top margin is carried in these params; a later addView with its own params would
            // replace them.
            layout.setLayoutParams(lp);
        } catch (Exception e) {
            e.printStackTrace();
            layout = null;
        }
        return layout;
    }
}
