/*
 * Keeps the logged-in user's profile in the SPUtils key-value store. The current user id sits
 * under one fixed key, and each profile field sits under a key built from that id, so several
 * users' fields can be stored while only one is current. The saveUserFor helpers map a login
 * provider's JSON into a ComUser and save it, and getCurUser rebuilds it from the stored fields.
 * tryBindPush posts a push client id and records success in a per-user flag, so later calls skip
 * the request.
 */
package com.syteza.cocos.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syteza.cocos.utils.GUtils;
import com.syteza.cocos.utils.NetUtils;
import com.syteza.cocos.utils.SPUtils;
import com.syteza.cocos.utils.UMengUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Its fields are public and set directly by callers; for example, saveUserForPhone sets mRegisted
 * after construction.
 */
public class ComUser {

	/**
	 * The push flag key is this prefix plus the user id, for example "push_42". It is a boolean
	 * kept apart from the "user_" field keys.
	 */
	public static final String KEY_PUSH = "push_";
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_USER_HEAD = "head";
	public static final String KEY_USER_SID = "sid";
	public static final String KEY_USER_NAME = "name";
	public static final String KEY_USER_SEX = "sex";
	public static final String KEY_USER_CITY = "city";
	public static final String KEY_USER_PLATFORM = "platform";
	public static final String KEY_USER_SESSION = "session";
	public static final String KEY_USER_REGISTED = "registed";

	/**
	 * saveUser writes this under one global key rather than a per-user one. No constructor sets it
	 * and getCurUser does not restore it, so it stays "" unless a caller assigns it.
	 */
	public String mSId = "";

	public String mUserId = "";
	public String mName = "";
	public String mSex = "";
	public String mHead = "";
	public String mCity = "";
	public String mPlatform = "";
	public String mSession = "";
	public boolean mRegisted = false;

	static public String getPushKey(String userid) {
		return KEY_PUSH + userid;
	}

	/**
	 * TextUtils.isEmpty is true for null, so a null head becomes "" and mHead is never null.
	 */
	public static String checkHead(String head) {
		if (TextUtils.isEmpty(head)) {
			return "";
		}

		return head;
	}

	/**
	 * Sex, city and session stay "", and registered stays false.
	 */
	public ComUser(String userid, String name, String head, String platform) {
		mUserId = userid;
		mName = name;
		mHead = checkHead(head);
		mPlatform = platform;
	}

	public ComUser(String userid, String name, String sex, String head, String city, String platform) {
		mUserId = userid;
		mName = name;
		mSex = sex;
		mHead = checkHead(head);
		mCity = city;
		mPlatform = platform;
	}

	public ComUser(String userid, String name, String sex, String head, String city, String platform, String session, boolean registed) {
		mUserId = userid;
		mName = name;
		mSex = sex;
		mHead = checkHead(head);
		mCity = city;
		mPlatform = platform;
		mSession = session;
		mRegisted = registed;
	}

	/**
	 * An empty id clears the current id, which logs the user out, and returns false without
	 * writing any fields. Otherwise every field goes under its per-user key; for example, id "42"
	 * stores its name under "user_42_name".
	 */
	public static boolean saveUser(ComUser cuser) {
		if (TextUtils.isEmpty(cuser.mUserId)) {
			SPUtils.setSPValue(KEY_USER_ID, "");

			return false;
		} else {
			SPUtils.setSPValue(KEY_USER_ID, cuser.mUserId);
			SPUtils.setSPValue(KEY_USER_SID, cuser.mSId);

			SPUtils.setSPValue(getKey(cuser.mUserId, KEY_USER_NAME), cuser.mName);
			SPUtils.setSPValue(getKey(cuser.mUserId, KEY_USER_SEX), cuser.mSex);
			SPUtils.setSPValue(getKey(cuser.mUserId, KEY_USER_HEAD), cuser.mHead);
			SPUtils.setSPValue(getKey(cuser.mUserId, KEY_USER_CITY), cuser.mCity);
			SPUtils.setSPValue(getKey(cuser.mUserId, KEY_USER_PLATFORM), cuser.mPlatform);
			SPUtils.setSPValue(getKey(cuser.mUserId, KEY_USER_SESSION), cuser.mSession);
			SPUtils.setSPValue(getKey(cuser.mUserId, KEY_USER_REGISTED), cuser.mRegisted);

			return true;
		}
	}

	/**
	 * Returns null when no id is stored. Fields that were never saved come back as "" and false.
	 */
	public static ComUser getCurUser() {
		ComUser cuser = null;
		if (isUserLogined()) {
			String userid = getUserID();
			cuser = new ComUser(userid, SPUtils.getSPValue(getKey(userid, KEY_USER_NAME), ""), SPUtils.getSPValue(getKey(userid, KEY_USER_SEX), ""), SPUtils.getSPValue(getKey(userid, KEY_USER_HEAD), ""), SPUtils
					.getSPValue(getKey(userid, KEY_USER_CITY), ""), SPUtils.getSPValue(getKey(userid, KEY_USER_PLATFORM), ""), SPUtils.getSPValue(getKey(userid, KEY_USER_SESSION), ""), SPUtils.getSPValue(getKey(userid, KEY_USER_REGISTED),
					false));
		}

		return cuser;
	}

	// Preference key for a per-user field
	public static final String getKey(String userid, String key) {
		return "user_" + userid + "_" + key;
	}

	/**
	 * Only the current id is cleared. Profile fields and the push flag stay, so the same id
	 * logging in again finds them, and the push bind is not repeated.
	 */
	public static void logoutUser() {
		SPUtils.setSPValue(KEY_USER_ID, "");
	}

	public static boolean isUserLogined() {
		return !TextUtils.isEmpty(getUserID());
	}

	public static String getUserID() {
		return SPUtils.getSPValue(KEY_USER_ID, "");
	}

	/**
	 * A null json returns null and writes nothing. Head and city fall back to a second key when
	 * the first is empty. Gender is copied as given, and the platform tag is "qq".
	 */
	public static ComUser saveUserForQQ(String openid, JSONObject json) {
		ComUser cuser = null;
		if (json != null) {
			String head = json.optString("figureurl_2", "");
			if (TextUtils.isEmpty(head)) {
				head = json.optString("figureurl_qq_2", "");
			}
			String name = json.optString("nickname", "");
			String city = json.optString("province", "");
			if (TextUtils.isEmpty(city)) {
				city = json.optString("city", "");
			}
			String sex = json.optString("gender", "");
			cuser = new ComUser(openid, name, sex, head, city, "qq");
			ComUser.saveUser(cuser);
		}

		return cuser;
	}

	/**
	 * The uid argument wins over json "id". Gender "m" gives the first label, and any other value,
	 * including a missing one, gives the second.
	 */
	public static ComUser saveUserForWeibo(String uid, JSONObject json) {
		ComUser cuser = null;
		if (json != null) {
			String openid = uid;
			if (TextUtils.isEmpty(openid)) {
				openid = json.optString("id", "");
			}

			String head = json.optString("avatar_large", "");
			if (TextUtils.isEmpty(head)) {
				head = json.optString("profile_image_url", "");
			}
			String name = json.optString("name", "");
			if (TextUtils.isEmpty(name)) {
				name = json.optString("screen_name", "");
			}
			String city = json.optString("location", "");
			if (TextUtils.isEmpty(city)) {
				city = json.optString("city", "");
			}
			String sex = "";
			if (json.optString("gender", "").equals("m")) {
				sex = "男";
			} else {
				sex = "女";
			}
			cuser = new ComUser(openid, name, sex, head, city, "wb");
			ComUser.saveUser(cuser);
		}

		return cuser;
	}

	/**
	 * City is preferred over province here, the reverse of saveUserForQQ. Sex "1" maps to the
	 * first label and anything else to the second.
	 */
	public static ComUser saveUserForWeixin(String openid, JSONObject json) {
		ComUser cuser = null;
		if (json != null) {
			if (TextUtils.isEmpty(openid)) {
				openid = json.optString("openid", "");
			}

			String head = json.optString("headimgurl", "");
			String name = json.optString("nickname", "");
			String city = json.optString("city", "");
			if (TextUtils.isEmpty(city)) {
				city = json.optString("province", "");
			}
			String sex = "";
			if (json.optString("sex", "").equals("1")) {
				sex = "男";
			} else {
				sex = "女";
			}

			cuser = new ComUser(openid, name, sex, head, city, "wx");
			ComUser.saveUser(cuser);
		}

		return cuser;
	}

	/**
	 * Uses the four-field constructor, so sex and city stay "". Phone users are marked registered
	 * before saving.
	 */
	public static ComUser saveUserForPhone(JSONObject json) {
		ComUser cuser = null;
		if (json != null) {
			String openid = json.optString("id", "");
			String head = json.optString("head", "");
			String name = json.optString("name", "");

			cuser = new ComUser(openid, name, head, "phone");
			cuser.mRegisted = true;
			ComUser.saveUser(cuser);
		}

		return cuser;
	}

	/**
	 * Does nothing while logged out or once this user's push flag is true. The request is queued
	 * through NetUtils.RQ, and its reply arrives later on the listener.
	 */
	public static void tryBindPush(final Context context, final String pushCID) {
		if (ComUser.isUserLogined()) {
			final String userID = getUserID();
			final String pushKey = getPushKey(userID);
			if (!SPUtils.getSPValue(pushKey, false)) {
				Log.v("=======", "=========bindPush() >>> userbindpush ");

				NetUtils.RQ(new StringRequest(Request.Method.POST, NetUtils.URL("/userbindpush?love=688"), new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							// Only a status of "0", after trimming, counts as success. Any other
							// status, or a reply that does not parse, leaves the flag false so the
							// next call retries.
							if (json.optString("status", "").trim().equals("0")) {
								SPUtils.setSPValue(pushKey, true);

								Log.v("=======", "=========bindPush() >>> userbindpush OK");
							}
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error leaves the flag unset, so the bind is tried again on a
						// later call.
						Log.v("=======", "=========bindPush() >>> userbindpush ERROR");
					}
				}) {
					@Override
					protected Map<String, String> getParams() {
						Map<String, String> map = new HashMap<String, String>();
						map.put("channel", UMengUtil.UMENGCHANNEL);
						// the user whose flag the reply sets, even if another has logged in since
						map.put("userid", userID);
						map.put("appflag", GUtils.getAppFlag(context));
						map.put("cid", pushCID);
						map.put("uuid", GUtils.getDeviceID(context, true));

						return map;
					}
				});
			}
		}
	}

}
