// Stand-in for WeChat's old SDK (com.tencent.mm.sdk): the app's handle on WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	/** Announces the app id to WeChat; false when WeChat is not installed. */
	boolean registerApp(String appId);

	/**
	 * Turns the result code in the intent's extras (int "wx_errcode") into a
	 * BaseResp and hands it to handler.onResp; false when the intent carries no result.
	 */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	/** Starts WeChat with the request; false when WeChat is not installed. */
	boolean sendReq(BaseReq req);
}
