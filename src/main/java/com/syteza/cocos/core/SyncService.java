/*
 * Started service that refreshes the bad URL table at most once per 12 hours. Each start compares
 * the last sync time in preferences with now and, when due, requests the list. Every row's bad
 * array expands into one BadUrl per non-blank entry, sharing the row's id, des, good and time, and
 * each goes through DBBadUrl.insertData, which skips duplicates. The service stops itself right
 * after issuing the request.
 */
package com.syteza.cocos.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.syteza.cocos.utils.NetUtils;
import com.syteza.cocos.utils.SPUtils;
import com.syteza.cocos.utils.UMengUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncService extends Service {

    public static final String ACTION = "com.syteza.cocos.core.SyncService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        syncBadUrls();
        // the request goes on in the app's queue, so the service is not needed past here
        stopSelf(startId);

        // Returns Service's default restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    private void syncBadUrls() {
        // A default of 0 makes the first run due at once, since now minus 0 far exceeds 12 hours.
        long syncTime = SPUtils.getSPValue(SPUtils.SPK_SYNC_TIME, 0l);
        long nowTime = System.currentTimeMillis();

        // 保证12小时同步一次url数据库
        if (nowTime - syncTime >= 12 * DateUtils.HOUR_IN_MILLIS) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("sid", ZUser.getSID());
            params.put("channel", UMengUtil.UMENGCHANNEL);
            params.put("platform", "android");
            NetUtils.NetRequest(NetUtils.URL("/badurllist?love=688"), params, false, false, new NetUtils.NetListener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The time is stored once the reply parses, so a reply of another shape
                        // still waits 12 hours. A network error (or offline) hands this listener
                        // the empty cache, which does not parse, so the time stays and the next
                        // start retries.
                        JSONObject jo = new JSONObject(response);
                        SPUtils.setSPValue(SPUtils.SPK_SYNC_TIME, System.currentTimeMillis());
                        // A missing data or result throws JSONException, which is caught below,
                        // after the sync time was already saved.
                        JSONArray joResult = jo.getJSONObject("data").getJSONArray("result");
                        for (int i = 0; i < joResult.length(); i++) {
                            JSONObject joI = joResult.optJSONObject(i);
                            String id = joI.optString("id", "");
                            String des = joI.optString("des", "");
                            String good = joI.optString("good", "");
                            long time = joI.optLong("time", 0l);
                            JSONArray joBads = joI.optJSONArray("bad");
                            // The null guard means a row without a bad array inserts nothing.
                            for (int j = 0; joBads != null && j < joBads.length(); j++) {
                                // Entries are trimmed and blank ones skipped, so "  " adds no row.
                                String badJ = joBads.optString(j, "").trim();
                                if (!TextUtils.isEmpty(badJ)) {
                                    Log.v("uuuu", "insert des=" + des + "  bad = " + badJ);
                                    DBBadUrl.DB().insertData(new BadUrl(id, des, good, badJ, time));
                                }
                            }
                        }

                        DBBadUrl.testShowwwwwww();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new NetUtils.NetErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
    }

}
