/*
 * Reports app lifecycle events (download, install attempt, install, uninstall) to the server and
 * to UMeng counters. reportApp maps the key to a state code, records a UMeng click, then sends the
 * device and session details with the app id to /appstore/appman. Apps that fail App.isAppOK are
 * skipped and errors are swallowed.
 */
package com.syteza.cocos.core;

import android.content.Context;

import com.syteza.cocos.utils.GUtils;
import com.syteza.cocos.utils.NetUtils;
import com.syteza.cocos.utils.SPUtils;
import com.syteza.cocos.utils.UMengUtil;

import java.util.HashMap;
import java.util.Map;

public class ReportUtils {

    public static void reportApp(Context context, App app, String key, String pos) {
        try {
            if (App.isAppOK(app)) {
                String state = "";
                // The keys map to states 1 to 4 in order. An unknown key sends an empty state with
                // no UMeng event. Try-install and install share the "APPINSTALL" counter, and a
                // null key throws and is caught below.
                if (key.equals(KEY_APP_DOWNLOAD)) {
                    state = "1";
                    UMengUtil.clickWithValue(context, "APPDOWNLOAD", app.mAppID);
                } else if (key.equals(KEY_APP_TRYINSTALL)) {
                    state = "2";
                    UMengUtil.clickWithValue(context, "APPINSTALL", app.mAppID);
                } else if (key.equals(KEY_APP_INSTALL)) {
                    state = "3";
                    UMengUtil.clickWithValue(context, "APPINSTALL", app.mAppID);
                } else if (key.equals(KEY_APP_UNINSTALL)) {
                    state = "4";
                    UMengUtil.clickWithValue(context, "APPUNINSTALL", app.mAppID);
                }
                // sid comes from ZUser and is empty when no session was saved; pos is passed
                // through from the caller unchanged.
                Map<String, String> params = new HashMap<>();
                params.put("sid", ZUser.getSID());
                params.put("appid", app.mAppID);
                params.put("state", state);
                params.put("appflag", GUtils.getAppFlag(context));
                params.put("channel", UMengUtil.UMENGCHANNEL);
                params.put("platform", "android");
                params.put("version", GUtils.getVersionCode(context));
                params.put("apptimes", SPUtils.getSPValue("spk_show_dev_new_", 0) + "");
                params.put("uuid", GUtils.getDeviceID(context, true));
                params.put("ip", GUtils.getDeviceIP(context, false));
                params.put("pos", pos);
                NetUtils.NetRequest(NetUtils.URL("/appstore/appman?love=688"), params, false, false, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final String KEY_APP_DOWNLOAD = "key_app_download";     // 下载
    public static final String KEY_APP_TRYINSTALL = "key_app_tryinstall";   // 下载结束后 尝试跳转安装
    public static final String KEY_APP_INSTALL = "key_app_install";       // 成功安装
    public static final String KEY_APP_UNINSTALL = "key_app_uninstall";     // 卸载了
}
