// Stand-in for WeChat's old SDK (com.tencent.mm.sdk): a request the app sends to WeChat.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();

	/** Writes the request into the extras of the intent that starts WeChat. */
	public void toBundle(Bundle bundle) {
		bundle.putInt("wx_command_type", getType());
		bundle.putString("wx_transaction", transaction);
	}
}
