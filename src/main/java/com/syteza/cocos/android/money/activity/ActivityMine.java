/*
 * Shows the logged-in user's wallet as a list of apps fetched from the server, each row with a
 * button that depends on whether the app is installed and how much can still be claimed.
 * ListAdapter loads the list from its constructor with a POST to /money/appmine. Tapping an
 * installed app with money left posts to /money/appman and reloads the list on success. Tapping an
 * uninstalled app records it and sends the user to a market or a direct download. The list starts
 * invisible and fades in after the first successful load.
 */
package com.syteza.cocos.android.money.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syteza.cocos.activities.ActivityBase;
import com.syteza.cocos.activities.ActivityWeb;
import com.syteza.cocos.android.money.R;
import com.syteza.cocos.android.money.common.MoneyUtil;
import com.syteza.cocos.core.App;
import com.syteza.cocos.core.ZUser;
import com.syteza.cocos.utils.CommonToast;
import com.syteza.cocos.utils.GUtils;
import com.syteza.cocos.utils.NetUtils;
import com.syteza.cocos.utils.PDUtils;
import com.syteza.cocos.utils.UIUtils;
import com.syteza.cocos.utils.UMengUtil;
import com.syteza.cocos.widgets.NetImg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMine extends ActivityBase {
	
	private ListView mListView;
	private ImageView mListEmpty;
	private ListAdapter mAdapter;
	
	@Override
	protected void initViews() {
		mViewRoot = LayoutInflater.from(mContext).inflate(R.layout.activity_mine, null);
		setContentView(mViewRoot);
		setDefaultBackBtn();
		setTitle("我的钱包");
		TextView btnMore = (TextView) mViewRoot.findViewById(R.id.btn_set0);
		mListEmpty = (ImageView) mViewRoot.findViewById(R.id.list_empty);
		btnMore.setVisibility(View.VISIBLE);
		btnMore.setBackgroundResource(R.drawable.btn_more);
		btnMore.setOnClickListener(this);
		mListView = (ListView) mViewRoot.findViewById(R.id.listview);
		// Stays invisible until loadApps(true) succeeds, which then shows it with a fade-in.
		mListView.setVisibility(View.INVISIBLE);
		// The adapter starts its network load in its constructor, and the response handler uses
		// mListView and mListEmpty. Both must already be found before this line.
		mAdapter = new ListAdapter(mContext);
		mListView.setAdapter(mAdapter);
		UIUtils.setOnClickLisenter(mViewRoot, R.id.btn_money, this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws rows without refetching, so getView checks install state again after the user
		// comes back from a market or a download.
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_set0) {
			gotoActivity(ActivitySettingsMoney.class);
		}else if (view.getId() == R.id.btn_money) {
			ActivityWeb.gotoWebEx(mContext,"赚钱攻略",NetUtils.URL("/money/earn.html?love=688"));
		}
		super.onClick(view);
	}
	
	class ListAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<App> mApps = new ArrayList<App>();
		private volatile boolean mTried =false;

		public ListAdapter(Context context) {
			mContext = context;
			loadApps(true);
		}
		
		/**
		 * needRefresh is true only for the load from the constructor, where it reveals the list
		 * with a fade-in. With no network it only shows a toast. When logged out it calls showBad
		 * and sends no request.
		 */
		private void loadApps(final boolean needRefresh){
			
			if (!NetUtils.isConncetted(mContext)) {
				showToast("请联网后再获取!");
			}else if (!ZUser.isLogined()) {
				showBad();
			}else {
				String url = NetUtils.URL("/money/appmine?love=688");
				StringRequest rq = new StringRequest(Request.Method.POST, url,new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						ActivityMine.this.hideProgressdialog();
						try {
							JSONObject jo = new JSONObject(response);
							// Only status "0" counts as success; a missing status defaults to ""
							// and so goes to showBad.
							if(jo.optString("status","").equals("0")){
								JSONArray jaApps = jo.optJSONObject("data").optJSONArray("result");
								// Cleared before refilling, so a reload after a claim replaces the
								// rows instead of appending to them.
								mApps.clear();
								for(int i = 0 ; i <  jaApps.length(); i++){
									mApps.add(App.parseJSON(jaApps.optJSONObject(i)));
								}
								if(mApps.size() <= 0) mListEmpty.setVisibility(View.VISIBLE);
								else mListEmpty.setVisibility(View.GONE);
								notifyDataSetChanged();
								if(needRefresh){
									mListView.setVisibility(View.VISIBLE);
									mListView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fadein));
									notifyDataSetChanged();
								}
							}else{
								showBad();
							}
						} catch (JSONException e) {
							showBad();
							e.printStackTrace();
						}
					}
				},new Response.ErrorListener() {
	
					@Override
					public void onErrorResponse(VolleyError error) {
						ActivityMine.this.hideProgressdialog();
						showBad();
					}
				}){
					@Override
					protected Map<String, String> getParams() {
						Map<String, String> params = new HashMap<String,String>();
						params.put("sid", ZUser.getSID());
						params.put("appflag", GUtils.getAppFlag(mContext));
						params.put("channel", UMengUtil.UMENGCHANNEL);
						return params;
					}
				};
				NetUtils.RQ(rq);
			}
			
		}
		
		/**
		 * Claims today's reward for an installed app. On status "0" it calls loadApps(false), so
		 * rows and button amounts update without a second fade-in. A logged-out user gets a
		 * generic error toast here rather than showBad.
		 */
		private void tryGetMoney(final App app){
			if (!NetUtils.isConncetted(mContext)) {
				showToast("请联网后再获取!");
			}else if (!ZUser.isLogined()) {
				showToast("出错了，请稍后重试!");
			}else {
				String url = NetUtils.URL("/money/appman?love=688");
				StringRequest rq = new StringRequest(Request.Method.POST, url,new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						ActivityMine.this.hideProgressdialog();
						try {
							JSONObject jo = new JSONObject(response);
							if(jo.optString("status","").equals("0")){
								loadApps(false);
							}else{
								showBad();
							}
						} catch (JSONException e) {
							showBad();
							e.printStackTrace();
						}
					}
				},new Response.ErrorListener() {
	
					@Override
					public void onErrorResponse(VolleyError error) {
						ActivityMine.this.hideProgressdialog();
						showBad();
					}
				}){
					@Override
					protected Map<String, String> getParams() {
						Map<String, String> params = new HashMap<String,String>();
						// appid selects the app whose reward is claimed; uuid is sent here but not
						// in loadApps.
						params.put("appid", app.mAppID);
						params.put("sid", ZUser.getSID());
						params.put("uuid", ZUser.getUUID());
						params.put("appflag", GUtils.getAppFlag(mContext));
						params.put("channel", UMengUtil.UMENGCHANNEL);
						return params;
					}
				};
				NetUtils.RQ(rq);
			}
			
		}

		@Override
		public int getCount() {
			return mApps.size();
		}

		@Override
		public Object getItem(int position) {
			return mApps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup viewGroup) {
			// A recycled row is reused as is, but every child view, the button styling and the
			// click listener are set again below, so nothing from the previous app remains.
			if (contentView == null)
				contentView = LayoutInflater.from(mContext).inflate(R.layout.item_app, viewGroup, false);
			
			final App appOne = mApps.get(position);
			NetImg icon = (NetImg) contentView.findViewById(R.id.icon);
			icon.loadImg(appOne.mAppIcon,R.drawable.bg_border_round_gray_large);
			TextView title = (TextView) contentView.findViewById(R.id.title);
			title.setText(appOne.mAppName);
			TextView tip = (TextView) contentView.findViewById(R.id.tip);
			tip.setTextColor(getResources().getColor(R.color.bgw4));
			tip.setText("立即体验，天天领钱！");
			TextView des = (TextView) contentView.findViewById(R.id.des);
			des.setText(appOne.mAppDes);
			
			TextView btn = (TextView) contentView.findViewById(R.id.btn);
			// There are three button states. An installed app with mAppJiangNow 2 shows 再领2元 on
			// green. An installed app with mAppJiangNow 0 or less shows 今日已领钱 on bg_alpha. An
			// uninstalled app shows the full mAppJiang amount on blue.
			if(GUtils.isInstalledApp(mContext,appOne.mAppPKName)){
				if(appOne.mAppJiangNow > 0){
					btn.setText("再领"+appOne.mAppJiangNow+"元");
					btn.setTextColor(getResources().getColor(R.color.white));
					btn.setBackgroundResource(R.drawable.bg_round_solid_green);
				}else{
					btn.setText("今日已领钱");
					btn.setTextColor(getResources().getColor(R.color.green_dark));
					btn.setBackgroundResource(R.drawable.bg_alpha);
				}
			}else{
				btn.setText("领"+appOne.mAppJiang+"元");
				btn.setTextColor(getResources().getColor(R.color.white));
				btn.setBackgroundResource(R.drawable.bg_round_solid_blue);
			}
			// Padding is applied after setBackgroundResource, because setting a background
			// drawable can replace the view's padding with the drawable's own.
			int p = PDUtils.dpToPx(mContext, 6);
			btn.setPadding(p, p, p, p);
			
			UIUtils.setOnClickLisenter(contentView, R.id.layout_app, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Install state is checked again at tap time, not taken from when the row was
					// drawn. The claim request runs in the background while the app launches right
					// away, so the launch does not wait for the server.
					if(GUtils.isInstalledApp(mContext,appOne.mAppPKName)){
						if(appOne.mAppJiangNow > 0){
							tryGetMoney(appOne);
						}
						GUtils.startApp(mContext,appOne.mAppPKName);
					}else{
						// The attempt is recorded first. If markets are listed, mAppCopy is copied
						// to the clipboard when it is non-empty, a hint is shown, and the markets
						// are tried. The direct download runs only when no market opened or none
						// were listed.
						MoneyUtil.tryRecordApp(mContext, appOne);
						if(appOne.mAppMarkets.size() > 0){
							if(!TextUtils.isEmpty(appOne.mAppCopy)) GUtils.copyContent(mContext, appOne.mAppCopy);
							CommonToast.showLong(mContext, "到应用市场下载", "下载安装天天赚零钱");
							if(GUtils.gotoMarkets(mContext,appOne.mAppMarkets,appOne.mAppPKName)){
								return;
							}
						}
						MoneyUtil.downloadApp(mContext, appOne);
					}
				}
			});
			return contentView;
		}
		
	}
}
