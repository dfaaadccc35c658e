// Stand-in for WeChat's old SDK (com.tencent.mm.sdk): a web page link as a message's media.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
	public String webpageUrl;
}
