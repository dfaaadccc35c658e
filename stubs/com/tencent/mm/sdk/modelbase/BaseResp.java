// Stand-in for WeChat's old SDK (com.tencent.mm.sdk): the result WeChat hands back, built by
// IWXAPI.handleIntent from the result code in the intent's extras.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;
}
