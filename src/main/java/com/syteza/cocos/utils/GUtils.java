/*
 * Static helpers for an Android app. They cover hashing and ID generation, a download and cache
 * folder on external storage, package and market lookups, bitmap masking and resizing, QR
 * generation, and Volley requests for reporting and update checks. Several methods read the static
 * mContext without a null check, so setContext must run before setCache, showDevNew,
 * joinWeixinGongzhonghao or tryInstallApp(Uri). Downloaded packages and cache entries share one
 * naming rule: a file in getFileDir() named by the lowercase MD5 hex of the URL or key, which is
 * how deleteAppFile, isApkFileOK, tryInstallApp and readCacheBytes find their files. Most methods
 * catch their own exceptions, print the trace and return an empty string, zero, false or null
 * instead.
 */
package com.syteza.cocos.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import cn.trinea.android.common.entity.FailedReason;
import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.service.impl.ImageMemoryCache;
import cn.trinea.android.common.util.CacheManager;
import cn.trinea.android.common.util.DigestUtils;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.syteza.cocos.R;
import com.syteza.cocos.core.App;
import com.syteza.cocos.core.ComUser;
import com.syteza.cocos.core.DBApp;
import com.syteza.cocos.utils.apache.IOUtils;
import com.syteza.cocos.widgets.CommonDialog;
import com.syteza.cocos.widgets.NetImg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GUtils {
    /**
     * Sent as the platform query parameter by checkUpdate.
     */
    public final static String PLATFORM = "android";
    /**
     * Folder name under the external storage root; getFileDir, saveCacheBytes and readCacheBytes
     * all build their paths from it, so downloaded packages and cached text share one folder.
     */
    public final static String DIR = "00simrecom";
    /**
     * Name passed to the image cache's loadDataFromDb in setCache.
     */
    public final static String DIRCACHE = "recomimgcache";
    public final static String DBNAME = "db_zui.db";
    public static final Boolean FEATURE_SPLASHAD_ENABLE = true;
    /**
     * Process-wide context read by setCache, showDevNew, joinWeixinGongzhonghao and
     * tryInstallApp(Uri) with no null check; it stays null until setContext runs.
     */
    public static Context mContext = null;
    public static GUtils gutils = null;
    // 图片缓存
    public static ImageCache IMGCACHE = null;
    /**
     * Creates one shared instance on the first call and returns that same instance afterwards.
     */
    public static GUtils GU() {
        if (gutils == null) {
            gutils = new GUtils();
        }
        return gutils;
    }

    /**
     * Stores the context in mContext, which stays referenced for as long as the class is loaded;
     * call this before setCache or any helper that reads mContext.
     */
    public static void setContext(Context context) {
        mContext = context;
    }
    /**
     * Takes the shared image cache from CacheManager and calls loadDataFromDb with mContext and
     * DIRCACHE. It then installs one listener that paints results into NetImg views; views of any
     * other type are ignored.
     */
    public static void setCache() {
        IMGCACHE = CacheManager.getImageCache();// 初始化图片缓存
        IMGCACHE.loadDataFromDb(mContext, DIRCACHE);
        IMGCACHE.setOnImageCallbackListener(new ImageMemoryCache.OnImageCallbackListener() {
            @Override
            public void onPreGet(String imageUrl, View view) {
            }

            @Override
            public void onGetNotInCache(String imageUrl, View view) {
            }

            @Override
            public void onGetSuccess(String imageUrl, Bitmap loadedImage,
                    View view, boolean isInCache) {
                // With a bitmap, the image is set first and then the optional fade animation runs.
                // A null bitmap falls back to the default resource, but only when mImgDefault is
                // nonzero. checkRoundCircle runs on every NetImg that reaches this branch.
                if (view != null && view instanceof NetImg) {
                    NetImg imgView = ((NetImg) view);
                    if (loadedImage != null) {
                        imgView.setImageBitmap(loadedImage);// cpu 图片加载完再显示
                        if (imgView.mIsNeedFadeAnimate) {
                            imgView.startAnimation(AnimationUtils.loadAnimation(
                                    imgView.getContext(), R.anim.netimg_in)); // 动画显示
                        }
                    } else if (imgView.mImgDefault != 0) {
                        imgView.setImageResource(imgView.mImgDefault);
                    }
                    imgView.checkRoundCircle();
                }
            }

            @Override
            public void onGetFailed(String imageUrl, Bitmap loadedImage,
                    View view, FailedReason failedReason) {
                // On failure the view keeps whatever drawable it already shows, re-setting it.
                // Only an empty view gets the default resource, and only when mImgDefault is
                // nonzero.
                if (view instanceof NetImg) {
                    NetImg imgView = ((NetImg) view);
                    Drawable drawable = imgView.getDrawable();// 使用之前的图片, 因为有缓存
                    if (drawable != null) {
                        imgView.setImageDrawable(drawable);// 设置之前的图片
                    } else if (imgView.mImgDefault != 0) {
                        imgView.setImageResource(imgView.mImgDefault);
                    }
                    imgView.checkRoundCircle();
                }
            }
        });
    }

    /**
     * SHA-1加密(小写)
     */
    public static String EncryptSHA1(String strSrc) {
        return Encrypt(strSrc, "SHA-1");
    }

    /**
     * MD5加密(小写)
     */
    public static String EncryptMD5(String strSrc) {
        return Encrypt(strSrc, "MD5");
    }

    /**
     * 加密
     */
    public static String Encrypt(String strSrc, String encName) {
        // Returns "" for an empty input or an empty algorithm name. It also returns "" when
        // MessageDigest rejects the algorithm, since the exception is caught and strDes keeps its
        // initial value. The string becomes bytes through the platform default charset.
        String strDes = "";
        if (TextUtils.isEmpty(strSrc) || TextUtils.isEmpty(encName)) {
            return strDes;
        }
        byte[] bt = strSrc.getBytes();
        try {
            MessageDigest md = MessageDigest.getInstance(encName);
            md.update(bt);
            strDes = bytes2Hex(md.digest()); // to HexString
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strDes;
    }

    /**
     * 字节到字符串
     */
    public static String bytes2Hex(byte[] bts) {
        // Each byte is masked with 0xFF so negative bytes become 0..255, then written as lowercase
        // hex padded to two characters. For example, byte -1 gives "ff", and byte 10 gives "a",
        // which is padded to "0a". The output is twice as long as the input array.
        String des = "";
        String tmp = null;
        for (int i = 0; i < bts.length; i++) {
            tmp = (Integer.toHexString(bts[i] & 0xFF));
            if (tmp.length() == 1) {
                des += "0";
            }
            des += tmp;
        }
        return des;
    }

    /**
     * 解析出mdp5的文件名
     */
    public static String getFileNameMD5(String url) {
        // Download files are named by the MD5 hex of their URL; tryInstallApp(String) and
        // isApkFileOK rely on this to find a file from its URL.
        return EncryptMD5(url);
    }

    /**
     * 获取文件目录
     */
    public static File getFileDir() {
        // Points at DIR under the external storage root; the folder itself is not created here.
        return new File(Environment.getExternalStorageDirectory(), DIR);
    }

    /**
     * 获取文件的大小
     */
    public static int getFileSize(File file) {
        // Size comes from FileInputStream.available(), which for a plain file is its remaining
        // byte count. Any failure, such as a missing file, yields 0.
        int size = 0;
        try {
            FileInputStream fis = new FileInputStream(file);
            size = fis.available();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 删除指定文件
     */
    public static void deleteAppFile(String nameMD5) {
        // Accepts either a full http(s) URL or an already hashed name; URLs are hashed so that
        // both forms map to the same file name. The database call runs before the delete, and both
        // share one try block, so an exception from the database leaves the file in place.
        if (nameMD5.startsWith("http://") || nameMD5.startsWith("https://")) {
            nameMD5 = EncryptMD5(nameMD5);
        }
        try {
            DBApp.DB().updateDownStateNone(nameMD5);
            new File(getFileDir(), nameMD5).delete(); // 删文件
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* =====================================================================================
     * 
     * 
     * getID
     * 
     * 
     * =====================================================================================
     */
    private static String mID = "";

    /**
     * Shorthand for getID(true).
     */
    public static String getID() {
        return getID(true);
    }

    /**
     * 获取ID
     */
    public static String getID(boolean short62) {
        // The ID is generated once with genID62 and cached in mID for the rest of the process,
        // unless setID replaces it. setID("") makes the next call generate a fresh one.
        if (mID.equals("")) {
            mID = genID62();
        }
        return mID;
    }

    /**
     * 获取设备ID
     */
    public static String getDeviceID(Context context, boolean md5) {
        // Reads and trims the telephony device ID. A missing service, a null ID or a denied
        // permission ends in the catch and leaves the empty string. When md5 is set, whatever
        // string remains is passed through DigestUtils.md5.
        String mDeviceID = "";
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            mDeviceID = tm.getDeviceId().trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (md5) {
            mDeviceID = DigestUtils.md5(mDeviceID);
        }
        return mDeviceID;
    }

    /**
     * 获取设备IP
     */
    public static String getDeviceIP(Context context, boolean enableWIFI) {
        // The address comes from the Wi-Fi connection info; the network interfaces are scanned
        // only if that path throws.
        String mIP = "";
        try {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled() && enableWIFI) {
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            mIP = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
                    + ((ipAddress >> 16) & 0xFF) + "."
                    + (ipAddress >> 24 & 0xFF);
        } catch (Exception e1) {
            e1.printStackTrace();
            // The fallback returns the first non-loopback address of any interface, in enumeration
            // order, and it may be an IPv6 address. If none is found or enumeration fails, the
            // result stays empty.
            try {
                // 取第一个非回环地址
                for (Enumeration<NetworkInterface> en = NetworkInterface
                        .getNetworkInterfaces(); en.hasMoreElements();) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf
                            .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr
                                .nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            mIP = inetAddress.getHostAddress().toString();
                            return mIP;
                        }
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        return mIP;
    }
    /**
     * Replaces the cached ID that getID returns.
     */
    public static void setID(String id) {
        mID = id;
    }

    /**
     * Digit alphabet for genID62: indexes 0..9 are digits, 10..35 lowercase letters and 36..61
     * uppercase letters, so its length of 62 is the radix.
     */
    public static final String mCharsArray62 = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * 获取一个唯一ID
     */
    public static String genID() {
        // Adds a random offset below 10000 to the current time in milliseconds and returns it as
        // decimal text.
        long mid = System.currentTimeMillis() + (int) (Math.random() * 10000);
        return mid + "";
    }

    /**
     * 生成62进制id
     */
    public static String genID62() {
        // Writes the current time, then a random number below 100000000, each in base 62 with its
        // lowest digit first. Digits are taken only while the remaining value is at least 62, and
        // the two parts are joined with no separator.
        StringBuffer sID = new StringBuffer();
        long mid = System.currentTimeMillis();
        int radix = mCharsArray62.length();
        while (mid >= radix) {
            sID.append(mCharsArray62.charAt((int) (mid % radix)));
            mid = mid / radix;
        }
        mid = (long) (Math.random() * 100000000);
        while (mid >= radix) {
            sID.append(mCharsArray62.charAt((int) (mid % radix)));
            mid = mid / radix;
        }
        return sID.toString();
    }
    /* =====================================================================================
     * 
     * 
     * creatShortCut
     * 
     * 
     * =====================================================================================
     */
    /**
     * 桌面快捷方式
     */
    public static void creatShortCut(Activity activity) {
    }

    /**
     * 桌面快捷方式
     */
    public static void creatShortCut(Activity activity, String name) {
        if (TextUtils.isEmpty(name)) {
        }
    }

    /**
     * 桌面快捷方式
     */
    public static void creatShortCut(Activity activity, String name, int icon) {
        creatShortCut(activity, name, icon, false);
    }

    /**
     * 桌面快捷方式
     */
    public static void creatShortCut(Activity activity, String name, int icon,
            boolean dupicate) {
        // Builds a launcher intent for the calling activity's own class and wraps it in the
        // install-shortcut broadcast with a title, an icon resource and the duplicate flag. Any
        // failure is printed and ignored, and the broadcast reports no result back.
        try {
            // requir permision:com.android.launcher.permission.INSTALL_SHORTCUT
            Intent target = new Intent();
            target.setClass(activity.getApplicationContext(),
                    activity.getClass());
            target.setAction(Intent.ACTION_MAIN);
            target.addCategory(Intent.CATEGORY_LAUNCHER);
            Intent shortcut = new Intent(
                    "com.android.launcher.action.INSTALL_SHORTCUT");
            shortcut.putExtra("duplicate", dupicate); // 是否允许重复创建
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name); // 快捷方式的标题
            Parcelable icon_resource = Intent.ShortcutIconResource.fromContext(
                    activity.getApplicationContext(), icon);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    icon_resource); // 快捷方式的图标
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target); // 快捷方式的动作
            activity.sendBroadcast(shortcut);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* =====================================================================================
     * 
     * 
     * 读取APP版本信息
     * 
     * 
     * =====================================================================================
     */
    /**
     * 获取用于统计的AppVersion
     */
    public static String getVersionName(Context context) {
        // Uses the app's own package; see the two-argument form.
        return getVersionName(context, context.getPackageName());
    }

    /**
     * 获取用于统计的AppVersion
     */
    public static String getVersionName(Context context, String pkgName) {
        // Returns the versionName of the named package, or "" when the lookup fails.
        String name = "";
        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(
                    pkgName, 0);
            name = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }


    /**
     * 获取用于统计的AppVersion
     */
    public static String getVersionCode(Context context) {
        return getVersionCode(context, context.getPackageName());
    }

    /**
     * 获取用于统计的AppVersion
     */
    public static String getVersionCode(Context context, String pkgName) {
        // Decimal text of getVersionCodeN, so a missing package gives "0".
        return getVersionCodeN(context, pkgName) + "";
    }

    /**
     * 获取用于统计的AppVersion
     */
    public static int getVersionCodeN(Context context, String pkgName) {
        // Yields 0 when the package lookup fails.
        int code = 0;
        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(
                    pkgName, 0);
            code = packInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * 获取raw下的文件内容
     */
    public static String getRawString(Context context, int rawID) {
        // Reads the whole raw resource into a string through the bundled IOUtils; an invalid ID or
        // a read error gives "".
        String s = "";
        try {
            InputStream inputStream = context.getResources().openRawResource(
                    rawID);
            s = IOUtils.toString(inputStream);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 系统的分享功能 ShareSystem url图片的话, 加上分享的内容
     */
    public static void shareBySystemEx(Context context, String defaut, String pic) {
        // With a non-empty pic, the share carries it as an image stream (pic is parsed as a URI)
        // along with the text; otherwise it shares plain text only. The intent starts directly
        // without a chooser, and if no activity handles it, the platform's exception reaches the
        // caller.
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(pic)) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(pic));
        } else {
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        intent.putExtra(Intent.EXTRA_TEXT, defaut);
        context.startActivity(intent);
    }

    /**
     * 使用的毫秒数
     */
    public static long getUsedTimeInMills() {
        // The first call finds no stored time, so it records the current moment under SPK_INSTALL
        // and returns about 0. Later calls measure from that stored moment.
        long installTime = SPUtils.getSPValue(SPUtils.SPK_INSTALL, 0L);
        if (installTime <= 0) {
            installTime = System.currentTimeMillis() - 0;
            SPUtils.setSPValue(SPUtils.SPK_INSTALL, installTime);
        }
        return System.currentTimeMillis() - installTime;
    }

    /**
     * 使用的天数
     */
    public static int getUserLiveDays() {
        long milis = getUsedTimeInMills();
        // Counts whole units of TimeUtil.TIME_DAY and clamps the result into 0..999, so a clock
        // set backwards gives 0 rather than a negative count.
        int r = (int) (milis / TimeUtil.TIME_DAY);
        if (r < 0) {
            r = 0;
        } else if (r > 999) {
            r = 999;
        }
        return r;
    }

    /* =====================================================================================
     * 
     * 
     * DevNew
     * 
     * 
     * =====================================================================================
     */
    public static void showDevNew(Context context) {
        // The dialog text comes from R.raw.devnew read through mContext, while the dialog itself
        // is shown on the passed context.
        String sTitle = "新版特性";
        String sMsg = GUtils.getRawString(GUtils.mContext, R.raw.devnew);
        CommonDialog.newSimpleDialog(context, sTitle, sMsg, true, "知道了", true);
    }

    /**
     *隐藏软键盘
     */
    public static void hideKeybord(Context context, View view) {
        // Does nothing when either argument is null; the view only supplies the window token.
        try {
            if (context != null && view != null) {
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /* =====================================================================================
     * 
     * 
     * App Flag
     * 
     * 
     * =====================================================================================
     */
    public static String getAppFlagCP688() {
        // Package names of the app variants; getAppFlag compares the running package against each
        // one.
        return "com.syteza.cocos.android.cp";
    }

    public static String getAppFlagSSQ() {
        return "com.syteza.cocos.android.ssq";
    }

    public static String getAppFlagSSQPF() {
        return "com.syteza.cocos.android.ssqpf";
    }

    public static String getAppFlagSSQMaster() {
        return "com.syteza.cocos.android.master";
    }

    public static String getAppFlagDLT() {
        return "com.syteza.cocos.android.dlt";
    }

    public static String getAppFlagFucai3D() {
        return "com.syteza.cocos.android.threed";
    }

    public static String getAppFlagMoney() {
        return "com.syteza.cocos.android.money";
    }

    public static String getAppFlagCoin() {
        return "com.syteza.cocos.android.coin";
    }

    public static String getAppFlagRecom() {
        return "com.syteza.cocos.android.recom";
    }

    /**
     * Maps the running package name to one of the APPFLAG_ values by exact string comparison, and
     * any unmatched package also yields APPFLAG_CP688. The result is sent to the server by
     * tryReport and checkUpdate.
     */
    public static String getAppFlag(Context context) {
        String myflag = APPFLAG_CP688;

        String pkgName = context.getPackageName();
        String flagCP688 = getAppFlagCP688();
        String flagSSQ = getAppFlagSSQ();
        String flagSSQPF = getAppFlagSSQPF();
        String flagDLT = getAppFlagDLT();
        String flagFucai3D = getAppFlagFucai3D();
        String flagSSQMaster = getAppFlagSSQMaster();
        String flagMoney = getAppFlagMoney();
        String flagCoin = getAppFlagCoin();
        String flagRecom = getAppFlagRecom();

        if (pkgName.equals(flagCP688)) {
            myflag = APPFLAG_CP688;
        } else if (pkgName.equals(flagSSQ)) {
            myflag = APPFLAG_SSQ;
        } else if (pkgName.equals(flagSSQPF)) {
            myflag = APPFLAG_SSQPF;
        } else if (pkgName.equals(flagDLT)) {
            myflag = APPFLAG_DLT;
        } else if (pkgName.equals(flagFucai3D)) {
            myflag = APPFLAG_FUCAI3D;
        } else if (pkgName.equals(flagSSQMaster)) {
            myflag = APPFLAG_SSQMASTER;
        } else if (pkgName.equals(flagMoney)) {
            myflag = APPFLAG_MONEY;
        } else if (pkgName.equals(flagCoin)) {
            myflag = APPFLAG_COIN;
        } else if (pkgName.equals(flagRecom)) {
            myflag = APPFLAG_RECOM;
        }
        return myflag;
    }

    /**
     * Flag values returned by getAppFlag; they are public static fields without final.
     */
    public static String APPFLAG_CP688 = "appflag_cp688";
    public static String APPFLAG_SSQ = "appflag_ssq";
    public static String APPFLAG_SSQPF = "appflag_ssqpf";
    public static String APPFLAG_DLT = "appflag_dlt";
    public static String APPFLAG_FUCAI3D = "appflag_fucai3d";
    public static String APPFLAG_SSQMASTER = "appflag_ssqmaster";
    public static String APPFLAG_MONEY = "appflag_money";
    public static String APPFLAG_COIN = "appflag_coin";
    public static String APPFLAG_RECOM = "appflag_recom";

    /* =====================================================================================
     * 
     * 
     * App Info
     * 
     * 
     * =====================================================================================
     */
    /**
     * 一些APP的包名
     */
    public static final String APP_PKNMAE_QQ = "com.tencent.mobileqq";
    /**
     * Package names of other apps; the isInstalled helpers below check several of them.
     */
    public static final String APP_PKNMAE_QQGUOJI = "com.tencent.mobileqqi";
    public static final String APP_PKNMAE_QQQINGLIAO = "com.tencent.qqlite";
    public static final String APP_PKNMAE_QQQHD = "com.tencent.minihd.qq";
    public static final String APP_PKNMAE_QQZONE = "com.qzone";
    public static final String APP_PKNMAE_WEIXIN = "com.tencent.mm";
    public static final String APP_PKNMAE_WEIBO = "com.sina.weibo";
    public static final String APP_PKNMAE_WEIBOHD = "com.sina.weibotab";
    public static final String APP_PKNMAE_TAOBAO = "com.taobao.taobao";

    public static final String APP_PKNMAE_ZHIFUBAO = "com.eg.android.AlipayGphone";

    /**
     * Short market flags mapped to market package names, filled by an instance initializer.
     * getPKNameMarket reads this map and turns any missing flag into "".
     */
    public static HashMap<String, String> MARKETPKNAMES = new HashMap<String, String>() {
        {
            put("c_tencent", "com.tencent.android.qqdownloader");
            put("c_360", "com.qihoo.appstore");
            put("c_baidu", "com.baidu.appsearch");
            put("c_wandoujia", "com.wandoujia.phoenix2");
            put("c_oppo", "com.oppo.market");
            put("c_xiaomi", "com.xiaomi.market");
            put("c_appchina", "com.yingyonghui.market");
            put("c_android", "com.hiapk.marketpho");
            put("c_anzhi", "cn.goapk.market");
            put("c_91", "com.dragon.android.pandaspace");
        }
    };

    /**
     * Each of these resolves a market flag through getPKNameMarket and checks whether that package
     * is installed.
     */
    public static boolean isInstalledMarketBaidu(Context context) {
        return isInstalledApp(context, getPKNameMarket("c_baidu"));
    }

    public static boolean isInstalledMarket360(Context context) {
        return isInstalledApp(context, getPKNameMarket("c_360"));
    }

    public static boolean isInstalledMarketTencent(Context context) {
        return isInstalledApp(context, getPKNameMarket("c_tencent"));
    }

    public static boolean isInstalledMarketXiaomi(Context context) {
        return isInstalledApp(context, getPKNameMarket("c_xiaomi"));
    }

    /**
     * Returns "" for an empty flag or for a flag with no entry, because HashMap.get yields null
     * there and the isEmpty check replaces it.
     */
    public static String getPKNameMarket(String flag) {
        String pkName = "";
        if (!TextUtils.isEmpty(flag)) {
            try {
                pkName = MARKETPKNAMES.get(flag);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(pkName)) {
                pkName = "";
            }
        }
        return pkName;
    }

    /**
     * Serializes the package name, version code and version name to a JSON string, adding install
     * and update times on GINGERBREAD and later. Returns "" for a null context, an empty name, a
     * missing package or a JSON error.
     */
    public static String getAppInfos(Context context, String pkName) {
        String infos = "";
        if (context != null && !TextUtils.isEmpty(pkName)) {
            try {
                PackageManager pManager = context.getPackageManager();
                PackageInfo pi = pManager.getPackageInfo(pkName,
                        PackageManager.GET_ACTIVITIES);
                JSONObject jPi = new JSONObject();
                jPi.put("packageName", pi.packageName);
                jPi.put("versionCode", pi.versionCode);
                jPi.put("versionName", pi.versionName);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    jPi.put("firstInstallTime", pi.firstInstallTime);
                    jPi.put("lastUpdateTime", pi.lastUpdateTime);
                }
                infos = jPi.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return infos;
    }

    /**
     * Same lookup as getAppInfos, but returns the PackageInfo itself, or null on any failure.
     */
    public static PackageInfo getPackageInfo(Context context, String pkName) {
        PackageInfo pi = null;
        if (context != null && !TextUtils.isEmpty(pkName)) {
            try {
                PackageManager pManager = context.getPackageManager();
                pi = pManager.getPackageInfo(pkName,
                        PackageManager.GET_ACTIVITIES);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pi;
    }

    /**
     * getPackageInfo throws when the package is absent; that exception is swallowed without a
     * trace, so absence reads as false. A null context or an empty name also gives false.
     */
    public static boolean isInstalledApp(Context context, String pkName) {
        boolean bHave = false;
        if (context != null && !TextUtils.isEmpty(pkName)) {
            try {
                PackageManager pManager = context.getPackageManager();
                PackageInfo pi = pManager.getPackageInfo(pkName,
                        PackageManager.GET_ACTIVITIES);
                if (pi != null) {
                    bHave = true; // 可以取到包信息, 说明安装了
                }
            } catch (Exception e) {
            }
        }
        return bHave;
    }

    public static boolean gotoMarkets(Context context,
            ArrayList<String> mAppMarkets) {
        // Opens the market page of the calling app's own package.
        return gotoMarkets(context, mAppMarkets, context.getPackageName());
    }

    public static boolean gotoMarkets(Context context,
            ArrayList<String> mAppMarkets, String pkName) {
        // Walks the list in order and stops at the first installed market whose gotoMarket call
        // succeeds. A null or empty list, or no installed market, returns false without opening
        // anything.
        boolean isOK = false;
        if (mAppMarkets != null && mAppMarkets.size() > 0) {
            for (int i = 0; i < mAppMarkets.size(); i++) {
                String marketPKName = mAppMarkets.get(i);
                if (!TextUtils.isEmpty(marketPKName)) {
                    boolean is_installed = isInstalledApp(context, marketPKName);
                    if (is_installed) {
                        isOK = gotoMarket(context, pkName, marketPKName);
                        if (isOK) {
                            return isOK;
                        }
                    }
                }
            }
        }
        return isOK;
    }

    /**
     * Opens the app's own market page with no preferred market.
     */
    public static boolean gotoMarket(Context context) {
        return gotoMarket(context, context.getPackageName(), null);
    }

    public static boolean gotoMarket(Context context, String pkName) {
        return gotoMarket(context, pkName, null);
    }

    /**
     * 尝试直接打开
     */
    public static boolean gotoMarketEx(Context context) {
        // Flags are tried in list order; "c_jinli" and "c_meizu" have no entry in MARKETPKNAMES,
        // so they resolve to "" and are never found installed.
        ArrayList<String> marketFlags = new ArrayList<String>() {
            {
                add("c_360");
                add("c_tencent");
                add("c_oppo");
                add("c_wandoujia");
                add("c_appchina");
                add("c_baidu");
                add("c_xiaomi");
                add("c_jinli");
                add("c_meizu");
            }
        };
        int s = marketFlags.size();
        for (int i = 0; i < s; i++) {
            String marketFlag = marketFlags.get(i);
            boolean is_installed = isInstalledApp(context, getPKNameMarket(marketFlag));
            if (is_installed) {
                boolean isOK = gotoMarket(context, context.getPackageName(),
                        getPKNameMarket(marketFlag));
                if (isOK) {
                    return true;
                }
            }
        }
        // If no listed market opened, the plain market intent is sent so that any installed
        // handler can take it.
        return gotoMarket(context, context.getPackageName(), null);
    }

    public static boolean gotoMarket(Context context, String pkName,
            String marketPKName) {
        boolean bOK = false;
        if (context != null && pkName != null) {
            try {
                if (TextUtils.isEmpty(pkName)) {
                    pkName = context.getPackageName();
                }
                Intent intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + pkName));
                if (!TextUtils.isEmpty(marketPKName)) {
                    boolean is_installed = isInstalledApp(context, marketPKName);
                    if (is_installed) {
                        intent.setPackage(marketPKName);
                    }
                }
                context.startActivity(intent);
                // The transition override needs an Activity; for other contexts the cast throws
                // and is caught, and the launch that already happened stands.
                try {
                    ((Activity) context).overridePendingTransition(
                            R.anim.fadein, R.anim.fadeout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // True means startActivity returned without throwing, not that a market app
                // displayed the page.
                bOK = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bOK;
    }

    /**
     * 复制内容到剪切板
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public static boolean copyContent(Context context, String content) {
        // Uses the ClipData clipboard on HONEYCOMB and later, and the older text clipboard below
        // it. Returns false for null input or on any exception.
        boolean bOK = false;
        if (context != null && content != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copied", content);
                    clipboard.setPrimaryClip(clip);
                } else {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(content);
                }
                bOK = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bOK;
    }

    /**
     * Copies the text to the clipboard through mContext first, whether or not the app is
     * installed. Returns false only when an exception is thrown; the not-installed path shows a
     * toast and still returns true.
     */
    public static boolean joinWeixinGongzhonghao(String pkName,
            String gongzhonghao) {
        boolean bOK = true;
        try {
            copyContent(mContext, gongzhonghao);
            if (GUtils.isInstalledWeixin(mContext)) {
                String title = "公众号" + gongzhonghao;
                String tip = "( 已复制，可粘贴到搜索框快速查找 )";
                CommonToast.showToastForWeixin(mContext, title, tip, true);
                CommonToast.showToastForWeixin(mContext, title, tip, true);
                // The intent carries only a target package and the NEW_TASK flag, which
                // startActivity needs because mContext may not be an Activity.
                Intent intent = new Intent();
                intent.setPackage(pkName);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else {
                CommonToast.show(mContext, "好像没有安装微信 (⊙o⊙)");
            }
        } catch (Exception e) {
            CommonToast.show(mContext, "出错了, 请稍后重试");
            e.printStackTrace();
            bOK = false;
        }
        return bOK;
    }

    /**
     * 手机或者pad
     */
    public static boolean isTablet(Context context) {
        // Masks the size bits of screenLayout; both LARGE and XLARGE compare at or above LARGE, so
        // both count as a tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 圆形图片
     */
    public static Bitmap getBitmapCircle(Bitmap bitmap) {
        return getBitmapCircleEx(bitmap, true);
    }

    /**
     * 圆形(取中间正方形)或圆角图片
     */
    public static Bitmap getBitmapCircleEx(Bitmap bitmap, boolean circle) {
        // A rounded shape is drawn first as a mask, and the source is then drawn with SRC_IN,
        // which keeps source pixels only inside the mask. The output is the same size as the
        // input, with transparent outside areas. In circle mode the mask is the centered square of
        // the shorter side: a 200x100 bitmap gives rect (50,0,150,100).
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        int whMin = width < height ? width : height;
        int whMax = width > height ? width : height;
        Rect rect = new Rect(0, 0, width, height);
        if (circle) {
            rect = new Rect((width - whMin) / 2, (height - whMin) / 2,
                    (width + whMin) / 2, (height + whMin) / 2);
        }
        RectF rectF = new RectF(rect);
        // The radius uses integer division before becoming a float: in circle mode it is half the
        // shorter side (50 for 200x100), otherwise half the longer side over the full rect (100
        // for 200x100).
        float roundPx = circle ? whMin / 2 : whMax / 2;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 圆角图片, 可指定大小和边框
     */
    public static Bitmap getBitmapRoundEx(Bitmap bitmap, int w, int h,
            int roundRadius, int borderWidth, int borderColor) {
        // If either w or h is positive, both replace the source dimensions as given.
        if (bitmap == null) {
            return null;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        if (w > 0 || h > 0) {
            bw = w;
            bh = h;
        }
        Bitmap output = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        RectF desRect = new RectF(0, 0, bw, bh);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff999999);
        canvas.drawRoundRect(desRect, roundRadius, roundRadius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The whole source is scaled into the output rect through the rounded mask, so the drawn
        // aspect ratio follows the output size.
        canvas.drawBitmap(bitmap,
                new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), desRect,
                paint);
        // The border is drawn only when both the radius and the width are positive.
        if (roundRadius > 0 && borderWidth > 0) {
            // 画边框
            paint.setColor(borderColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            // The stroke is centered on its path, so the rectangle is inset by half the stroke and
            // then widened by one pixel on each side: borderWidth 4 on a 100x80 output gives
            // (1,1,99,79).
            float borderWidthf = borderWidth / 2.0f;
            RectF borderRect = new RectF(borderWidthf - 1, borderWidthf - 1,
                    bw - borderWidthf + 1, bh - borderWidthf + 1);
            canvas.drawRoundRect(borderRect, roundRadius, roundRadius, paint);
        }
        return output;
    }

    /**
     * Eleven digits: a leading 1, then one of 3, 4, 5, 7 or 8, then nine more digits.
     * "13812345678" matches; "12812345678" does not.
     */
    private static final String mPhoneInput = "^[1][34578][0-9]{9}$";

    /**
     * The pattern is compiled on every call and must match the whole string.
     */
    public static boolean isPhoneOK(String str) {
        Pattern p = Pattern.compile(mPhoneInput);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * encode
     */
    public static String encode(String str) {
        // Null becomes ""; other text is form-URL-encoded as UTF-8, so a space becomes '+'.
        String outStr = "";
        try {
            if (str == null) {
                outStr = "";
            } else {
                outStr = URLEncoder.encode(str, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return outStr;
    }

    /**
     * 上报用户信息
     */
    public static void tryReport(final Context context) {
        // Sends a one-way POST; both listeners ignore the outcome.
        String url = NetUtils.URL("/userreport?love=688");
        StringRequest stringrequest = new StringRequest(Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                    }
                }) {
            // Volley calls getParams when it builds the request body, so these values are read
            // then, not when tryReport returns.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("userid", ComUser.getUserID());
                // The address comes from getDeviceIP's Wi-Fi lookup, with the interface scan as
                // fallback.
                map.put("userip", getDeviceIP(context, false));
                map.put("appflag", getAppFlag(context));
                map.put("appcode", getVersionCode(context));
                map.put("channel", UMengUtil.UMENGCHANNEL);
                map.put("des", "");
                return map;
            }
        };
        NetUtils.RQ(stringrequest);
    }

    /* =====================================================================================
     * 
     * 
     * 检测APP
     * 
     * 
     * =====================================================================================
     */
    public static boolean isInstalledZhifubao(Context context) {
        // Each check is true when the listed package is installed.
        return isInstalledApp(context, APP_PKNMAE_ZHIFUBAO);
    }

    public static boolean isInstalledWeixin(Context context) {
        return isInstalledApp(context, APP_PKNMAE_WEIXIN);
    }

    public static boolean isInstalledWeibo(Context context) {
        // True if either package name is installed.
        return isInstalledApp(context, APP_PKNMAE_WEIBO)
                || isInstalledApp(context, APP_PKNMAE_WEIBOHD);
    }

    public static boolean isInstalledQQ(Context context) {
        // True if any of the five package names is installed; the || chain stops at the first hit.
        return isInstalledApp(context, APP_PKNMAE_QQ)
                || isInstalledApp(context, APP_PKNMAE_QQGUOJI)
                || isInstalledApp(context, APP_PKNMAE_QQQINGLIAO)
                || isInstalledApp(context, APP_PKNMAE_QQQHD)
                || isInstalledApp(context, APP_PKNMAE_QQZONE);
    }

    /**
     * Builds a fixed, ordered parameter list and joins it as name=value& in list order. It then
     * appends the key pair and signs the whole string with uppercase MD5 hex. The returned body is
     * the same parameters URL-encoded, plus "&sign=" and that signature, so the list order is also
     * the signed order.
     */
    public static String genPKForWX() {
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("bank_type", "WX"));
        params.add(new BasicNameValuePair("body", "999"));
        params.add(new BasicNameValuePair("fee_type", "1"));
        params.add(new BasicNameValuePair("input_charset", "UTF-8"));
        params.add(new BasicNameValuePair("notify_url",
                "http://pay.example/payweixincallback"));
        params.add(new BasicNameValuePair("out_trade_no", "1006"));
        params.add(new BasicNameValuePair("partner", "YOUR_PARTNER_ID"));
        params.add(new BasicNameValuePair("spbill_create_ip", "192.168.1.107"));
        params.add(new BasicNameValuePair("total_fee", "800"));

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=YOUR_WX_PAY_KEY");

        String packageSign = DigestUtils.md5(sb.toString()).toUpperCase();
        String body = URLEncodedUtils.format(params, "utf-8") + "&sign="
                + packageSign;

        Log.v("-----------", "---------pk=" + body);
        return body;
    }

    /**
     * 检测升级
     */
    public static void checkUpdate(final Context context, final boolean showTip, final boolean gotoMarket) {
        // The request goes out as a GET with appflag, version code, channel and platform in the
        // query, and results are reported by toasts on the given context.
        if (showTip) {
            CommonToast.showLong(context, "正在检查版本更新");
        }
        String url = NetUtils.URL("/checkupdate" + "?love=688"
                + "&appflag=" + getAppFlag(context)
                + "&appcode=" + getVersionCode(context)
                + "&channel=" + UMengUtil.UMENGCHANNEL
                + "&platform=" + PLATFORM);
        StringRequest stringrequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject data = new JSONObject(response);
                            // A missing status is treated as 100, so a reply without one counts as
                            // failure; only status 0 reaches the data branch.
                            int codeRet = data.optInt("status", 100);
                            if (codeRet != 0) {
                                if (showTip) {
                                    CommonToast.show(context, "未更新成功,请稍后再试!");
                                }
                            } else {
                                JSONObject jo = data.optJSONObject("data");
                                // Only "new" equal to "1" means an update. The market package from
                                // the reply is used when it is installed; otherwise gotoMarketEx
                                // tries its own list. A missing data object throws inside the try
                                // and ends in the failure toast.
                                String s_new = jo.optString("new", "0");
                                if (s_new.equals("1")) {
                                    CommonToast.show(context, "新版本发布啦!");
                                    if (gotoMarket) {
                                        String pkName = jo.optString("market", "");
                                        if (!TextUtils.isEmpty(pkName) && isInstalledApp(context, pkName)) {
                                            gotoMarket(context, "", pkName);
                                        } else {// 尝试直接打开
                                            gotoMarketEx(context);
                                        }
                                    }
                                } else {
                                    if (showTip) {
                                        CommonToast.show(context, "已经是最新版本啦!");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Parse errors show this toast even when showTip is false, unlike the
                            // other failure paths.
                            CommonToast.show(context, "未更新成功,请稍后再试!");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        if (showTip) {
                            CommonToast.show(context, "未更新成功,请稍后再试!");
                        }
                    }
                });
        NetUtils.RQ(stringrequest);
    }

    /**
     * 取本地图片
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap) {
        // The default target width is 360; a bitmap already 360 wide or narrower is returned as
        // is.
        return resizeBitmap(bitmap, 360, true);
    }

    public static Bitmap getResizedBitmap(Bitmap bitmap, int forceScaleWidth) {
        return resizeBitmap(bitmap, forceScaleWidth, true);
    }

    /**
     * 缩放图片, 缩小
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int forceScaleWidth,
            boolean userImgSrc) {
        if (bitmap == null) {
            return null;
        }
        // Returns the input unchanged for a non-positive width, or when userImgSrc is set and the
        // bitmap is not wider than the target. With userImgSrc false, a narrower bitmap is scaled
        // up.
        if (forceScaleWidth <= 0
                || (forceScaleWidth >= bitmap.getWidth() && userImgSrc)) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float temp = (float) height / width;// 高比宽
        // The height keeps the aspect ratio: scaling 720x1280 to 360 gives a ratio of 1.777..., a
        // new height of 640 and both scale factors 0.5.
        int newHeight = (int) (forceScaleWidth * temp); // 新的高
        float scaleWidth = (float) forceScaleWidth / width;
        float scaleHeight = (float) newHeight / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, true);
        // The source is recycled after scaling, so callers must use only the returned bitmap. The
        // early returns hand back the source itself, not recycled.
        bitmap.recycle();
        return resizedBitmap;
    }

    /**
     * 在SD卡根目录新建文件
     */
    public static File newStorageFile(String name) {
        return newStorageFile("", name);
    }

    /**
     * Builds a File at the storage root with prefix placed before name, without creating the file.
     * Returns null for an empty name or when the root cannot be confirmed.
     */
    public static File newStorageFile(String prefix, String name) {
        File file = null;
        if (TextUtils.isEmpty(name)) {
        } else {
            try {
                File dir = new File(Environment
                        .getExternalStorageDirectory().getAbsolutePath()
                        + "/");
                if (dir.exists() || dir.mkdirs()) {
                    file = new File(dir, (prefix + name));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * 打开一个APP
     */
    public static void startApp(Context context, String packageName) {
        // getLaunchIntentForPackage returns null when the package has no launcher entry; the
        // resulting exception is caught and nothing opens.
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager
                    .getLaunchIntentForPackage(packageName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成一个数组
     */
    public static ArrayList<String> genArray(String... items) {
        // Copies the arguments into a new list in the given order.
        ArrayList<String> array = new ArrayList<String>();
        for (String s : items) {
            array.add(s);
        }
        return array;
    }

    /**
     * Returns s when it is non-empty, else v when that is non-empty, else "", so null never comes
     * back.
     */
    public static String checkEmpty(String s, String v) {
        String r = "";
        if (TextUtils.isEmpty(s)) {
            if (TextUtils.isEmpty(v)) {
            } else {
                r = v;
            }
        } else {
            r = s;
        }
        return r;
    }

    /**
     * Returns null if encoding fails.
     */
    public static Bitmap genCode2D(String str) {
        Bitmap bitmap = null;
        try {
            // 生成二维矩阵,编码时要指定大小,不然压缩度比较高,生产的图片基本上无法扫码
            BitMatrix matrix = new MultiFormatWriter()
                    .encode(str, BarcodeFormat.QR_CODE, 900, 900);
            // The matrix is requested at 900 by 900, and its reported size sets the pixel buffer.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            // 二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Unset pixels keep the array's 0 value, which in ARGB_8888 is fully
                    // transparent, so only set modules are painted opaque black.
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 尝试安装按名字
     */
    public static void tryInstallApk(String nameMD5) {
        // Takes an already hashed file name, while tryInstallApp(String) takes the URL and hashes
        // it.
        try {
            tryInstallApp(Uri.fromFile(new File(getFileDir(), nameMD5)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 尝试安装
     */
    public static void tryInstallApp(String strURL) {
        try {
            tryInstallApp(Uri.fromFile(new File(getFileDir(), getFileNameMD5(strURL))));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the package-installer view for the URI through mContext, with NEW_TASK set because
     * mContext need not be an Activity. Failures such as a missing handler are printed and
     * ignored.
     */
    public static void tryInstallApp(Uri uri) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveCache(String key, String content) {
        // Encodes with the platform default charset, matching readCache, which decodes the same
        // way.
        saveCacheBytes(key, content.getBytes());
    }

    /**
     * Writes to a file in DIR named by the MD5 hex of key, replacing any earlier content for that
     * key. Errors are printed and the write is dropped.
     */
    public static void saveCacheBytes(String key, byte[] content) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), DIR);
            if (dir.exists() || dir.mkdirs()) {
                File file = new File(dir, EncryptMD5(key));
                if (!file.exists()) {
                    file.createNewFile();
                }

                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(content);
                } finally {
                    out.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing entry gives "", since readCacheBytes then returns an empty array.
     */
    public static String readCache(String key) {
        return new String(readCacheBytes(key));
    }

    /**
     * Looks up the same MD5-named file as saveCacheBytes and closes the stream in finally. Any
     * failure leaves the empty array.
     */
    public static byte[] readCacheBytes(String key) {
        byte[] content = new byte[0];
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), DIR);
            if (dir.exists() || dir.mkdirs()) {
                File file = new File(dir, EncryptMD5(key));
                if (file.isFile() && file.exists()) {
                    FileInputStream in = null;
                    try {
                        in = new FileInputStream(file);
                        content = IOUtils.toByteArray(in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        IOUtils.closeQuietly(in);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Returns an empty list, never null, for a null object, an empty key, or a missing or empty
     * array. Each element is read with optString and a default of "".
     */
    public static ArrayList<String> parseArray(JSONObject jo, String key) {
        ArrayList<String> array = new ArrayList<String>();
        if (jo == null || TextUtils.isEmpty(key)) {
        } else {
            JSONArray ja = jo.optJSONArray(key);
            if (ja == null || ja.length() <= 0) {
            } else {
                for (int i = 0; i < ja.length(); i++) {
                    String js = ja.optString(i, "");
                    array.add(js);
                }
            }
        }
        return array;
    }

    /**
     * Picks a unit and precision by the magnitude of the DP2 result. Above 999 it is divided by
     * 1024 and shown in G; above 99 it is truncated to a whole number; above 9 it goes through
     * FP1; above 0 through FP2; otherwise it is "0M". A DP2 value of 150.7 shows as "150M".
     */
    public static String getAppSizeDesM(double b) {
        String size = "";
        double M = ValueUtils.DP2(b);
        if (M > 999) {
            size = ValueUtils.FP2(M / 1024) + "G";
        } else if (M > 99) {
            size = (int) M + "M";
        } else if (M > 9) {
            size = ValueUtils.FP1(M) + "M";
        } else if (M > 0) {
            size = ValueUtils.FP2(M) + "M";
        } else {
            size = "0M";
        }
        return size;
    }

    /**
     * Converts bytes to units of 1024*1024 and pads with leading spaces so shorter values line up:
     * no space above 99, one above 9, two above 0.
     */
    public static String getDownSize(double b) {
        String sSzie = "";
        double m = ValueUtils.DP2(b / (1024 * 1024));
        if (m > 99) {
            sSzie = "" + (int) m;
        } else if (m > 9) {
            sSzie = " " + ValueUtils.FP2(m);
        } else if (m > 0) {
            sSzie = "  " + ValueUtils.FP2(m);
        } else {
            sSzie = "0";
        }

        // The tail ensures two decimals and a trailing M: "150" becomes "150.00M", " 12.5" becomes
        // " 12.50M", and zero or negative input becomes "0.00M".
        if (!sSzie.contains(".")) {
            sSzie += ".00";
        }
        if (sSzie.length() - 1 - sSzie.indexOf(".") < 2) {
            sSzie += "0";
        }
        sSzie += "M";
        return sSzie;
    }

    /**
     * True only when the size is known and positive, the recorded download size has reached it,
     * and the MD5-named file on disk is at least that recorded size.
     */
    public static boolean isApkFileOK(App a) {
        boolean bOK = false;
        try {
            if (a != null && !TextUtils.isEmpty(a.mAppApkUrl)
                    && a.mAppSize > 0 && a.mAppDownSize >= a.mAppSize) {
                File appFile = new File(GUtils.getFileDir(),
                        GUtils.getFileNameMD5(a.mAppApkUrl));
                if (appFile.exists() && appFile.isFile()) {
                    int fsize = GUtils.getFileSize(appFile);
                    if (fsize >= a.mAppDownSize) {
                        bOK = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bOK;
    }

    /**
     * 删除所有安装包
     */
    public static long clearAPKFiles() {
        long size = 0;
        try {
            // Queries rows whose down column is 4 or 5 and deletes each one's file through
            // deleteAppFile, which also calls updateDownStateNone for it.
            ArrayList<App> apps = DBApp.DB().queryData("name", 1, "", " down='4' OR  down='5' ");
            for (int i = 0; i < apps.size(); i++) {
                App appI = apps.get(i);
                size += appI.mAppDownSize;
                deleteAppFile(appI.mAppApkMD5);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The summed recorded download sizes are divided by 1048576 and truncated: 5,767,168 gives
        // 5. An exception midway returns the sum counted so far.
        return (size / (1048576)); // 返回MB
    }

   
    /**
     * 回到Home
     */
    public static void pressKeyHome(Context context) {
        try {
            // Sends the home-category main intent, which brings up the home screen; NEW_TASK lets
            // a non-Activity context start it.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the label, package name and icon from an APK file that need not be installed, using
     * hidden platform classes through reflection. Returns a blank App for a null context, an empty
     * name, a missing file or any reflective failure. The fields are filled only when every step
     * succeeds.
     */
    public static App detectAppFromFile(Context context, String nameMD5) {
        App app = new App();
        if (context == null || TextUtils.isEmpty(nameMD5)) {
            return app;
        }
        try {
            if (nameMD5.startsWith("http://") || nameMD5.startsWith("https://")) {
                nameMD5 = GUtils.EncryptMD5(nameMD5);
            }
            File file = new File(GUtils.getFileDir(), nameMD5);
            if (file.exists() && file.isFile()) {
                String apkPath = file.getPath();
                String PATH_PackageParser = "android.content.pm.PackageParser";
                String PATH_AssetManager = "android.content.res.AssetManager";

                // Constructs the parser with the path and calls parsePackage(File, String,
                // DisplayMetrics, int) with default metrics and flags 0. The result's
                // applicationInfo field carries the label and icon resource IDs.
                Class<?> pkgParserCls = Class.forName(PATH_PackageParser);
                Class<?>[] typeArgs = new Class[1];
                typeArgs[0] = String.class;
                Constructor<?> pkgParserCt = pkgParserCls.getConstructor(typeArgs);
                Object[] valueArgs = new Object[1];
                valueArgs[0] = apkPath;
                Object pkgParser = pkgParserCt.newInstance(valueArgs);
                DisplayMetrics metrics = new DisplayMetrics();
                metrics.setToDefaults();
                typeArgs = new Class[4];
                typeArgs[0] = File.class;
                typeArgs[1] = String.class;
                typeArgs[2] = DisplayMetrics.class;
                typeArgs[3] = Integer.TYPE;
                java.lang.reflect.Method pkgParser_parsePackageMtd = pkgParserCls
                        .getDeclaredMethod("parsePackage", typeArgs);
                valueArgs = new Object[4];
                valueArgs[0] = new File(apkPath);
                valueArgs[1] = apkPath;
                valueArgs[2] = metrics;
                valueArgs[3] = 0;
                Object pkgParserPkg = pkgParser_parsePackageMtd.invoke(pkgParser,
                        valueArgs);
                if (pkgParserPkg == null) {
                } else {
                    Field appInfoFld = pkgParserPkg.getClass().getDeclaredField(
                            "applicationInfo");
                    if (appInfoFld.get(pkgParserPkg) == null) {
                    } else {
                        ApplicationInfo info = (ApplicationInfo) appInfoFld
                                .get(pkgParserPkg);
                        // A fresh AssetManager pointed at the APK, wrapped in a Resources built
                        // with this app's metrics and configuration, resolves the label and icon
                        // IDs against the APK's own resources instead of this app's.
                        Class<?> assetMagCls = Class.forName(PATH_AssetManager);
                        Object assetMag = assetMagCls.newInstance();
                        typeArgs = new Class[1];
                        typeArgs[0] = String.class;
                        java.lang.reflect.Method assetMag_addAssetPathMtd = assetMagCls
                                .getDeclaredMethod("addAssetPath", typeArgs);
                        valueArgs = new Object[1];
                        valueArgs[0] = apkPath;
                        assetMag_addAssetPathMtd.invoke(assetMag, valueArgs);
                        Resources res = context.getResources();
                        typeArgs = new Class[3];
                        typeArgs[0] = assetMag.getClass();
                        typeArgs[1] = res.getDisplayMetrics().getClass();
                        typeArgs[2] = res.getConfiguration().getClass();
                        Constructor<Resources> resCt = Resources.class
                                .getConstructor(typeArgs);
                        valueArgs = new Object[3];
                        valueArgs[0] = assetMag;
                        valueArgs[1] = res.getDisplayMetrics();
                        valueArgs[2] = res.getConfiguration();
                        Resources res2 = resCt.newInstance(valueArgs);
                        if (info != null) {
                            app.mAppName = res2.getText(info.labelRes).toString();
                            app.mAppPKName = info.packageName;
                            app.mAppDrawable = res2.getDrawable(info.icon);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return app;
    }

}
