/*
 * Activity that receives WeChat payment results. onCreate and onNewIntent pass the intent to the
 * shared API instance from SocialUtils, which calls onResp. Each result code goes to
 * SocialUtils.mWXPayListener when one is set, or else to a toast. The activity then closes, and
 * the listener is cleared after every response.
 */
package com.syteza.cocos.android.money.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.syteza.cocos.activities.ActivityBase;
import com.syteza.cocos.android.money.R;
import com.syteza.cocos.utils.CommonToast;
import com.syteza.cocos.utils.SocialUtils;

public class WXPayEntryActivity extends ActivityBase implements IWXAPIEventHandler {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	SocialUtils.getWXInstance(this).handleIntent(getIntent(), this);
	}

    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// The new intent is passed directly; setIntent above keeps getIntent() consistent for
		// later reads.
		SocialUtils.getWXInstance(this).handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

    @Override
	public void onResp(BaseResp resp) {
		Log.v("----", "-----onResp()  onPayFinish errCode = " + resp.errCode);
		
		// Any code other than OK or user cancel, including unknown codes, falls to the error
		// branch.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			if(SocialUtils.mWXPayListener != null){
				SocialUtils.mWXPayListener.onPayOK();
			}else{
				CommonToast.show(this, "已成功支付");
			}
			tryFinish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			if(SocialUtils.mWXPayListener != null){
				SocialUtils.mWXPayListener.onPayCancel();
			}else{
				CommonToast.show(this, "已取消支付");
			}
			tryFinish();
			break;
		default:
			if(SocialUtils.mWXPayListener != null){
				SocialUtils.mWXPayListener.onPayError();
			}else{
				CommonToast.show(this, "支付出错了, 请稍后重试!");
			}
			tryFinish();
			break;
		}
		// Cleared after every response, so a listener gets at most one result; it has to be set
		// again before each payment.
		SocialUtils.mWXPayListener = null;
	}
    
    /**
     * Same close logic as the share activity: back-press plus fade, with exceptions printed and
     * swallowed.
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
