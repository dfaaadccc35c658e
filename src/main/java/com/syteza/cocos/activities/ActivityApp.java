/*
 * Shows one store app's detail page and drives its download, install or launch button. initViews
 * reads the basic fields from intent extras and can start an automatic download. Each onResume
 * then requests the full detail from the server until it succeeds, and updateAppInfo fills the
 * screen from the result. Download progress arrives through one lazily created listener attached
 * to a per-URL AppDownloadHelper. Both the button label and clickBtnOK look up the local database
 * record for the APK URL and check whether the package is installed.
 */
package com.syteza.cocos.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.syteza.cocos.R;
import com.syteza.cocos.core.App;
import com.syteza.cocos.core.DBApp;
import com.syteza.cocos.utils.AppDownloadHelper;
import com.syteza.cocos.utils.GUtils;
import com.syteza.cocos.utils.NetUtils;
import com.syteza.cocos.utils.SPUtils;
import com.syteza.cocos.utils.StringUtils;
import com.syteza.cocos.utils.TimeUtil;
import com.syteza.cocos.utils.UIUtils;
import com.syteza.cocos.utils.UMengUtil;
import com.syteza.cocos.widgets.ImgDialog;
import com.syteza.cocos.widgets.ImgsWindow;
import com.syteza.cocos.widgets.NetImg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP详情
 * 
 * com.syteza.cocos.activities.ActivityApp
 * 
 */
public class ActivityApp extends ActivityBase {
	
	/**
	 * Filled from the "key_appid" extra; when it is empty, loadAppOne never sends a request and
	 * only shows a toast.
	 */
	private String mAppID = "";
	
	/**
	 * These intent-supplied values are a fallback until the server detail arrives; getAppUrl
	 * switches to mApp's own URL once mApp is valid.
	 */
	private String mApkUrl = "";
	private String mAppIcon = "";
	private String mAppName = "";
	private String mAppSize = "";
	private String mAppPKName = "";
	
	//APP详情
	private App mApp = new App();
	
	//推荐APP
	private ArrayList<App> mRecoms = new ArrayList<App>();
	
	//详情页状态
	private int loadState = 0; //0-空闲，1-正在刷新，2-刷新OK

	/**
	 * Set when clickBtnOK launches the installed app; the next onResume clears it and scrolls to
	 * the bottom.
	 */
	private boolean mIsTryOpened = false;
	
	/**
	 * True only when the "key_download" extra is exactly "1".
	 */
	private boolean mNeedDownload = false;
	
	//预览大图
	public ArrayList<String> mAppLargeImgs = new ArrayList<String>();
	
	//组件
	private NetImg mIconView;
	
	private LinearLayout mLayoutImgs;
	private LinearLayout mLayoutApps;
	
	private ProgressBar mProgressBar;
	private ScrollView mScrollView;
	private TextView mBtnOK;
	
	@Override
	protected void initViews() {
		mViewRoot = LayoutInflater.from(mContext).inflate(R.layout.activity_app, null);
        setContentView(mViewRoot);
        
        setDefaultBackBtn();
        initSetBtn("", R.drawable.btn_tb_code, this);
        setTitle("精品商店");
        
        mBadTip = "未获取到数据";
        
        UIUtils.setOnClickLisenter(mViewRoot, R.id.icon, this);
        
        mIconView = (NetImg)mViewRoot.findViewById(R.id.icon);
        
        mLayoutImgs = (LinearLayout)mViewRoot.findViewById(R.id.layout_imgs);
        mLayoutApps = (LinearLayout)mViewRoot.findViewById(R.id.layout_apps);
        
        //进度条
        mProgressBar = (ProgressBar)mViewRoot.findViewById(R.id.progressbar);
        
        mScrollView = (ScrollView)mViewRoot.findViewById(R.id.scroll_view);
        mBtnOK = (TextView)mViewRoot.findViewById(R.id.btn_ok);
        UIUtils.setOnClickLisenter(mViewRoot, R.id.layout_ok, this);

        UIUtils.setOnClickLisenter(mViewRoot, R.id.company, this);
        
        //传递进来的应用数据
        Intent intent = getIntent();
        
        mAppID = intent.getStringExtra("key_appid");
        mAppID = GUtils.checkEmpty(mAppID, "");
        
        mAppIcon = intent.getStringExtra("key_appicon");
        mAppIcon = GUtils.checkEmpty(mAppIcon, "");
        if(!TextUtils.isEmpty(mAppIcon)){
        	mIconView.loadImg(mAppIcon);
        }
        
        mAppName = intent.getStringExtra("key_appname");
        mAppName = GUtils.checkEmpty(mAppName, "");
        if(!TextUtils.isEmpty(mAppName)){
        	UIUtils.setText(mViewRoot, R.id.title, mAppName);
        }
        
        mAppSize = intent.getStringExtra("key_appsize");
        mAppSize = GUtils.checkEmpty(mAppSize, "");
        
        mAppPKName = intent.getStringExtra("key_pkname");
        mAppPKName = GUtils.checkEmpty(mAppPKName, "");
        // The subtitle shows the passed size with an "M" suffix until updateAppInfo replaces it
        // with the server value.
        if(!TextUtils.isEmpty(mAppSize)){
        	UIUtils.setText(mViewRoot, R.id.subtitle, mAppSize + "M  ");
        }
        
        mApkUrl = intent.getStringExtra("key_apkurl");
        mApkUrl = GUtils.checkEmpty(mApkUrl, "");
        
        mNeedDownload = GUtils.checkEmpty(intent.getStringExtra("key_download"), "").equals("1");
        
        // At this point mApp has not been loaded yet, so getAppUrl normally returns the intent
        // URL.
        if(!TextUtils.isEmpty(getAppUrl())){
        	
        	//自动下载
	        if(mNeedDownload){
	        	// The intent fields are copied into mApp so clickBtnOK can act before the server
	        	// detail arrives; if mApp still fails App.isAppOK, clickBtnOK only shows
	        	// tipBadApp.
	        	mApp.mAppID = mAppID;
	        	mApp.mAppName = mAppName;
	        	mApp.mAppPKName = mAppPKName;
	        	mApp.mAppApkUrl = mApkUrl;
	        	if(App.isAppOK(mApp)){
	        		//更新到数据库
	        		DBApp.DB().insertData(mApp);
	        	}	        	
	        	clickBtnOK();
	        }
	        
	        //重新接管下载
	        App appDB = DBApp.getAppFromDBAPKURLMD5(getAppUrl());
			if(appDB.mAppDown.equals("1") || appDB.mAppDown.equals("2")){
				//正在下载或暂停中，则重新接管
				getAppDownloadHelper().pushDownloadListener(getAppDownLoadListener());
			}
        }
        
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UMengUtil.clickWithValue(mContext, "PAGES", "app");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The detail request repeats on every resume until loadState reaches 2, and it runs 300 ms
		// later through a Handler on the main thread. The label is refreshed right away from local
		// data.
		if(loadState != 2){
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					loadAppOne();
				}
			},300);
		}
		
		updateBtnOK();
		
		if(mIsTryOpened){
			mIsTryOpened = false;
			// Returning from the launched app scrolls the page to its bottom.
			mScrollView.smoothScrollTo(0, mScrollView.getMeasuredHeight());
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		//移除下载接管
		try {
			// Removing the listener stops the shared helper from calling back into this destroyed
			// activity's views.
			getAppDownloadHelper().getDownLoadListeners().remove(mAppDownLoadListener);
			mAppDownLoadListener = null;
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////
	private AppDownloadHelper mAppDownloadHelper;
	/**
	 * Built on first use for whatever getAppUrl returns at that moment; it is rebound only after
	 * clickBtnOK sets it back to null.
	 */
	private AppDownloadHelper getAppDownloadHelper(){
        if(mAppDownloadHelper == null){
        	mAppDownloadHelper = AppDownloadHelper.getDownloader(mContext, getAppUrl());
        }
        return mAppDownloadHelper;
    }
	
	//监听ID
	private AppDownloadHelper.AppDownLoadListener mAppDownLoadListener;
	
	//下载事件接管
	private AppDownloadHelper.AppDownLoadListener getAppDownLoadListener(){
        // One listener instance is reused, so every pushDownloadListener call passes the same
        // object and onDestroy can remove it.
        if(mAppDownLoadListener == null){
        	
        	mAppDownLoadListener = new AppDownloadHelper.AppDownLoadListener() {
				
				public void onStart() {
					mBtnOK.setText("正在准备下载");
				}
				
				@Override
				public void onProgress(int progress) {
					mProgressBar.setProgress(progress);
					App app = DBApp.getAppFromDBAPKURLMD5(getAppUrl());
					if(app.mAppDown.equals("1"))
						mBtnOK.setText("正在下载 " + (progress <= 0 ? "  0" : StringUtils.toHundredWidthSpace(progress))  + "% " + GUtils.getDownSize(app.mAppDownSize));
				}
				
				@Override
				public void onPause() {
					mBtnOK.setText("继续下载");
				}
				
				@Override
				public void onResume() {
					mBtnOK.setText("正在恢复下载");
				}
				
				@Override
				public void onFailed() {
					mProgressBar.setProgress(0);
					String url = getAppUrl();
					
					if(!TextUtils.isEmpty(url)){
					
						String fileName = GUtils.getFileNameMD5(url);
						DBApp.DB().updateDownStateNone(fileName);
						mBtnOK.setText("重新下载");
					
					}else {
						mBtnOK.setText("无法下载");
					}
				}
				
				@Override
				public void onOK() {
					mProgressBar.setProgress(100);
					mBtnOK.setText("立即安装");
					
					//尝试安装
					GUtils.tryInstallApp(getAppUrl());
				}
			};
        }
        return mAppDownLoadListener;
    }
	////////////////////////////////////////////////////////////////////////////////////////////
	//加载应用的详情
	private void loadAppOne(){
		//获取不到ID则获取不到详情
		if(TextUtils.isEmpty(mAppID)){
			showToast("未知的应用");
			return;
		}
		
		// Skips the call while a request is running. Any failure sets loadState back to 0, so the
		// next onResume tries again.
		if(loadState == 1){
			return;
		}
		
		loadState = 1;
		
		//post参数处理
		Map<String,String> params = new HashMap<String, String>();
		params.put("id", mAppID);
		params.put("appflag", GUtils.getAppFlag(mContext));
		params.put("channel", UMengUtil.UMENGCHANNEL);
		params.put("platform", "android");
		params.put("version", GUtils.getVersionCode(mContext));
		params.put("apptimes", "" + SPUtils.getSPValue("spk_show_dev_new_", 0));
		params.put("uuid", GUtils.getDeviceID(mContext, true));
		
		NetUtils.NetRequest(NetUtils.URL("/appstore/apponeex?love=688&id=" + mAppID), params, true, true, new NetUtils.NetListener<String>() {
			
			@Override
			public void onResponse(String response) {
				
				try {
					
					//0-未请求，1-正在请求，2-请求OK
					JSONObject jo = new JSONObject(response);
					// Status "0" counts as success: data.result becomes mApp and data.recom
					// becomes the recommendation list. Any other status allows a retry.
					if(jo.optString("status", "").equals("0")){
						
						loadState = 2;
						
						//解析成功
						mApp = App.parseJSON(jo.optJSONObject("data").optJSONObject("result"));
						mRecoms = App.parseJSONex(jo.optJSONObject("data").optJSONArray("recom"), true, 5);
						updateAppInfo();
						
					}else {
						loadState = 0;
					}
					
				}catch (JSONException e) {
					
					loadState = 0;
					
					//解析失败
					e.printStackTrace();
				}
				
			}
		} , new NetUtils.NetErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError volleyerror) {
				loadState = 0;
			}
		});
	}
	
	//更新APP界面
	private void updateAppInfo(){
		
		// Nothing is redrawn unless the parsed app passes App.isAppOK.
		if(App.isAppOK(mApp)){
			
			//加载正方形Icon
			mIconView.loadImg(mApp.mAppIcon, R.drawable.bg_border_round_gray_large);
			mIconView.setRoundBorder();
			
			//APP功能
			if(mApp.mAppWAG.equals("0")){
				setTitle("精品应用");
			}else if(mApp.mAppWAG.equals("1")){
				setTitle("精品游戏");
			}else if(mApp.mAppWAG.equals("2")){
				setTitle("精品网站");
			}else if(mApp.mAppWAG.equals("3")){
				setTitle("精品网游");
			}else {
				setTitle("精品商店");
			}
			
			//APP的名字
			UIUtils.setTextHtml(mViewRoot, R.id.title, mApp.mAppName);
			
			//APP的描述信息
			if(mApp.mAppSize > 1024f * 1024f){
				//单位统一为M
				mApp.mAppSize = mApp.mAppSize/(1024f * 1024f); 
			}
			UIUtils.setTextHtml(mViewRoot, R.id.subtitle, GUtils.getAppSizeDesM(mApp.mAppSize) + " ");
			UIUtils.setText(mViewRoot, R.id.company, mApp.mAppCompany);
			
			//详情
			UIUtils.setTextHtml(mViewRoot, R.id.app_des, mApp.mAppDes);
			UIUtils.setText(mViewRoot, R.id.app_contents, mApp.mAppContent);
			UIUtils.setText(mViewRoot, R.id.app_time, " V" + mApp.mAppVersion + "  " + TimeUtil.formatYMD(mApp.mAppTime));
			
			//亮点
			String goods = "";
			// Joins the highlights with a "★ " prefix and newlines between them, e.g.
			// ["fast","free"] gives "★ fast\n★ free". An empty list hides the section.
			for(int i = 0; i < mApp.mAppGoods.size(); i ++){
				goods += "★ " + mApp.mAppGoods.get(i);
				if(i < mApp.mAppGoods.size() - 1){
					goods += "\n";
				}
			}
			
			if(!TextUtils.isEmpty(goods)){
				UIUtils.setVisibility(mViewRoot, R.id.layout_goods, View.VISIBLE);
				UIUtils.setText(mViewRoot, R.id.app_goods, goods);
			}else {
				UIUtils.setVisibility(mViewRoot, R.id.layout_goods, View.GONE);
			}
			
			//更新内容
			String updates = "";
			// Same joining with a "+ " prefix; an empty result hides the update section.
			for(int i = 0; i < mApp.mAppUpdates.size(); i ++){
				updates += "+ " + mApp.mAppUpdates.get(i);
				if(i < mApp.mAppUpdates.size() - 1){
					updates += "\n";
				}
			}
			
			UIUtils.setText(mViewRoot, R.id.app_updates, updates);
			UIUtils.setVisibility(mViewRoot, R.id.layout_update, TextUtils.isEmpty(updates) ? View.GONE : View.VISIBLE);
			
			//图片换成大图
			mAppLargeImgs.clear();
			// The large-image list keeps the same order as mAppImgs, so the index passed to
			// ImgsWindow matches the tapped thumbnail.
			for(int i = 0; i < mApp.mAppImgs.size(); i ++){
				mAppLargeImgs.add(mApp.mAppImgs.get(i).replace("320_534", "640_1068"));
			}
			
			mLayoutImgs.removeAllViews();
			//APP预览图
			for(int i = 0; i < mApp.mAppImgs.size(); i ++){
				
				// A final copy is needed so the click listener can capture this loop's index.
				final int index = i;
				LinearLayout imgLayoutI = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.item_img, null);
				NetImg imgI = (NetImg)imgLayoutI.findViewById(R.id.img);
				imgI.loadImg(mApp.mAppImgs.get(i), R.drawable.bg_border_rect_gray_normal);
				imgI.setBackgroundColor(getResources().getColor(R.color.bgw7));
				
				imgI.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ImgsWindow.newImageWindow(mContext, mAppLargeImgs, index);
					}
				});
				
				mLayoutImgs.addView(imgLayoutI);
			}
			
			//前去安装更新
			updateBtnOK();
			
			//推荐应用
			if(mRecoms == null || mRecoms.size() <= 0){
				
				//没有相似的应用推荐
				UIUtils.setVisibility(mViewRoot, R.id.layout_app, View.GONE);
				
			}else {
				//有相似的应用推荐
				UIUtils.setVisibility(mViewRoot, R.id.layout_app, View.VISIBLE);
				
				mLayoutApps.setVisibility(View.VISIBLE);
				mLayoutApps.removeAllViews();
				
				// At most 5 recommendations are shown. Width 0 with weight 1 gives each one an
				// equal share of the row.
				int nMax = 5;
				for(int i = 0; i < mRecoms.size() && i < nMax; i ++){
					
					final App appI = mRecoms.get(i);
					
					LinearLayout layoutAppOne = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.item_appone, null);
					layoutAppOne.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.f));
					
					UIUtils.setTextHtml(layoutAppOne, R.id.title, appI.mAppName);
					NetImg appIcon = (NetImg)layoutAppOne.findViewById(R.id.icon);
					
					//加载正方形Icon
					appIcon.loadImg(appI.mAppIcon, R.drawable.bg_border_round_gray_large);
					appIcon.setRoundBorder();
					
					layoutAppOne.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							App.gotoAppPage(mContext, appI);
						}
					});
					UIUtils.addTouchAnimate(layoutAppOne);
					mLayoutApps.addView(layoutAppOne);
				}
				
			}
			
		}else {
			
			//数据损坏
			showToast("未知的应用");
		}
		
	}
	
	//未知应用
	private void tipBadApp(){
		showToast("未知应用，请稍后重试");
	}
	
	//获取APP的下载URL
	private String getAppUrl(){
		// The server URL wins once details are loaded; before that the intent URL is used.
		if(App.isAppOK(mApp) && !TextUtils.isEmpty(mApp.mAppApkUrl)){
			return mApp.mAppApkUrl;
		}
		return mApkUrl;
	}
	
	
	private void updateBtnOK(){
		// Returns early while mApp has no package name, for example before the detail loads when
		// no auto-download filled it, so the label stays unchanged.
		if(mApp == null || TextUtils.isEmpty(mApp.mAppPKName))
			return;
		
		if(!GUtils.isInstalledApp(mContext, mApp.mAppPKName)){
			// For an app that is not installed, the label offers install when the stored APK file
			// checks out, and otherwise the default action.
			if(GUtils.isApkFileOK(DBApp.getAppFromDBAPKURLMD5(getAppUrl()))){
				mProgressBar.setProgress(100);
				mBtnOK.setText("立即安装");
			}else {
				mBtnOK.setText("立即体验");
			}
			
			App app = DBApp.getAppFromDBAPKURLMD5(getAppUrl());
			if(app.mAppDown.equals("1")){
				//如果正在下载中，则立刻接管显示
				getAppDownloadHelper().pushDownloadListener(getAppDownLoadListener());
				// The percentage comes from the stored record, e.g. 2.5 downloaded of 10 gives 25.
				getAppDownLoadListener().onProgress((int)((app.mAppDownSize*100)/app.mAppSize));
			}else if(app.mAppDown.equals("2")){
				getAppDownloadHelper().pushDownloadListener(getAppDownLoadListener());
				getAppDownLoadListener().onPause();
			}
			
		}else {
			
			// An installed version below the server's mAppCode offers an upgrade; an equal or
			// newer one hides layout_contents and offers to open it.
			if(GUtils.getVersionCodeN(mContext, mApp.mAppPKName) < mApp.mAppCode){
				mBtnOK.setText("更新升级");
			}else {
				
				//隐藏上方卡条
				UIUtils.setVisibility(mViewRoot, R.id.layout_contents, View.GONE);
				
				mBtnOK.setText("打开体验");
			}
			
		}
	}
	
	/**
	 * Decides what one tap does: open a web entry, launch the installed app, or store the record
	 * and then install, pause, resume or start the download.
	 */
	private void clickBtnOK(){
		if(!App.isAppOK(mApp)){
			tipBadApp();
			return;
		}
		
		//网页功能
		if(mApp.mAppWAG.equals("2")){
			ActivityWeb.gotoWebEx(mContext, mApp.mAppName, mApp.mAppUrl);
			return;
		}
		
		if(GUtils.isInstalledApp(mContext, mApp.mAppPKName) && GUtils.getVersionCodeN(mContext, mApp.mAppPKName) >= mApp.mAppCode){
			//如果APP已经安装并且版本号>=APP版本，那么表示已经安装了
			mIsTryOpened = true;
			DBApp.DB().updateDownStateInstalled(mApp.mAppPKName);
			GUtils.startApp(mContext, mApp.mAppPKName);
			
		}else {
			
			//更新到数据库
			DBApp.DB().insertData(mApp);
			
			//这里做下载处理
			if(!NetUtils.isConncetted(mContext)){
				
				//未联网
				showToast("请联网后再试");
			}else{
				
				// Database records are looked up by the MD5 file name derived from the download
				// URL.
				String name = GUtils.getFileNameMD5(getAppUrl());
				
				App app = DBApp.getAppFromDBAPKURLMD5(name);
				
				// If the stored record fails App.isAppOK, this tap only saves a new record built
				// from the intent fields; no download starts here.
				if(!App.isAppOK(app)){
					
					//找不到APPURL
					app.mAppID = mAppID;
					app.mAppIcon = mAppIcon;
					app.mAppName = mAppName;
					app.mAppPKName = mAppPKName;
					app.mAppApkUrl = getAppUrl();
					
					//更新到数据库
					DBApp.DB().insertData(app);
					
				}else {
					
					if(GUtils.isApkFileOK(app)){
						//文件OK则尝试安装
						GUtils.tryInstallApp(mApp.mAppApkUrl);
					}else {
						//尝试下载或重新下载
						
						//重新接管
						getAppDownloadHelper().pushDownloadListener(getAppDownLoadListener());
						// The button toggles: state 1 pauses, state 2 resumes, and any other state
						// starts a download.
						if(app.mAppDown.equals("1")){
							getAppDownloadHelper().pause();
						}else if(app.mAppDown.equals("2")){
							getAppDownloadHelper().resume();
						}else {
							
							//下载异常时清理后重新下载
							if(app.mAppDown.equals("3") || app.mAppDown.equals("4") || app.mAppDown.equals("5")){
								getAppDownloadHelper().cancel(true);
								GUtils.deleteAppFile(name);
								DBApp.DB().updateDownStateNone(name);
								DBApp.DB().updateDownSize(name, 0f);
								
								AppDownloadHelper.removeDownloader(name);
								mAppDownloadHelper = null;
								mAppDownLoadListener = null;
							}
							
							showToast("正在下载", "《 " + mApp.mAppName + " 》");
							getAppDownloadHelper().start(getAppDownLoadListener());
						}
					}
					
				}
				
			}
			
		}
	}
	/**
	 * 按钮监听
	 */
	public void onClick(View v) {
		int nId = v.getId();
		if(nId == R.id.layout_ok){
			clickBtnOK();
		}else if(nId == R.id.icon){
			
			// Tapping the icon copies the app ID.
			GUtils.copyContent(mContext, mAppID);
			
		}else if(nId == R.id.btn_set0){
			if(!TextUtils.isEmpty(getAppUrl())){
				
				// Makes a QR code from the download URL and shows it in a dialog; a null bitmap
				// gives a toast instead.
				Bitmap bitmap = GUtils.genCode2D(getAppUrl());
				if(bitmap == null){
					showToast("未获取到二维码 =.= ");
				}else {
					ImgDialog.newImgDialog(mContext, bitmap , true);
				}
				
			}else {
				tipBadApp();
			}
		}else if(nId == R.id.company){
			// The company line opens the download URL in the web activity, but only once valid
			// detail is loaded.
			if(App.isAppOK(mApp) && !TextUtils.isEmpty(getAppUrl())){
				ActivityWeb.gotoWeb(mContext, mApp.mAppName, getAppUrl());
			}
		}
		
		// Every click is also passed on to the base class, after this class has handled its own
		// ids.
		super.onClick(v);
	}

}
