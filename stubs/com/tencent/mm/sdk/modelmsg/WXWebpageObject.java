// Stand-in for WeChat's old SDK (com.tencent.mm.sdk): a web page link as a message's media.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;

	@Override
	public void serialize(Bundle bundle) {
		bundle.putString("wx_webpage_url", webpageUrl);
	}
}
