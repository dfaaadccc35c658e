// Stand-in for the Umeng analytics SDK (com.umeng.analytics): the encrypt switch is only logged;
// the channel is read from the UMENG_CHANNEL meta-data of the manifest's <application>.
package com.umeng.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class AnalyticsConfig {
	private static final String TAG = "AnalyticsConfig";
	private static final String KEY_CHANNEL = "UMENG_CHANNEL";

	public static void enableEncrypt(boolean isEncrypt) {
		Log.d(TAG, "enableEncrypt " + isEncrypt);
	}

	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				Object channel = info.metaData.get(KEY_CHANNEL);
				if (channel != null) {
					return channel.toString();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
