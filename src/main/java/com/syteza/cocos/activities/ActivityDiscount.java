/*
 * Pager screen with a single page, FragmentDiscount, under the title 购折扣; it reports a page visit
 * to UMeng on creation.
 */
package com.syteza.cocos.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.syteza.cocos.R;
import com.syteza.cocos.fragment.FragmentDiscount;
import com.syteza.cocos.utils.UMengUtil;

public class ActivityDiscount extends ActivityPager {

	@Override
	protected void initViews() {
		mViewRoot = LayoutInflater.from(mContext).inflate(R.layout.activity_discount, null);
		setContentView(mViewRoot);

		setDefaultBackBtn();
		setTitle("购折扣");

		// setContentView has already run, so the activity-level lookup finds the pager.
		mViewPager = (ViewPager) findViewById(R.id.pages);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UMengUtil.clickWithValue(mContext, "PAGES", "discount");		
		
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initFragments() {
		// The fragment class name and its title are added in matching order, one entry each.
		mFragmentClassList.add(FragmentDiscount.class.getName());
		mTitles.add("购折扣");
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();

		switch (id) {
		case R.id.layout_ok:
			break;

		case R.id.icon:
			break;

		default:
			break;
		}

		// super.onClick runs last so the back button is still handled.
		super.onClick(v);
	}

}
