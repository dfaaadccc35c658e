/*
 * Static helpers for the earning flow. They open the earn guide page, report an app to the server
 * with a fire-and-forget Volley POST, and send the user to an app. If the app is installed it is
 * opened, either through a market or directly. Otherwise the user goes to a market. If no market
 * opens, the APK is installed or downloaded, driven by the app's row in DBApp and the downloader
 * for its APK URL.
 */
package com.syteza.cocos.android.money.common;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syteza.cocos.activities.ActivityWeb;
import com.syteza.cocos.core.App;
import com.syteza.cocos.core.DBApp;
import com.syteza.cocos.core.ZUser;
import com.syteza.cocos.utils.AppDownloadHelper;
import com.syteza.cocos.utils.CommonToast;
import com.syteza.cocos.utils.GUtils;
import com.syteza.cocos.utils.NetUtils;
import com.syteza.cocos.utils.UMengUtil;

import java.util.HashMap;
import java.util.Map;

public class MoneyUtil {

	public static void gotoEarn(Context mContext) {
		ActivityWeb.gotoWebEx(mContext, "赚钱攻略",NetUtils.URL("/money/earn.html?love=688"));
	}

	public static void tryRecordApp(final Context mContext, final App app) {
		// Returns silently when offline or logged out; both Volley callbacks are empty, so the
		// server's reply and any error are ignored.
		if (!NetUtils.isConncetted(mContext) || !ZUser.isLogined()) {
			return;
		}
		final String url = NetUtils.URL("/money/appman?love=688");
		StringRequest stringRequest = new StringRequest (Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("first", "1");
				params.put("appid", app.mAppID);
				params.put("sid", ZUser.getSID());
				params.put("uuid", ZUser.getUUID());
				params.put("appflag", GUtils.getAppFlag(mContext));
				params.put("channel", UMengUtil.UMENGCHANNEL);
				return params;
			}
		};
		NetUtils.RQ(stringRequest);
	}

	public static void downloadApp(Context mContext, App appOne) {
		// Apps that fail App.isAppOK, meaning null or a blank id, are ignored.
		if (appOne == null || !App.isAppOK(appOne)) {
			return;
		}
		boolean goResult = false;
		// Installed case: with markets listed, the copy text goes to the clipboard and a market is
		// tried; with no markets, the app is started directly and the method returns.
		if (GUtils.isInstalledApp(mContext, appOne.mAppPKName)) {
			// fix down state
			DBApp.DB().updateDownStateInstalled(appOne.mAppPKName);
			if (appOne.mAppMarkets.size() > 0) {
				// copy to clipboard
				if (!TextUtils.isEmpty(appOne.mAppCopy)) {
					GUtils.copyContent(mContext, appOne.mAppCopy);
				}
				CommonToast.showLong(mContext, "到应用市场打开", "打开体验天天赚零钱");
				goResult = GUtils.gotoMarkets(mContext, appOne.mAppMarkets,
						appOne.mAppPKName);
			} else {
				GUtils.startApp(mContext, appOne.mAppPKName);
				goResult = true;
			}
			// goResult stays false only when no market opens, so execution continues to the steps
			// below.
			if (goResult) {
				return;
			}
		}
		// Not installed, or installed but no market opened: a market is preferred over a direct
		// APK download.
		if (appOne.mAppMarkets.size() > 0) {
			CommonToast.showLong(mContext, "到应用市场下载", "下载安装天天赚零钱");
			goResult = GUtils.gotoMarkets(mContext, appOne.mAppMarkets,
					appOne.mAppPKName);
			if (goResult) {
				return;
			}
		}
		// insert if not existed
		DBApp.DB().insertData(appOne);
		// The row is looked up by APK URL, so the stored download state, not the passed object,
		// decides the branch below.
		App appDB = DBApp.getAppFromDBAPKURLMD5(appOne.mAppApkUrl);
		String sName = "《 " + appOne.mAppName + " 》";
		// An APK already on disk that passes isApkFileOK is installed rather than fetched again.
		if (GUtils.isApkFileOK(appDB)) {
			// try install
			GUtils.tryInstallApp(appOne.mAppApkUrl);
		} else {
			// State "1" only shows the toast, "2" also resumes the downloader for this URL, and
			// any other state starts a new download, but only when online.
			if (appDB.mAppDown.equals("1")) {
				CommonToast.showLong(mContext, "正在下载", sName);
			} else if (appDB.mAppDown.equals("2")) {
				CommonToast.showLong(mContext, "正在下载", sName);
				AppDownloadHelper.getDownloader(mContext, appOne.mAppApkUrl)
						.resume();
			} else if (!NetUtils.isConncetted(mContext)){
				CommonToast.show(mContext, "请联网后再试");
			} else {
				// show start download hint
				CommonToast.showLong(mContext, "正在下载", sName);
				AppDownloadHelper.getDownloader(mContext, appOne.mAppApkUrl)
						.start();
			}
		}
	}
}
