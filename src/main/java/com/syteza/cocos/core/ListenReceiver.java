/*
 * Reacts to package install and removal broadcasts. It updates the app's download state in DBApp
 * and reports the event through ReportUtils; on install it also launches the app when its package
 * name is in the "key_app_pkname" preference. An empty action, a connectivity change or "TEST"
 * does nothing.
 */
package com.syteza.cocos.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import com.syteza.cocos.utils.GUtils;
import com.syteza.cocos.utils.SPUtils;

public class ListenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (TextUtils.isEmpty(action) || action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
                || action.equals("TEST")) {
            // Connectivity changes and test broadcasts are ignored
        } else if (action.equals("android.intent.action.PACKAGE_REMOVED")
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            // The data is a package: URI whose scheme-specific part is the package name.
            String pkName = intent.getData().getSchemeSpecificPart();
            DBApp.DB().updateDownStateUninstalled(pkName);
            // The lookup runs after the state update, and reportApp sends nothing unless
            // App.isAppOK accepts the result.
            App appRemoved = DBApp.getAppFromDBPKName(pkName);
            ReportUtils.reportApp(context, appRemoved, ReportUtils.KEY_APP_UNINSTALL, "");
            Log.v("lllll", "PACKAGE_REMOVED pkName=" + pkName);
        } else if (action.equals("android.intent.action.PACKAGE_ADDED")) {
            String pkName = intent.getData().getSchemeSpecificPart();
            DBApp.DB().updateDownStateInstalled(pkName);
            if (SPUtils.isExist("key_app_pkname", pkName)) {
                GUtils.startApp(context, pkName);
            }
            ReportUtils.reportApp(context, DBApp.getAppFromDBPKName(pkName), ReportUtils.KEY_APP_INSTALL, "");
            Log.v("lllll", "PACKAGE_ADDED pkName=" + pkName);
        }
    }

}
