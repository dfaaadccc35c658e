/*
 * Keeps the session id, device id and user id in shared preferences and gets a session from the
 * server. tryLive sends device details to /money/userlive; when the reply status is "0" it saves
 * data.result as the sid and stores the device id as the uuid, which makes isLogined and
 * isRegisted true. loginOut clears only the sid, so isRegisted stays true.
 */
package com.syteza.cocos.core;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syteza.cocos.utils.GUtils;
import com.syteza.cocos.utils.NetUtils;
import com.syteza.cocos.utils.SPUtils;
import com.syteza.cocos.utils.UMengUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ZUser {
    /**
     * The static methods here do not touch these instance fields; their state lives in
     * preferences.
     */
    public String mSessionID = "";
    public String mUID = "";

    private static String KEY_USERID = "key_zuser_id";
    private static String KEY_SID = "key_zuser_sid";
    private static String KEY_UUID = "key_zuser_uuid";

    /**
     * Registered means a non-empty stored uuid, which in this class only setUID writes.
     */
    public static boolean isRegisted() {
        String uuid = SPUtils.getSPValue(KEY_UUID, "");
        return !TextUtils.isEmpty(uuid);
    }

    public static boolean isLogined() {
        String sid = SPUtils.getSPValue(KEY_SID, "");
        return !TextUtils.isEmpty(sid);
    }

    /**
     * Storing "" makes isLogined false while the uuid stays in place.
     */
    public static void loginOut() {
        SPUtils.setSPValue(KEY_SID, "");
    }

    public static void setUID(Context context) {
        SPUtils.setSPValue(KEY_UUID, GUtils.getDeviceID(context, true));
    }

    public static void saveSID(String sid) {
        SPUtils.setSPValue(KEY_SID, sid);
    }

    public static String getUserID() {
        return SPUtils.getSPValue(KEY_USERID, "");
    }

    public static String getUUID() {
        return SPUtils.getSPValue(KEY_UUID, "");
    }

    public static String getSID() {
        return SPUtils.getSPValue(KEY_SID, "");
    }

    /**
     * The parameters go into the URL query through NetUtils.URL(path, map), and the GET is queued
     * with NetUtils.RQ.
     */
    public static void tryLive(final Context context) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("love", "688");
        map.put("platform", "android");
        map.put("version", GUtils.getVersionCode(context));
        map.put("appflag", GUtils.getAppFlag(context));
        map.put("apptimes", SPUtils.getSPValue("spk_show_dev_new_", 0) + "");
        map.put("channel", UMengUtil.UMENGCHANNEL);
        map.put("uuid", GUtils.getDeviceID(context, true));

        NetUtils.RQ(new StringRequest(NetUtils.URL("/money/userlive", map), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    // optString gives "" for a missing status, so only an explicit "0" counts as
                    // success.
                    if (jo.optString("status").equals("0")) {
                        String sid = jo.optJSONObject("data").optString("result");
                        // The sid and uuid are written only on success, so a failed reply keeps
                        // the earlier sid.
                        saveSID(sid);
                        ZUser.setUID(context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }));
    }
}
