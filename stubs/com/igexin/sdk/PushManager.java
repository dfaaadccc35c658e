// Stand-in for the Getui push SDK (com.igexin.sdk): no push service behind it, it only logs
// that push was initialised and turned on.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
	private static final String TAG = "PushManager";

	private static PushManager mInstance = null;

	public static synchronized PushManager getInstance() {
		if (mInstance == null) {
			mInstance = new PushManager();
		}
		return mInstance;
	}

	public void initialize(Context context) {
		Log.d(TAG, "initialize " + context.getPackageName());
	}

	public void turnOnPush(Context context) {
		Log.d(TAG, "turnOnPush " + context.getPackageName());
	}
}
