/*
 * Wraps the platform WebView with a fixed setup and several filters. One filter drops app deep
 * links and unknown schemes, and another routes link taps out to new screens, the system or this
 * view. A timer-driven progress bar runs off page start and finish events rather than the engine's
 * progress. JS dialogs are shown through CommonDialog, and file downloads are recorded in DBApp
 * before AppDownloadHelper starts them. Callers attach optional listeners for page finish, load
 * failure, title changes and "shake:" links. The static blackUrls and blackWords lists filter URLs
 * across all instances.
 */
package com.syteza.cocos.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgentJSInterface;
import com.syteza.cocos.activities.ActivityWeb;
import com.syteza.cocos.core.App;
import com.syteza.cocos.core.CocosJsBridge;
import com.syteza.cocos.core.DBApp;
import com.syteza.cocos.core.DBBadUrl;
import com.syteza.cocos.utils.AppDownloadHelper;
import com.syteza.cocos.utils.CommonToast;
import com.syteza.cocos.utils.NetUtils;

import java.util.ArrayList;

public class CommonWebView extends WebView{
	public static final int SCALE_88 = 88;
	public static final int SCALE_120 = 120;
	public static final int SCALE_100 = 100;
	public static final int SCALE_150 = 150;
	
	/**
	 * Prefixes checked by ZDownloadListener. The list starts empty, so no download is blocked
	 * until entries are added elsewhere.
	 */
	public static ArrayList<String> blackUrls = new ArrayList<String>(){{
	}};
	
	/**
	 * Substrings checked by isContainsBlackWords for both link taps and downloads. The list starts
	 * empty.
	 */
	public static ArrayList<String> blackWords = new ArrayList<String>(){{
	}};
	
	public CommonWebView(Context context) {
		super(context);
		init();
	}

	public CommonWebView(Context context, AttributeSet attrs) {
		super(context,attrs);
		init();
	}

	public CommonWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		init();
	}

	public static interface WebFinishedListener{
		public void onWebFinishedListener();
	}
	
	public static interface WebBadListener{
		public void onWebBadListener();
	}
	
	public static interface WebTitleListener{
		public void onWebTitleListener(String title);
	}
	
	public static interface ShakeListener{
		public void onShakeListener(int strength);
	}
	
	public WebFinishedListener mWebFinishedListener;
	public WebBadListener mWebBadListener;
	public WebTitleListener mWebTitleListener;
	public ShakeListener mShakeListener;
	private View mProgressView;
	/**
	 * Percent from 0 to 100 that drives the width and alpha of the bound progress view. The
	 * main-thread timer in startProgress writes it.
	 */
	private volatile float mProgress = 0.f;
	/**
	 * Vertical offset saved by setScrollY and applied again by scrollTo when each page starts and
	 * finishes.
	 */
	private int mScrollY = 0;
	/**
	 * Turns true in onPageFinished, which doubles each progress step. Both loadUrl and
	 * onPageStarted reset it.
	 */
	public volatile boolean mIsLoaded = false;
	
	@Override  
    public void loadUrl(String url) {
		// Reset even when the URL is dropped below.
		mIsLoaded = false;
		// app deep links are ignored; only http, https and market schemes are loaded
		if(url.startsWith("tuniuapp://")
				||url.startsWith("newsapp://")
				||url.startsWith("taobao://")
				||url.startsWith("imeituan://")
				||url.startsWith("qiyimobile://")
				||url.startsWith("kugou://")
				||url.startsWith("lptd://")
				||url.startsWith("qdreader://")
				||url.startsWith("eleme://")
				||url.startsWith("wandoujia://")
				||url.startsWith("intent://smartbanner?")
				||url.startsWith("qunaraphone://")){
			return;
		}
		if(url.contains("://")){
			String scheme = url.substring(0, url.indexOf("://"));
			if(!scheme.equals("http") && !scheme.equals("https") && !scheme.equals("market")){
				return;
			}
		}
        // Every accepted URL is first passed through DBBadUrl.getGoodUrl, and that result is what
        // actually loads.
        super.loadUrl(DBBadUrl.getGoodUrl(url));
    }

	private void init(){
		// The clients are installed before the settings below. Each later group has its own try
		// block, so a failure in one does not skip the others.
		setWebViewClient(new ZWebViewClient());
		ZWebChromeClient zWebChromeClient = new ZWebChromeClient();
		setWebChromeClient(zWebChromeClient);
		setDownloadListener(new ZDownloadListener());
		try {  
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {  
	            getSettings().setDisplayZoomControls(false); 
	        }  
	    } catch (Exception e) {  
	        e.printStackTrace();  
	    }
		try {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				removeJavascriptInterface("searchBoxJavaBridge_");
			}
		} catch (Exception e) {  
	        e.printStackTrace();  
	    }
		try{  
			getSettings().setDatabaseEnabled(true);  
			String dir = getContext().getDir("database", Context.MODE_PRIVATE).getPath();  
			getSettings().setGeolocationEnabled(true);  
			/* 设置定位的数据库路径 */    
			getSettings().setGeolocationDatabasePath(dir);    
			getSettings().setDomStorageEnabled(true);   
			getSettings().setJavaScriptCanOpenWindowsAutomatically(true); 
			getSettings().setDefaultTextEncodingName("utf-8");
			getSettings().setSupportMultipleWindows(true);
			getSettings().setAllowFileAccess(true);
			getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); 
			String cacheDirPath = getContext().getFilesDir().getAbsolutePath() + "/commonwebcache"; 
			getSettings().setDatabasePath(cacheDirPath);
			getSettings().setAppCachePath(cacheDirPath);
			getSettings().setAppCacheEnabled(true);
			getSettings().setJavaScriptEnabled(true);
		}catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// below JELLY_BEAN_MR1 every page could reach any public method of the bridge by reflection
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
				addJavascriptInterface(new CocosJsBridge(getContext(),this), "CocosJsBridge");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The instance is not kept. It is given this view and the chrome client to hook into
			// them.
			new MobclickAgentJSInterface(getContext(), this, zWebChromeClient);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Appends tokens to the existing user agent so pages can identify this app's web view.
			getSettings().setUserAgentString(getSettings().getUserAgentString() + " com" + "zui" + "cocos" + " com" + "zui" + "cocosandroid");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 恢复浏览器的滚动位置
	 */
	@Override
	public void setScrollY(int y) {
		// Only records the offset and never scrolls. ZWebViewClient applies it later through
		// scrollTo(0, mScrollY).
		mScrollY = y;
	}
	
	/**
	 * Enables wide viewport and zoom. A positive initialScale is a percent passed to
	 * setInitialScale, such as SCALE_120 for 120%, while 0 or less keeps the WebView default.
	 */
	public void setSettings(int initialScale){
		getSettings().setUseWideViewPort(true);
		getSettings().setLoadWithOverviewMode(true);
		getSettings().setSupportZoom(true);
		getSettings().setBuiltInZoomControls(true);
		if(initialScale > 0){
			setInitialScale(initialScale);
		}
	}
	
	public void setWebFinishedListener(WebFinishedListener webFinishedListener) {
		this.mWebFinishedListener = webFinishedListener;
	}
	
	public void setWebBadListener(WebBadListener webBadListener) {
		this.mWebBadListener = webBadListener;
	}
	
	public void setWebTitleListener(WebTitleListener webTitleListener) {
		this.mWebTitleListener = webTitleListener;
	}

	public void setShakeListener(ShakeListener shakeListener) {
		this.mShakeListener = shakeListener;
	}
	
	public void bindProgressView(View progressView){
		// A null argument keeps any view bound earlier.
		if(progressView != null){
			mProgressView = progressView;
		}
	}
	
	/**
	 * Clamps progress at the ends and hides the view there; otherwise it shows the view. It then
	 * sizes the view to the same fraction of this view's width, e.g. a width of 1080 at 25 gives
	 * 270 px.
	 */
	private void updateProgress(float progress){
		if(mProgressView != null){
			if(progress <= 0){
				mProgress = 0;
				mProgressView.setVisibility(View.GONE);
			}else if(progress >= 100){
				mProgress = 100;
				mProgressView.setVisibility(View.GONE);
			}else{
				mProgressView.setVisibility(View.VISIBLE);
			}
			try{
				// This cast needs a RelativeLayout parent. Any other parent throws, the exception
				// is caught, and only the visibility change applies.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mProgressView.getLayoutParams();
				lp.width = (int)(getWidth()*progress/100);
				mProgressView.setLayoutParams(lp);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// Alpha is based on mProgress, not the argument. At 50 it is (0.5-0)*0.8 =
					// 0.4, and at 0 or 100 it is (0.5-0.4)*0.8 = 0.08.
					float dis = Math.abs(50 - mProgress);
					mProgressView.setAlpha((0.5f-(dis*0.8f/100)) * 0.8f);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Re-posts itself every 3 ms until mProgress reaches 100. Once updateProgress clamps the value
	 * to 100, the chain stops.
	 */
	private void startProgress(){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				float ratioS = 1;
				if(mIsLoaded){
					ratioS = 2;
				}
				// Steps slow down early and speed up later: 0.5 up to 10, 1.25 up to 38, 1.5 up to
				// 62 and 2.25 after that. Every step doubles once the page has finished, e.g. 70
				// goes to 74.5.
				mProgress = mProgress + (mProgress<=10?0.5f   :mProgress<=38?1.25f   :mProgress<=62?1.5f   :2.25f)*ratioS;
				updateProgress(mProgress);
				if(mProgress < 100.f){
					startProgress();
				}
			}
		}, 3);
	}
	
	private class ZWebChromeClient extends WebChromeClient{

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,
				boolean isUserGesture, Message resultMsg) {
			// The popup gets a full CommonWebView through init, then a fresh chrome client. It is
			// handed back through the WebViewTransport in resultMsg, and returning true reports
			// that a window was created.
			WebView newWebView = new CommonWebView(view.getContext()); 
			newWebView.setWebChromeClient(new ZWebChromeClient());        
	        WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj; 
	        transport.setWebView(newWebView); 
	        resultMsg.sendToTarget();
			return true;
		}

		/**
		 * Left empty because the bar is driven by startProgress instead of the engine's progress.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
		}

		@Override
		@TargetApi(Build.VERSION_CODES.FROYO)
		public boolean onConsoleMessage(ConsoleMessage cm) {
			// Returning true marks console messages as handled, so the default console logging
			// does not happen.
			return true;
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			try {
				// Always denies location access, and passes retain=false so the page can ask
				// again.
				callback.invoke(origin, false, false); 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			try {
				CommonDialog.newSimpleDialog(getContext(), "温馨提醒", message, "确定", true);
				// Confirms right away, so the script resumes without waiting for the user to close
				// the dialog.
				result.confirm();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			try {
				final CommonDialog dialog = CommonDialog.newSimpleDialog(getContext(), "温馨提醒", message, "确定", true);
				dialog.setOKBtn("确定", View.VISIBLE, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Returns the typed text to the script. Cancel and the back key both
						// return cancel, so the script never waits forever.
						result.confirm(dialog.getInputText());
						dialog.dismiss();
					}
				});
				dialog.setCancelBtn("取消", View.VISIBLE, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						result.cancel();
						dialog.dismiss();
					}
				});
				dialog.showInput(View.VISIBLE);
				dialog.setInputValue(defaultValue);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_BACK){
							result.cancel();
							dialog.dismiss();
						}
						// Returning false lets the dialog's own key handling still run after the
						// result is resolved.
						return false;
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			try {
				// Same dialog as onJsPrompt but without the input field. OK maps to confirm, and
				// Cancel or back maps to cancel.
				final CommonDialog dialog= CommonDialog.newSimpleDialog(getContext(), "温馨提醒", message, "确定", true);
				dialog.setOKBtn("确定", View.VISIBLE, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						result.confirm();
						dialog.dismiss();
					}
				});
				dialog.setCancelBtn("取消", View.VISIBLE, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						result.cancel();
						dialog.dismiss();
					}
				});
				dialog.setCanceledOnTouchOutside(false);
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_BACK){
							result.cancel();
							dialog.dismiss();
						}
						return false;
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if(mWebTitleListener != null){
				mWebTitleListener.onWebTitleListener(title);
			}
		}
	}
	
	
	 class ZDownloadListener implements DownloadListener {

	        public void onDownloadStart(String url, String userAgent,
	                                    String contentDisposition, String mimetype,
	                                    long contentLength) {
	        	// Empty URLs are ignored. Otherwise the blackUrls prefix check runs first, then
	        	// blackWords, and only then is the download recorded and started.
	        	if(!TextUtils.isEmpty(url)){
	        		for(int i=0;i<blackUrls.size();i++){
	        			if(url.startsWith(blackUrls.get(i))){
	        				return;
	        			}
	        		}
	        		if(isContainsBlackWords(url)){
	        			return;
	        		}
	        		App appTmp = new App();
	        		appTmp.mAppApkUrl = url;
	        		// The URL is stored as an App record in DBApp before AppDownloadHelper begins
	        		// downloading.
	        		DBApp.DB().insertData(appTmp);
	        		Log.v("uuuu","=download="+url);
	        		CommonToast.show(getContext(), "正在下载");
	        		new AppDownloadHelper(getContext(),url).start();
	        	}
	        }
	    }
	 
	 protected class ZWebViewClient extends WebViewClient{

         @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
         	Log.v("uuuuu", "url="+url);
         	if(!NetUtils.isConncetted(getContext())){
         		CommonToast.show(getContext(), "请检查您的网络后重试");
         		showBadNetworkView();
         	}else if(isContainsBlackWords(url)){
         		
         	}else if(checkSpecial(getContext(),view,url)){
				
         	}else if(url.startsWith("http") && !url.contains(".exe") && !url.contains("/apks/") && !url.contains("/download/") && !url.contains(".apk") ){
         		// An http link that does not look like a download opens in a new ActivityWeb
         		// titled with the current page title, so this view stays on its page.
         		ActivityWeb.gotoWeb(getContext(), view.getTitle(), url);
         	}else{
         		view.loadUrl(url);
         	}
             return true;
         }

     	@Override
         public void onPageStarted(WebView view, String url, Bitmap favicon) {
         	mIsLoaded = false;
         	// The 100 ms delay comes before resetting progress and starting the timer.
         	new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mProgress = 0;
					startProgress();
				}
			}, 100);
             scrollTo(0, mScrollY);
         }

         @Override
         public void onPageFinished(WebView view, String url) {
         	mIsLoaded = true;
         	// The bar jumps to 100 only if it is already at 80 or more. Otherwise the timer keeps
         	// running at double speed until it finishes.
         	if(mProgress >= 80){
         		updateProgress(100);
         	}
         	if(mWebFinishedListener != null){
        		mWebFinishedListener.onWebFinishedListener();
        	}
            scrollTo(0, mScrollY);
         }
     	
     	@Override
     	public void onReceivedError(WebView view, int errorCode,
     			String description, String failingUrl) {
     		// Every reported error calls the bad-network listener, without checking which resource
     		// failed.
     		super.onReceivedError(view, errorCode, description, failingUrl);
     		showBadNetworkView();
     	}
     }
	
	private void showBadNetworkView(){
		if(mWebBadListener != null) mWebBadListener.onWebBadListener();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret = false;
    	// The back key walks this view's history first. Only when there is no history does it fall
    	// through to the default handling.
    	if(keyCode == KeyEvent.KEYCODE_BACK && canGoBack()){
    		goBack();
    		ret=true;
    	}else{
    		ret=super.onKeyDown(keyCode, event);
    	}
    	return ret;
    }
	
	/**
	 * Returns true only when the URL was acted on. For tel, market, geo, smsto and mailto, a
	 * failed startActivity leaves false, e.g. a "tel:1" with no dialer falls through to
	 * view.loadUrl and passes the scheme filter because it has no "://".
	 */
	public static boolean checkSpecial(Context context,WebView view,String url){
		boolean handled = false;
		if(url.startsWith("tel:")){
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				context.startActivity(intent);
				handled = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(url.startsWith("market://")){
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				context.startActivity(intent);
				handled = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(url.startsWith("geo:")){
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				context.startActivity(intent);
				handled = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(url.startsWith("smsto:")){
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				context.startActivity(intent);
				handled = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(url.startsWith("mailto:")){
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				context.startActivity(intent);
				handled = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(url.startsWith("shake:")){
			try {
				// The cast fails for a WebView that is not a CommonWebView. That exception is
				// caught, but the URL still counts as handled. The strength passed is always 50.
				if(((CommonWebView)view).mShakeListener != null){
					((CommonWebView)view).mShakeListener.onShakeListener(50);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			handled = true;
		}
		return handled;
	}
	
	/**
	 * Plain substring test over blackWords, which returns false when the list is empty.
	 */
	public static boolean isContainsBlackWords(String url){
		for(int i=0;i<blackWords.size();i++){
			if(url.contains(blackWords.get(i))){
				return true;
			}
		}
		return false;
	}
}
