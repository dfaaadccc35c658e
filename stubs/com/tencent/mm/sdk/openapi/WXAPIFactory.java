// Stand-in for WeChat's old SDK (com.tencent.mm.sdk): builds the IWXAPI, which talks to the
// WeChat app (package com.tencent.mm) through intents.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXAPIImpl(context);
	}

	private static class WXAPIImpl implements IWXAPI {
		private static final String WX_PACKAGE = "com.tencent.mm";
		// the result code that WeChat's answer carries in its extras
		private static final String KEY_ERRCODE = "wx_errcode";

		private Context mContext;

		WXAPIImpl(Context context) {
			mContext = context;
		}

		private boolean isWXInstalled() {
			try {
				mContext.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean registerApp(String appId) {
			return isWXInstalled();
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Bundle extras = intent == null ? null : intent.getExtras();
			if (extras == null || !extras.containsKey(KEY_ERRCODE)) {
				return false;
			}
			BaseResp resp = new BaseResp();
			resp.errCode = extras.getInt(KEY_ERRCODE);
			handler.onResp(resp);
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(WX_PACKAGE);
			if (intent == null) {
				return false;
			}
			SendMessageToWX.Req send = (SendMessageToWX.Req) req;
			intent.putExtra("wx_scene", send.scene);
			intent.putExtra("wx_title", send.message.title);
			intent.putExtra("wx_description", send.message.description);
			intent.putExtra("wx_webpage_url", send.message.mediaObject.webpageUrl);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				return false;
			}
			return true;
		}
	}
}
