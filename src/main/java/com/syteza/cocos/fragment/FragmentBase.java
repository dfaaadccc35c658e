/*
 * Base fragment that gives subclasses a shared context, a root view, toast helpers that check
 * their input first, and hooks called at set points in the lifecycle. onCreate runs preProcess
 * before any view exists. onCreateView captures the container's context, which every toast helper
 * needs before it shows anything. createFragment builds a subclass from its class name through
 * reflection.
 */
package com.syteza.cocos.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syteza.cocos.utils.CommonToast;

public class FragmentBase extends Fragment implements View.OnClickListener {

	protected Context mContext = null;
	protected View mViewRoot = null;

	protected String mBadTip = "请稍后重试";
	protected String mResponse = "";

	public FragmentBase() {
		super();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// preProcess runs after the base onCreate and before onCreateView, so overrides cannot
		// rely on mContext or mViewRoot yet.
		preProcess();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
							 final ViewGroup container, Bundle savedInstanceState) {
		// The toast helpers return silently while mContext is null, so nothing is shown before
		// this point.
		mContext = container.getContext();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	protected void preProcess() {
	}

	/**
	 * Empty hook that subclasses override to start work when their page becomes active.
	 */
	public void onActivate() {
	}

	protected void showBad() {
		showBad(mBadTip);
	}

	protected void showBad(String tip) {
		// A null or empty tip falls back to mBadTip, so showBad("") shows the same text as
		// showBad().
		String message = TextUtils.isEmpty(tip) ? mBadTip : tip;
		showToast(message);
	}

	/**
	 * 显示提示
	 */
	protected void showToastLong(String toast) {
		if (mContext == null || TextUtils.isEmpty(toast)) {
			return;
		}
		CommonToast.showLong(mContext, toast, "");
	}

	protected void showToast(String toast) {
		if (mContext == null || TextUtils.isEmpty(toast)) {
			return;
		}
		CommonToast.show(mContext, toast);
	}

	protected void showToast(String toast, String des) {
		if (mContext == null || TextUtils.isEmpty(toast)) {
			return;
		}
		CommonToast.show(mContext, toast, des);
	}

	protected void showToastLong(String toast, String des) {
		if (mContext == null || TextUtils.isEmpty(toast)) {
			return;
		}
		CommonToast.showLong(mContext, toast, des);
	}

	protected void showToastForNet() {
		if (mContext == null) {
			return;
		}
		CommonToast.show(mContext, " 请联网后重试 ");
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Needs a public no-argument constructor. Any failure, such as an unknown name or a class that
	 * is not a FragmentBase, is printed and returns null, so callers must check the result.
	 */
	public static FragmentBase createFragment(String name) {
		FragmentBase fr = null;
		try {
			fr = (FragmentBase) Class.forName(name).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return fr;
	}
}
