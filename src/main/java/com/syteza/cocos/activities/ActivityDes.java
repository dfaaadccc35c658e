/*
 * Shows a titled screen of HTML text loaded from a raw resource that the launching intent names
 * through IK_TITLE and IK_DES_RAWID. A long press on the title switches the NetUtils base URL
 * between the dev and publish settings and shows a short toast each time.
 */
package com.syteza.cocos.activities;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syteza.cocos.R;
import com.syteza.cocos.utils.GUtils;
import com.syteza.cocos.utils.NetUtils;

public class ActivityDes extends ActivityBase {

	private TextView mDesView;
	
	private String mTitle;
	
	@Override
	protected void initViews() {
		mViewRoot = LayoutInflater.from(mContext).inflate(R.layout.activity_des, null);
		setContentView(mViewRoot);
		
		hideSetBtn();
		setDefaultBackBtn();
		
		mDesView = (TextView) mViewRoot.findViewById(R.id.des);
		
		final Intent intent = getIntent();
		if (null != intent) {
			
			try {
				String title = intent.getStringExtra(ActivityBase.IK_TITLE);
				// A missing or empty title falls back to the app name.
				if (TextUtils.isEmpty(title)) {
					title = mContext.getString(R.string.app_name);
				}
				mTitle = title;
				setTitle(mTitle);
				
				// Without the extra, the text comes from R.raw.default_null. Any failure while
				// loading is printed and leaves the text empty.
				final int desRawID = intent.getIntExtra(ActivityBase.IK_DES_RAWID, R.raw.default_null);
				mDesView.setText(Html.fromHtml(GUtils.getRawString(mContext, desRawID)));
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		TextView titleView = (TextView) mViewRoot.findViewById(R.id.titlebar_title);
		// Long-pressing the title toggles between the dev and publish base URLs
		titleView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if (NetUtils.getBaseURL().equals(NetUtils.BASEURL_DEV)) {
					NetUtils.setBaseURLPublish();
					// A trailing colon on the title marks that the publish URL is now active.
					setTitle(mTitle + ":");
					showToast("^.^");
				} else {
					NetUtils.setBaseURLDev();
					setTitle(mTitle);
					showToast("=.=");
				}
				
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});
		
		hideFlagLogo();
	}

}
