// Stand-in for WeChat's old SDK (com.tencent.mm.sdk): a message with a title, a description and
// a media object (here only a web page).
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXMediaMessage {

	public interface IMediaObject {
		void serialize(Bundle bundle);
	}

	public String title;
	public String description;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject object) {
		mediaObject = object;
	}

	public void toBundle(Bundle bundle) {
		bundle.putString("wx_title", title);
		bundle.putString("wx_description", description);
		if (mediaObject != null) {
			mediaObject.serialize(bundle);
		}
	}
}
