// Stand-in for WeChat's old SDK (com.tencent.mm.sdk): a message with a title, a description and
// a web page.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public String title;
	public String description;
	public WXWebpageObject mediaObject;

	public WXMediaMessage(WXWebpageObject object) {
		mediaObject = object;
	}
}
