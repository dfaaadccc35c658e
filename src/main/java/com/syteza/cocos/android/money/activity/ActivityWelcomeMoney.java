/*
 * Splash screen that records launch counters, registers the device with the server and, after a
 * one-second delay, forwards to the guide on first runs or to the main money screen otherwise.
 * onCreate updates the SharedPreferences counts and the last-run time. It then either warns that
 * the device is offline or calls the userlive endpoint; on success it stores the returned session
 * id before trans schedules gogo. onKeyDown swallows back and menu so the user cannot leave before
 * the forward.
 */
package com.syteza.cocos.android.money.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.umeng.analytics.AnalyticsConfig;
import com.syteza.cocos.activities.ActivityBase;
import com.syteza.cocos.android.money.R;
import com.syteza.cocos.core.ZUser;
import com.syteza.cocos.utils.GUtils;
import com.syteza.cocos.utils.NetUtils;
import com.syteza.cocos.utils.SPUtils;
import com.syteza.cocos.utils.UIUtils;
import com.syteza.cocos.utils.UMengUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityWelcomeMoney extends ActivityBase
{
	/**
	 * Delay in milliseconds before trans launches the next screen.
	 */
	private int mTime = 1000;

	@Override
	protected void initViews()
	{
		mViewRoot = LayoutInflater.from(mContext).inflate(R.layout.activity_welcome_money, null);
		setContentView(mViewRoot);
		hideFlagLogo();
		
	}
	
	@Override
	protected void preProcess()
	{
		super.preProcess();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		UMengUtil.setChannel(AnalyticsConfig.getChannel(mContext));
		// Both the global counter and the per-key counter from SPKShowDevnew are incremented
		// before gogo reads them, so a first launch sees 1.
		SPUtils.setSPValue("spk_show_dev_new_", SPUtils.getSPValue("spk_show_dev_new_", 0) + 1);
		SPUtils.setSPValue(SPUtils.SPKShowDevnew(mContext), SPUtils.getSPValue(SPUtils.SPKShowDevnew(mContext), 0) + 1);
		SPUtils.setSPValue("spk_run_app", System.currentTimeMillis());
		
		// When offline, a logged-in user still moves on after the tip, while a logged-out user
		// only gets a toast and stays on the splash.
		if(!NetUtils.isConncetted(mContext))
		{
			if (ZUser.isLogined())
			{
				trans("请联网获取最新信息");
			}
			else
			{
				showToast("请先联网再开始赚钱");
			}
		}
		else
		{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("love", "688");
			map.put("uuid", GUtils.getDeviceID(mContext, true));
			map.put("platform", "android");
			map.put("version", GUtils.getVersionCode(mContext));
			map.put("appflag", GUtils.getAppFlag(mContext));
			// Sends the global launch count, which already includes this launch.
			map.put("apptimes", "" + SPUtils.getSPValue("spk_show_dev_new_", 0));
			map.put("channel", UMengUtil.UMENGCHANNEL);
			NetUtils.RQ(new StringRequest(NetUtils.URL("/money/userlive", map), new Response.Listener<String>()
			{
				
				@Override
				public void onResponse(String response)
				{
					try
					{
						JSONObject jo = new JSONObject(response);
						// Status is compared as a string, so both a numeric 0 and "0" match.
						if (jo.optString("status").equals("0"))
						{
							JSONObject data = jo.optJSONObject("data");
							String result = data.optString("result");
							// The server's result is saved as the session id before the UID is set
							// and the next screen is scheduled.
							ZUser.saveSID(result);
							ZUser.setUID(mContext);
							trans("");
						}
						else
						{
							showBad();
						}
					}
					catch (JSONException e)
					{
						showBad();
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener()
			{
				
				@Override
				public void onErrorResponse(VolleyError error)
				{
					// A network error still forwards to the next screen after the tip, and then
					// also calls showBad.
					trans("请检查网络，获取最新信息");
					showBad();
				}
			}));
		}
	}

	private void trans(String tip)
	{
		if (!TextUtils.isEmpty(tip))
		{
			showToast(tip);
		}
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				gogo();
			}
			
		}, mTime);
	}

	private void gogo()
	{
		Class<?> cls = ActivityMoney.class;
		// A stored count of 0 or 1 means a first launch, counted in onCreate, and opens the guide
		// instead of the main screen.
		if (SPUtils.getSPValue(SPUtils.SPKShowDevnew(mContext), 0) <= 1) 
		{
			cls = ActivityGuideMoney.class;
		}
		Intent intent = new Intent(mContext, cls);
		SPUtils.addSPValue("spk_start_times");
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("ik_lottery_key", "shuangseqiu");
		
		UIUtils.startActivityWithAnim(this, intent, true, R.anim.splashin, R.anim.splashout);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The splash screen ignores the back and menu keys
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
		{
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
}
