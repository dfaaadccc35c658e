/*
 * Adds three money pages to the inherited guide pager and opens ActivityMoney once the guide ends
 * or the join button is tapped. onClick and onShownAll share mIsTransted, so whichever runs first
 * starts ActivityMoney and the other does not start it again.
 */
package com.syteza.cocos.android.money.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.syteza.cocos.activities.ActivityGuide;
import com.syteza.cocos.android.money.R;
import com.syteza.cocos.utils.UIUtils;

public class ActivityGuideMoney extends ActivityGuide {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void initViews() {
		super.initViews();
	}
	
	@Override
	protected void initPages() {
		super.initPages();
		// Appended after whatever super.initPages put in the list, so these three come last, in
		// order 0, 1, 2.
		mPageViewsArray.add(getLayoutInflater().inflate(R.layout.guide_page_money_0, null));
		mPageViewsArray.add(getLayoutInflater().inflate(R.layout.guide_page_money_1, null));
		mPageViewsArray.add(getLayoutInflater().inflate(R.layout.guide_page_money_2, null));
	}
	
	@Override
	protected void onShownAll() {
		super.onShownAll();
		// The join button, Back or the last page sets mIsTransted, so ActivityMoney is opened once.
		if(!mIsTransted) UIUtils.startActivityWithAnim(mContext,new Intent(mContext, ActivityMoney.class),true);
		mIsTransted = true;
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.join_btn){
			// Set before the launch so a later onShownAll sees it and skips a second start.
			mIsTransted = true;
			UIUtils.startActivityWithAnim(mContext,new Intent(mContext, ActivityMoney.class),true);
		}
	}
	
}
