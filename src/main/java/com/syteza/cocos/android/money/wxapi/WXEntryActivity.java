/*
 * Activity that receives WeChat SDK callbacks. onCreate and onNewIntent hand the current intent to
 * the shared API instance from SocialUtils, with this activity as handler, and the SDK then calls
 * onResp. Each result code goes to SocialUtils.mWXLoginListener when one is set; otherwise it is
 * treated as a share result and shown as a toast. In every case the activity then closes itself.
 */
package com.syteza.cocos.android.money.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.syteza.cocos.activities.ActivityBase;
import com.syteza.cocos.android.money.R;
import com.syteza.cocos.utils.CommonToast;
import com.syteza.cocos.utils.SocialUtils;

public class WXEntryActivity extends ActivityBase implements IWXAPIEventHandler{
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SocialUtils.getWXInstance(this).handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come first because the next line reads getIntent(); without it the
		// earlier intent would be handled again.
		setIntent(intent);
		SocialUtils.getWXInstance(this).handleIntent(getIntent(), this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// This class never clears mWXLoginListener, so while it is set, share results also go
			// to it instead of the share toasts.
			if(SocialUtils.mWXLoginListener != null){
				SocialUtils.mWXLoginListener.onOK(resp);
			}else{
				SocialUtils.onShareOK(mContext);
				CommonToast.show(this, "已成功分享 ^.^");
			}
			tryFinish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			if(SocialUtils.mWXLoginListener != null){
				SocialUtils.mWXLoginListener.onCancel();
			}else{
				CommonToast.show(this, "已取消分享");
			}
			tryFinish();
			break;
		default:
			if(SocialUtils.mWXLoginListener != null){
				SocialUtils.mWXLoginListener.onError();
			}else{
				CommonToast.show(this, "分享出错了, 请稍后重试!");
			}
			tryFinish();
			break;
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}
	
	/**
	 * Closes through onBackPressed with a fade transition; any exception is printed and swallowed
	 * so closing cannot crash the SDK callback.
	 */
	private void tryFinish(){
		try {
			this.onBackPressed();
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
