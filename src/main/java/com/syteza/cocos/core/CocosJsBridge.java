package com.syteza.cocos.core;

import android.content.Context;
import android.webkit.WebView;

/**
 * The object CommonWebView adds to its pages as "CocosJsBridge".
 */
public class CocosJsBridge {
	private Context mContext;
	private WebView mWebView;

	public CocosJsBridge(Context context, WebView webView) {
		mContext = context;
		mWebView = webView;
	}
}
