/*
 * Shows a toast built from the toast_layout view, with a main text and an optional second line.
 * Every show and showLong overload passes to the five-argument show; showToastForWeixin builds the
 * same view but places it top-right. Each returns the toast it showed, or null when it showed
 * none.
 */
package com.syteza.cocos.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.syteza.cocos.R;

@SuppressLint("ShowToast")
public class CommonToast extends Toast {

    public CommonToast(Context context) {
        super(context);
    }

	/**
	 * Short toast with no second line and the layout's own background.
	 */
	public static Toast show(Context context, CharSequence contents) {
		return show(context, contents, "");
	}
	
	public static Toast show(Context context, CharSequence contents, String des) {
		return show(context, contents, 0, des, false);
	}
	
	public static Toast showLong(Context context, CharSequence contents) {
		return show(context, contents, 0, "", true);
	}
	
	public static Toast showLong(Context context, CharSequence contents, String des) {
		return show(context, contents, 0, des, true);
	}
	
	/**
	 * Returns null and shows nothing when the context is null or contents is empty. des is
	 * rendered as HTML into the hidden second TextView, which is then made visible. A non-zero
	 * bgResID replaces the background and turns the main text white. Without showLong the toast
	 * keeps its default short duration.
	 */
	public static Toast show(Context context, CharSequence contents, int bgResID, String des, boolean showLong) {
		Toast toast = null;
		if (context != null && !TextUtils.isEmpty(contents)) {
			{
				toast = new Toast(context);
				LayoutInflater inflate = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View toastRoot = inflate.inflate(R.layout.toast_layout, null);
				toast.setView(toastRoot);
				TextView tv = (TextView) toastRoot.findViewById(R.id.toast_contents);
				tv.setText(contents);
				
				if (!TextUtils.isEmpty(des))
				{
					TextView tvDes = (TextView)toastRoot.findViewById(R.id.toast_des);
					tvDes.setText(Html.fromHtml(des));
					tvDes.setVisibility(View.VISIBLE);
				}
				if (bgResID != 0) {
					toastRoot.setBackgroundResource(bgResID);
					tv.setTextColor(Color.WHITE);
				}
				if (showLong)
					toast.setDuration(Toast.LENGTH_LONG);
				toast.show();
			}
		}

		return toast;
	}
	
	/**
	 * Unlike show, des is set as plain text, not HTML, and the background is not changed. The
	 * toast is placed at the top-right corner, 60 dp down, with PDUtils converting dp to pixels
	 * for this screen.
	 */
	public static Toast showToastForWeixin(Context context, CharSequence contents, CharSequence des, boolean needLong) 
	{
		Toast toast = null;
		if (context != null && !TextUtils.isEmpty(contents)) 
		{
			toast = new Toast(context);
			LayoutInflater inflate = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View toastRoot = inflate.inflate(R.layout.toast_layout, null);
			toast.setView(toastRoot);
			TextView tv = (TextView) toastRoot.findViewById(R.id.toast_contents);
			tv.setText(contents);
			
			if (!TextUtils.isEmpty(des))
			{
				TextView tvDes = (TextView)toastRoot.findViewById(R.id.toast_des);
				tvDes.setText(des);
				tvDes.setVisibility(View.VISIBLE);
			}
			
			if (needLong)
				toast.setDuration(Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, PDUtils.dpToPx(context, 60));
			toast.show();
		}

		return toast;
	}
	 

}
