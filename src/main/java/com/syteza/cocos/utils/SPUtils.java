/*
 * Wraps the app's default SharedPreferences in static getters and setters, and builds per-item
 * keys by appending an identifier to fixed prefixes. The constructor or setContext must run first.
 * Until then every getter returns its default and every setter does nothing. Each write is
 * committed synchronously. The string-set helpers act only on API 11 and later, and on older
 * releases they return empty results or do nothing.
 */
package com.syteza.cocos.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SPUtils {

    public static final String SPK_USER_PHONE = "spk_user_phone";
    public static final String SPK_START_TIMES = "spk_start_times";
    public static final String SPK_SYNC_TIME = "spk_sync_time";
    public static final String SPK_RUN_APP = "spk_run_app";// 最后运行的app
    public static final String SPK_SHOW_GOODGOLD = "spk_show_goodgold";// 是否显示过良心币
    public static final String SPK_ID = "spk_id";
    public static final String SPK_INSTALL = "spk_install";
    public static final String SPK_TIP_CHANGEHEAD = "spk_tip_changehead";
    public static final String SPK_GOTO_RECOMAPP = "spk_goto_recomapp";// 去游戏推荐了
    public static final String KEY_APP_PKNAME = "key_app_pkname";
    public static final String KEY_SEARCH_HISTORY = "key_search_history";

    /**
     * Combined with a version code by SPKShowDevnew, this gives one flag key per app version. For
     * example, version code "12" gives "spk_show_dev_new_12".
     */
    public static final String SPK_SHOW_DEVNEW = "spk_show_dev_new_";

    public static String SPKShowDevnew(final Context context) {
        return SPKShowDevnew(GUtils.getVersionCode(context));
    }

    public static String SPKShowDevnew(final String appCode) {
        return SPK_SHOW_DEVNEW + appCode;
    }

    public static final String SPK_SUBOPENNUMS = "spk_subopennums_";

    /**
     * Stores one boolean per lottery key under SPK_SUBOPENNUMS plus the key.
     */
    public static final void SetSubOpenNums(String lotteryKey, boolean b) {
        setSPValue(SPK_SUBOPENNUMS + lotteryKey, b);
    }

    /**
     * A key that was never set reads as true.
     */
    public static final boolean GetSubOpenNums(String lotteryKey) {
        return getSPValue(SPK_SUBOPENNUMS + lotteryKey, true);
    }

    public static final String SPKSubOpenNums(String lotteryKey) {
        return SPK_SUBOPENNUMS + lotteryKey;
    }

    public static final String SPK_DOWN_FILE_PREFIX = "spk_down_file_prefix_";

    public static final String SPKDownFile(String url) {
        return SPK_DOWN_FILE_PREFIX + url;
    }

    private static SharedPreferences mSharedPreferences = null;

    private static Context mContext = null;

    /**
     * Does the same as setContext, setting the shared static state. A null context leaves any
     * earlier preferences in place.
     */
    public SPUtils(Context context) {
        if (context != null) {
            mContext = context;
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        }
    }

    public static void setContext(Context context) {
        if (context != null) {
            mContext = context;
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Every typed getter returns the caller's default when the preferences are unset or the key is
     * empty.
     */
    public static boolean getSPValue(String keyName, boolean defaultValue)
    {
        if (mSharedPreferences == null || TextUtils.isEmpty(keyName)) {
            return defaultValue;
        }

        return mSharedPreferences.getBoolean(keyName, defaultValue);
    }

    public static void setSPValue(String keyName, boolean value) {
        if (mSharedPreferences == null || TextUtils.isEmpty(keyName)) {
            return;
        }

        mSharedPreferences.edit().putBoolean(keyName, value).commit();
    }

    public static int getSPValue(String keyName, int defaultValue) {
        if (mSharedPreferences == null || TextUtils.isEmpty(keyName)) {
            return defaultValue;
        }

        return mSharedPreferences.getInt(keyName, defaultValue);
    }

    /**
     * Reads the stored int with a default of 0 and writes back one more. For example, an absent
     * key becomes 1 and a stored 3 becomes 4. Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
     */
    public static void addSPValue(String keyName) {
        if (TextUtils.isEmpty(keyName)) {
            return;
        } else {
            int value = getSPValue(keyName, 0);
            setSPValue(keyName, ++value);
        }
    }

    public static void setSPValue(String keyName, int value) {
        if (mSharedPreferences == null || TextUtils.isEmpty(keyName)) {
            return;
        }

        mSharedPreferences.edit().putInt(keyName, value).commit();
    }

    public static float getSPValue(String keyName, float defaultValue)
    {
        if (mSharedPreferences == null || TextUtils.isEmpty(keyName)) {
            return defaultValue;
        }

        return mSharedPreferences.getFloat(keyName, defaultValue);
    }

    public static void setSPValue(String keyName, float value) {
        if (mSharedPreferences == null || TextUtils.isEmpty(keyName)) {
            return;
        }

        mSharedPreferences.edit().putFloat(keyName, value).commit();
    }

    public static long getSPValue(String keyName, long defaultValue)
    {
        if (mSharedPreferences == null || TextUtils.isEmpty(keyName)) {
            return defaultValue;
        }

        return mSharedPreferences.getLong(keyName, defaultValue);
    }

    public static void setSPValue(String keyName, long value) {
        if (mSharedPreferences == null || TextUtils.isEmpty(keyName)) {
            return;
        }

        mSharedPreferences.edit().putLong(keyName, value).commit();
    }

    /**
     * A null default is replaced by "", so the unset or empty-key path returns "" rather than
     * null.
     */
    public static String getSPValue(String keyName, String defaultValue)
    {
        if (defaultValue == null) {
            defaultValue = "";
        }

        if (mSharedPreferences == null || TextUtils.isEmpty(keyName)) {
            return defaultValue;
        }

        return mSharedPreferences.getString(keyName, defaultValue);
    }

    public static void setSPValue(String keyName, String value) {
        // A null value is ignored, so this setter cannot be used to clear a key.
        if (mSharedPreferences == null || TextUtils.isEmpty(keyName) || value == null) {
            return;
        }

        mSharedPreferences.edit().putString(keyName, value).commit();
    }

    public static void addToSet(String keyName, String pkName) {
        if (mSharedPreferences == null || TextUtils.isEmpty(keyName))
            return;
        if (TextUtils.isEmpty(pkName))
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Set<String> sets = new HashSet<String>();
            // copy, since the set returned by getStringSet must not be modified
            sets = new HashSet<String>(mSharedPreferences.getStringSet(keyName, sets));
            sets.add(pkName);
            SharedPreferences.Editor et = mSharedPreferences.edit();
            et.putStringSet(keyName, sets);
            et.commit();
        }
    }

    /**
     * Returns a new list in HashSet iteration order, so the order is not stable. A missing key
     * gives an empty list.
     */
    public static ArrayList<String> getSets(String keyName) {
        ArrayList<String> array = new ArrayList<String>();
        if (mSharedPreferences == null)
            return array;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Set<String> sets = new HashSet<String>();
            sets = mSharedPreferences.getStringSet(keyName, sets);
            if (sets.size() > 0) {
                String[] data = sets.toArray(new String[sets.size()]);
                for (int i = 0; i < data.length; i++) {
                    array.add(data[i]);
                }
            }
        }
        return array;
    }

    public static void removeSet(String keyName, String content) {
        if (mSharedPreferences == null || TextUtils.isEmpty(content))
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Set<String> sets = new HashSet<String>();
            // copy, since the set returned by getStringSet must not be modified
            sets = new HashSet<String>(mSharedPreferences.getStringSet(keyName, sets));
            // The set is rewritten and committed only when a matching entry is found. A missing
            // entry or an empty set causes no write.
            if (sets.size() > 0) {
                String[] data = sets.toArray(new String[sets.size()]);
                for (int i = 0; i < data.length; i++) {
                    if (data[i].equals(content)) {
                        sets.remove(data[i]);
                        SharedPreferences.Editor et = mSharedPreferences.edit();
                        et.putStringSet(keyName, sets);
                        et.commit();
                        break;
                    }
                }
            }
        }
    }

    /**
     * False when the preferences are unset, the name is empty, the key is absent, or the API level
     * is below 11.
     */
    public static boolean isExist(String keyName, String pkName) {
        boolean rt = false;
        if (mSharedPreferences == null || TextUtils.isEmpty(pkName))
            return rt;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Set<String> sets = new HashSet<String>();
            sets = mSharedPreferences.getStringSet(keyName, sets);
            if (sets.size() > 0) {
                String[] data = sets.toArray(new String[sets.size()]);
                for (int i = 0; i < data.length; i++) {
                    if (data[i].equals(pkName)) {
                        rt = true;
                        break;
                    }
                }
            }
        }
        return rt;
    }
}
