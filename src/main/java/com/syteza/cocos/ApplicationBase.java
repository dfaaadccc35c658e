/*
 * Sets up app-wide state when the process starts and tears part of it down on termination.
 * onCreate hands the application context to the utility classes, configures analytics and push,
 * loads the recommendation image cache from the database under the "recomimgcache" key, resets
 * download states and starts the sync service. onTerminate saves that same cache key back and
 * stops the service, using the intent kept from onCreate.
 */
package com.syteza.cocos;

import android.app.Application;
import android.content.Intent;

import com.igexin.sdk.PushManager;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.syteza.cocos.core.DBApp;
import com.syteza.cocos.utils.GUtils;
import com.syteza.cocos.utils.NetUtils;
import com.syteza.cocos.utils.SPUtils;
import com.syteza.cocos.utils.SocialUtils;

public class ApplicationBase extends Application{
 
	/**
	 * Kept so onTerminate can stop the same service that onCreate started.
	 */
	private Intent mIntentSync;
		
	public void onCreate() {
		super.onCreate();
		
		// The application context is passed instead of an activity, so helpers that hold it live
		// as long as the process rather than any one screen.
		GUtils.setContext(getApplicationContext());
		SPUtils.setContext(getApplicationContext());
		
		NetUtils.NU(getApplicationContext());
		SocialUtils.getInstance();
		
	    //更新在线参数
		MobclickAgent.updateOnlineConfig(getApplicationContext());
		//统计加密
		AnalyticsConfig.enableEncrypt(true);
		
		//图片内存初始化
		GUtils.setCache();
		
		//从数据库里刷新推荐数据
		GUtils.IMGCACHE.loadDataFromDb(getApplicationContext(), "recomimgcache");
		
		PushManager.getInstance().initialize(getApplicationContext());
		PushManager.getInstance().turnOnPush(getApplicationContext());
		
		//所有下载暂停
		DBApp.updateDownStateAll();
				
		//启动数据同步服务
		mIntentSync = new Intent("com.syteza.cocos.core.SyncService");
		// Setting the package turns the action-only intent into one bound to this app, which newer
		// Android versions require before startService accepts it.
		mIntentSync.setPackage(getPackageName());
		startService(mIntentSync);
				
	}
	
	public void onTerminate() {
		super.onTerminate();
		
		//保存图片缓存到数据库
		try {
			GUtils.IMGCACHE.saveDataToDb(getApplicationContext(), "recomimgcache");
		}
		catch (Exception e) {
			e.printStackTrace();
		}	
		
		//停止服务
		try {
			if(mIntentSync != null){
				stopService(mIntentSync);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
 
}
