/*
 * Builds a dialog's whole view tree in code: a white panel with rounded corners holding a title, a
 * scrolling message, a single-line input that starts hidden, and a row with a cancel button that
 * starts hidden and an OK button. Both buttons send their clicks to the dialog itself, which
 * passes each click to that button's listener or dismisses the dialog when there is none. The
 * static factories create, fill and show a plain message dialog in one step and return null if any
 * of that throws.
 */
package com.syteza.cocos.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syteza.cocos.utils.PDUtils;

import com.syteza.cocos.R;

/**
 * 通用对话框: 标题, 内容, 输入框(默认隐藏), 取消(默认隐藏)和确定按钮
 */
public class CommonDialog extends Dialog implements View.OnClickListener {

    /**
     * Built once in init; the static factory writes the title and message views directly.
     */
    private TextView mTitleView;
    private TextView mMsgView;
    private EditText mInputView;
    private TextView mBtnOK;
    private TextView mBtnCancel;
    /**
     * Per-button click targets; null means that button only dismisses the dialog, see onClick.
     */
    private View.OnClickListener mOKListener;
    private View.OnClickListener mCancelListener;

    public CommonDialog(Context context, int theme) {
        super(context, theme);
        // The whole layout is built in the constructor, so every view field is set before any
        // setter can run.
        init(context);
    }

    private void init(Context context) {
        // 16 dp in pixels, e.g. 32 px at density 2.0; half of it, 16 px, is used as the vertical
        // gap between rows.
        int pad = PDUtils.dpToPx(context, 16);

        LinearLayout dialogLayout = new LinearLayout(context);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(PDUtils.dpToPx(context, 6));
        dialogLayout.setBackgroundDrawable(bg);

        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleView.setTextColor(0xff333333);
        // Bottom padding is half, so the title sits closer to the message below it.
        mTitleView.setPadding(pad, pad, pad, pad / 2);
        dialogLayout.addView(mTitleView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Long messages scroll; the weight lets the buttons stay on screen.
        ScrollView scrollView = new ScrollView(context);
        mMsgView = new TextView(context);
        mMsgView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mMsgView.setTextColor(0xff666666);
        mMsgView.setPadding(pad, pad / 2, pad, pad / 2);
        scrollView.addView(mMsgView);
        dialogLayout.addView(scrollView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        mInputView = new EditText(context);
        mInputView.setSingleLine(true);
        // Stays hidden until showInput is called with View.VISIBLE.
        mInputView.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp_input = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Side margins match the text padding so the input lines up with the title and message.
        lp_input.setMargins(pad, 0, pad, pad / 2);
        dialogLayout.addView(mInputView, lp_input);

        LinearLayout btnLayout = new LinearLayout(context);
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);
        mBtnCancel = newBtn(context, "取消", 0xff666666);
        mBtnCancel.setVisibility(View.GONE);
        // Each button has zero width and weight 1, so two visible buttons split the row evenly,
        // and with cancel GONE the OK button fills the whole row.
        btnLayout.addView(mBtnCancel, new LinearLayout.LayoutParams(0, PDUtils.dpToPx(context, 48), 1));
        mBtnOK = newBtn(context, "确定", 0xff1e88e5);
        btnLayout.addView(mBtnOK, new LinearLayout.LayoutParams(0, PDUtils.dpToPx(context, 48), 1));
        dialogLayout.addView(btnLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Content is 85% of the screen width, e.g. 612 px on a 720 px screen; the height follows
        // the content.
        setContentView(dialogLayout, new ViewGroup.LayoutParams((int) (0.85f * context.getResources().getDisplayMetrics().widthPixels),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The factory calls setCancelable after this, so passing false there also stops outside
        // taps from closing the dialog.
        setCanceledOnTouchOutside(true);
    }

    private TextView newBtn(Context context, String text, int color) {
        TextView btn = new TextView(context);
        btn.setText(text);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        btn.setTextColor(color);
        btn.setGravity(Gravity.CENTER);
        // Both buttons share this dialog as their listener; onClick tells them apart by identity.
        btn.setOnClickListener(this);
        return btn;
    }

    /**
     * A null listener makes the button just close the dialog; a listener closes it itself.
     */
    public void setOKBtn(String ok, int visibility, View.OnClickListener l) {
        // visibility takes View constants such as VISIBLE or GONE.
        mBtnOK.setText(ok);
        mBtnOK.setVisibility(visibility);
        mOKListener = l;
    }

    /**
     * Same contract as setOKBtn; pass View.VISIBLE to show the cancel button, which starts hidden.
     */
    public void setCancelBtn(String cancel, int visibility, View.OnClickListener l) {
        mBtnCancel.setText(cancel);
        mBtnCancel.setVisibility(visibility);
        mCancelListener = l;
    }

    public void showInput(int visibility) {
        mInputView.setVisibility(visibility);
    }

    public void setInputValue(String value) {
        mInputView.setText(value);
    }

    public String getInputText() {
        // EditText returns an empty string, not null, when nothing has been typed.
        return mInputView.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons have this dialog as listener, so any view other than mBtnOK is the
        // cancel button.
        View.OnClickListener l = (v == mBtnOK) ? mOKListener : mCancelListener;
        if (l != null) {
            l.onClick(v);
        } else {
            // With a listener set, the dialog stays open unless that listener calls dismiss
            // itself.
            dismiss();
        }
    }

    /**
     * 弹出简单提示对话框, 失败时返回null
     */
    public static CommonDialog newSimpleDialog(Context context, String title, String msg, String ok, boolean cancelable) {
        // Delegates with isHtml false, so the message is shown as plain text.
        return newSimpleDialog(context, title, msg, false, ok, cancelable);
    }

    /**
     * 弹出简单提示对话框, isHtml为true时内容按HTML显示, 失败时返回null
     */
    public static CommonDialog newSimpleDialog(Context context, String title, String msg, boolean isHtml, String ok, boolean cancelable) {
        CommonDialog dialog = null;
        try {
            // Building the views or calling show can throw, e.g. when the context is an activity
            // whose window is gone; any exception yields null, so callers must check for it.
            dialog = new CommonDialog(context, R.style.common_dialog);
            dialog.setCancelable(cancelable);
            dialog.mTitleView.setText(title);
            dialog.mMsgView.setText(isHtml ? Html.fromHtml(msg) : msg);
            // OK is always visible and only dismisses; the cancel button and input stay hidden.
            dialog.setOKBtn(ok, View.VISIBLE, null);
            // Shown before returning, so callers receive a dialog that is already on screen.
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            dialog = null;
        }
        return dialog;
    }
}
