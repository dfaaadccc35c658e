// Stand-in for the Umeng analytics SDK (com.umeng.analytics): the web page bridge; with no
// analytics service behind it, it leaves the WebView and its WebChromeClient as they are.
package com.umeng.analytics;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MobclickAgentJSInterface {

	public MobclickAgentJSInterface(Context context, WebView webView, WebChromeClient webChromeClient) {
	}
}
