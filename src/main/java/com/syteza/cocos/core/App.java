/*
 * Data model for one app entry. Entries are built from server JSON, optionally filtered by whether
 * the package is installed, and sent to the detail screen through a Bundle. String fields start as
 * "" and list fields as empty ArrayLists, but the constructors store whatever values are passed.
 */
package com.syteza.cocos.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.syteza.cocos.activities.ActivityApp;
import com.syteza.cocos.utils.GUtils;
import com.syteza.cocos.utils.UIUtils;
import com.syteza.cocos.utils.ValueUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class App{
	
	public Drawable mAppDrawable;
	public boolean mGetted;
	public String mAppID = "";
	public int mAppIconID = 0;
	public String mAppIcon = "";
	public String mAppName = "";
	public String mAppPKName = "";// for install check
	public String mAppVersion = "";
	public String mAppKind = "";
	public String mAppClass = "";
	public int mAppCode = 0;
	public int mAppWeight = 0;// sort key
	public String mAppCopy = "";// copied to clipboard
	public String mAppWAG = "";// default "0" when parsed
	public String mAppUrl = "";
	public String mAppApkUrl = "";
	public String mAppApkMD5 = "";
	public long mAppTime;
	public ArrayList<String> mAppSteps = new ArrayList<String>();
	public ArrayList<String> mAppFlags = new ArrayList<String>();
	public ArrayList<String> mAppUpdates = new ArrayList<String>();// latest update contents
	public ArrayList<String> mAppGoods = new ArrayList<String>();
	public ArrayList<String> mAppImgs = new ArrayList<String>();
	public String mAppDes = "";
	public String mAppContent = "";
	public String mAppCompany = "";
	public String mAppColor = "";
	public String mAppDown = "";// down status
	public float mAppDownSize = 0;
	public String mAppFlagKind = "";
	public ArrayList<String> mAppMarkets = new ArrayList<String>();// 应用市场
	public float mAppSize;
	public String mAppOther = "";
	public double mAppJiang;// 奖励
	public double mAppJiangNow;
	
	public App() {
		super();
	}
	public App(String id, String name) {
		super();
		this.mAppID = id;
		this.mAppName = name;
	}
	public App(String id, String name, String icon) {
		super();
		this.mAppID = id;
		this.mAppIcon = icon;
		this.mAppName = name;
	}
	public App(String id, String name, String icon, String apkurl, String des,
			float appsize, String pkname) {
		super();
		this.mAppID = id;
		this.mAppIcon = icon;
		this.mAppName = name;
		this.mAppApkUrl = apkurl;
		this.mAppDes = des;
		this.mAppSize = appsize;
		this.mAppPKName = pkname;
	}
	public App(String id, String wmarket, String name, String pkname, String url, String color) {
		super();
		this.mAppID = id;
		this.mAppWAG = wmarket;
		this.mAppName = name;
		this.mAppApkUrl = url;
		this.mAppPKName = pkname;
		this.mAppColor = color;
	}
	public App(String id, String icon, String name, String pkname, ArrayList<String> tags) {
		super();
		this.mAppID = id;
		this.mAppIcon = icon;
		this.mAppName = name;
		this.mAppGoods = tags;
		this.mAppPKName = pkname;
	}
	
	public App(String apkurl) {
		super();
		this.mAppApkUrl = apkurl;
	}

	/**
	 * Only a non-blank id counts; a JSON object without "id" parses to "" and is rejected here.
	 */
	public static boolean isAppOK(App one) {
		return one != null && !TextUtils.isEmpty(one.mAppID.trim());
	}

	// util functions
	public static ArrayList<App> parseJSON(JSONArray ja) {
		return parseJSONex(ja, false, false, 0);
	}
	
	public static ArrayList<App> parseJSONUninstall(JSONArray ja) {
		return parseJSONex(ja, true, true, 0);
	}
	
	/**
	 * Same as the four-argument form with needSort fixed to false.
	 */
	public static ArrayList<App> parseJSONex(JSONArray ja, boolean justNeedUninstall, int justNeededSize) {
		return parseJSONex(ja, false, justNeedUninstall, justNeededSize);
	}
	
	/**
	 * Example with justNeedUninstall true and justNeededSize 5, where the JSON holds 3 uninstalled
	 * and 4 installed apps: the 3 uninstalled come first, sorted by weight if needSort, then the
	 * first 2 installed ones in JSON order. parseJSONUninstall passes size 0, so installed apps
	 * are simply dropped.
	 */
	public static ArrayList<App> parseJSONex(JSONArray ja, boolean needSort, boolean justNeedUninstall, int justNeededSize) {
		ArrayList<App> mApps = new ArrayList<App>();
		// Null or empty input yields a new empty list, never null.
		if (ja == null || ja.length() <= 0) {
			return mApps;
		}
		App appI;
		// installed apps, used to fill up the list
		ArrayList<App> mAppTmps = new ArrayList<App>();
		for (int i = 0; i < ja.length(); i++) {
			appI = parseJSON(ja.optJSONObject(i));
			if (appI == null || !App.isAppOK(appI)) {
				continue;
			}
			if (justNeedUninstall){
				// check uninstall
				if (!GUtils.isInstalledApp(GUtils.mContext, appI.mAppPKName)){
					mApps.add(appI);
				}else{
					mAppTmps.add(appI);
				}
			}else{
				mApps.add(appI);
			}
		}
		if (needSort) {
			// sort by weight asc
			Collections.sort(mApps, new Comparator<App>() {
				public int compare(App o1, App o2) {
					// Ascending weight; Collections.sort is stable, so equal weights keep their
					// JSON order.
					return o1.mAppWeight - o2.mAppWeight;
				}
			});
		}
		// fill up with installed apps when too few
		if (justNeedUninstall && mApps.size() < justNeededSize){
			final int needAddSize = justNeededSize - mApps.size(); 
			// Bounded by both the shortfall and the installed apps available, so the result can
			// still be shorter than justNeededSize.
			for (int i = 0; i < needAddSize && i < mAppTmps.size(); i++) {
				mApps.add(mAppTmps.get(i));
			}
		}
		return mApps;
	}

	/**
	 * Never returns null: null input gives a default App that fails isAppOK. If a later step
	 * throws, the fields set before it are kept.
	 */
	public static App parseJSON(JSONObject jo) {
		App aOne = new App();
		if (jo == null) {
			return aOne;
		}
		try {
			aOne.mAppID = jo.optString("id", "");
			aOne.mAppIcon = jo.optString("icon", "");
			aOne.mAppName = jo.optString("name", "");
			aOne.mAppWAG = jo.optString("wag", "0");// 0 default 
			aOne.mAppDes = jo.optString("des", "");
			aOne.mAppVersion = jo.optString("version", "");
			aOne.mAppKind = jo.optString("kind", "");
			aOne.mAppClass = jo.optString("class", "");
			aOne.mAppCode = jo.optInt("code", 0);
			aOne.mAppColor = jo.optString("color", "");
			aOne.mAppWeight = jo.optInt("weight", 0);
			aOne.mAppContent = jo.optString("content", "");
			aOne.mAppCopy = jo.optString("copy", "");
			aOne.mAppCompany = jo.optString("company", "");
			aOne.mAppPKName = jo.optString("pkname", "");
			aOne.mAppUrl = jo.optString("url", "");
			aOne.mAppApkUrl = jo.optString("appurl", "");
			aOne.mAppFlagKind = jo.optString("flagkind", "");
			// arrays
			aOne.mAppImgs = GUtils.parseArray(jo, "imgs");
			aOne.mAppSteps = GUtils.parseArray(jo, "steps");
			aOne.mAppMarkets = GUtils.parseArray(jo, "markets");
			aOne.mAppFlags = GUtils.parseArray(jo, "flags");
			
			JSONArray joUpdates = jo.optJSONArray("updates");
			// Only the last element of "updates" is read; getJSONObject throws if it is not an
			// object, leaving goods, size and rewards at their defaults.
			if (joUpdates != null && joUpdates.length() > 0) {
				// get latest updates json
				JSONObject joUpdateItem = joUpdates.getJSONObject(joUpdates
						.length() - 1);
				aOne.mAppUpdates = GUtils.parseArray(joUpdateItem, "contents");
				aOne.mAppTime = joUpdateItem.optLong("time", 0);
			}
			aOne.mAppGoods = GUtils.parseArray(jo, "goods");
			aOne.mAppSize = (float) ValueUtils.DP2(jo.optDouble("size", 0));
			aOne.mAppJiang = ValueUtils.DP2(jo.optDouble("jiang", 0));
			aOne.mAppJiangNow = ValueUtils.DP2(jo.optDouble("jiangnow", 0));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Every freshly parsed app starts with mGetted false.
		aOne.mGetted = false;
		return aOne;
	}

	/**
	 * Bundle keys written by gotoAppPage; all values are stored as strings.
	 */
	public static final String KEY_APPID = "key_appid";
	public static final String KEY_APPICON = "key_appicon";
	public static final String KEY_APPNAME = "key_appname";
	public static final String KEY_PKNAME = "key_pkname";
	public static final String KEY_APKURL = "key_apkurl";
	public static final String KEY_APPSIZE = "key_appsize";
	public static final String KEY_DOWNLOAD = "key_download";

	public static void gotoAppPage(Context context, App one) {
		Bundle b = new Bundle();
		b.putString(KEY_APPID, one.mAppID);
		b.putString(KEY_APPICON, one.mAppIcon);
		b.putString(KEY_APPNAME, one.mAppName);
		b.putString(KEY_APKURL, one.mAppApkUrl);
		b.putString(KEY_PKNAME, one.mAppPKName);
		// The float size is stored as text, for example 12.5f becomes "12.5".
		b.putString(KEY_APPSIZE, "" + one.mAppSize);
		UIUtils.gotoActivityWithAnim(context, ActivityApp.class, b);
	}
}
