package com.syteza.cocos.core;

import android.content.Context;
import android.webkit.WebView;

/**
 * The object CommonWebView adds to its pages as "CocosJsBridge".
 */
public class CocosJsBridge {
	public CocosJsBridge(Context context, WebView webView) {
	}
}
