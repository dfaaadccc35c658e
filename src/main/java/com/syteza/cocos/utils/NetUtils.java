/*
 * Builds request URLs against a switchable base host, reports connectivity and download
 * throughput, and sends Volley string requests that fall back to a cache keyed by the request URL.
 * NU creates the shared instance and its RequestQueue on first use. On every call it also picks
 * the publish host from the app flag and makes it the active base. getRQ creates the queue from
 * GUtils.mContext if NU was never called. URLex appends the standard query parameters and passes
 * the result to URL, which prefixes the active base. The NetRequest overloads check connectivity
 * first, then either answer from the cache or queue a request through RQ.
 */
package com.syteza.cocos.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

public class NetUtils {
    public static String BASEURL_DEV = "http://www.app-dev.example";
    public static String BASEURL_PUBLISH = "http://www.app-main.example";
    /**
     * The active base read by getBaseURL and so by every URL builder; setBaseURLPublish and
     * setBaseURLDev overwrite it with one of the two hosts above.
     */
    public static String BASEURL = BASEURL_PUBLISH;
    public static String QINIUURL = "http://bucket.example/";
    /**
     * Shared by all requests; each constructor call replaces it with a new queue, and getRQ fills
     * it lazily when it is still null.
     */
    private static RequestQueue RQ = null;
    private static NetUtils instance = null;

    public NetUtils(Context context) {
        RQ = Volley.newRequestQueue(context);
    }

    /**
     * The instance is created only when none exists, so a later context is not used for the queue,
     * but the host selection below runs on every call.
     */
    public static NetUtils NU(Context context) {
        if (instance == null)
            instance = new NetUtils(context);
        // The three listed flags and any unlisted flag all select the alternate host; only
        // APPFLAG_RECOM selects the main host.
        if (GUtils.getAppFlag(GUtils.mContext).equals(GUtils.APPFLAG_SSQ) || GUtils.getAppFlag(GUtils.mContext).equals(GUtils.APPFLAG_MONEY) || GUtils.getAppFlag(GUtils.mContext).equals(GUtils.APPFLAG_SSQPF))
            BASEURL_PUBLISH = "http://www.app-alt.example";
        else if (GUtils.getAppFlag(GUtils.mContext).equals(GUtils.APPFLAG_RECOM)) {
            BASEURL_PUBLISH = "http://www.app-main.example";
        } else
            BASEURL_PUBLISH = "http://www.app-alt.example";
        // This runs on every call, so calling NU after setBaseURLDev switches BASEURL back to the
        // publish host.
        setBaseURLPublish();
        return instance;
    }

    /**
     * True only when there is an active network and it reports itself available; a null context or
     * no active network gives false.
     */
    public static boolean isConncetted(Context context) {
        boolean conncetted = false;
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null && connectivity.getActiveNetworkInfo() != null) {
                conncetted = connectivity.getActiveNetworkInfo().isAvailable();
            }
        }
        return conncetted;
    }

    /**
     * Looks up the Wi-Fi network directly rather than the active one, so it can return true while
     * mobile data is the active connection.
     */
    public static boolean isConncettedWifi(Context context) {
        boolean conn = false;
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mNetworkInfo != null) {
                conn = mNetworkInfo.isAvailable();
            }
        }
        return conn;
    }

    /**
     * Requires the active network to be both available and of mobile type; an available Wi-Fi
     * connection gives false.
     */
    public static boolean isConncettedMobile(Context context) {
        boolean conn = false;
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.isAvailable() && mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                conn = true;
            }
        }
        return conn;
    }

    public static String getBaseURL() {
        return BASEURL;
    }

    public static void setBaseURLPublish() {
        BASEURL = BASEURL_PUBLISH;
    }

    public static void setBaseURLDev() {
        BASEURL = BASEURL_DEV;
    }

    /**
     * Each parameter is appended only when its name is absent, and the separator comes from
     * ValueUtils.getUrlFlag evaluated on the URL built so far. rt gets a fresh ValueUtils.randN
     * value on each call. An empty or null input returns "" without a base prefix.
     */
    public static String URLex(String url) {
        if (TextUtils.isEmpty(url))
            return "";
        // The check is a plain substring match, so any occurrence of "love=" anywhere in the URL,
        // even inside another parameter, suppresses the append.
        if (!url.contains("love="))
            url += (ValueUtils.getUrlFlag(url) + "love=" + "688");
        if (!url.contains("platform="))
            url += (ValueUtils.getUrlFlag(url) + "platform=" + "android");
        if (!url.contains("appcode="))
            url += (ValueUtils.getUrlFlag(url) + "appcode=" + GUtils.getVersionCode(GUtils.mContext));
        if (!url.contains("appflag="))
            url += (ValueUtils.getUrlFlag(url) + "appflag=" + GUtils.getAppFlag(GUtils.mContext));
        if (!url.contains("channel="))
            url += (ValueUtils.getUrlFlag(url) + "channel=" + UMengUtil.UMENGCHANNEL);
        if (!url.contains("rt="))
            url += (ValueUtils.getUrlFlag(url) + "rt=" + ValueUtils.randN());
        // The decorated relative path is joined to the active base here, so the input is expected
        // to be a path rather than a full URL.
        return URL(url);
    }

    /**
     * A null or empty path returns the bare base. Otherwise the path is trimmed and joined with
     * exactly one slash, so "//api/x" becomes base + "/api/x".
     */
    public static String URL(String u) {
        String url = getBaseURL();
        if (!TextUtils.isEmpty(u)) {
            u = u.trim();
            // The length guard keeps a lone "/" from being emptied, so URL("/") yields base +
            // "//".
            while (u.startsWith("/") && u.length() > 1) {
                u = u.substring(1, u.length());
            }
            url += "/" + u;
        }
        return url;
    }

    public static String URL(String u, HashMap<String, String> map) {
        String url = getBaseURL();
        // The path is used only when the map is non-null and non-empty as well; with an empty map
        // even a non-empty path is dropped and only the base is returned.
        if (!TextUtils.isEmpty(u) && map != null && map.size() > 0) {
            u = u.trim();
            while (u.startsWith("/") && u.length() > 1) {
                u = u.substring(1, u.length());
            }
            // Trailing question marks are removed so getUrlFlag can choose the separator itself.
            // For example, "list?" becomes "list" before the separator is appended.
            while (u.endsWith("?") && u.length() > 1) {
                u = u.substring(0, u.length() - 1);
            }
            url += ("/" + u + ValueUtils.getUrlFlag(u));
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // Keys and values are inserted as is, with no encoding, in the HashMap's iteration
                // order.
                url += (entry.getKey() + "=" + entry.getValue() + "&");
            }
            // Removes the "&" left after the last pair. For example, a map {a=1} gives base +
            // "/list" + separator + "a=1".
            while (url.endsWith("&") && url.length() > 1) {
                url = url.substring(0, url.length() - 1);
            }
        }
        return url;
    }

    public static final int NET_SPEED0 = 0;
    public static final int NET_SPEED = 1;
    public static final int NET_SPEEDx = 1 * 2;
    public static final int NET_SPEEDxx = 10 * 1;
    public static final int NET_SPEEDxxx = 25 * 2;
    public static final int NET_SPEEDxxxx = 50 * 4;
    public static final int NET_SPEEDxxxxx = 100 * 6;
    public static final int NET_SPEEDxxxxxx = 200 * 5;
    public static final int NET_SPEEDxxxxxxx = 400 * 5;
    public static final int NET_SPEEDxxxxxxxx = 600 * 5;

    /**
     * Judges the link slow when fewer bytes arrived since lastGet than the window times speedRef,
     * with 2000 bytes of slack. For example, with nSecondMill 2000 and speedRef 10 the limit is
     * 20000. Receiving 17000 bytes gives 2000 + 17000 - 20000 = -1000, which is slow. With
     * speedRef NET_SPEED0 the result is never slow for a non-negative byte difference.
     */
    public static boolean isNetSlow(int lastGet, int nSecondMill, int speedRef) {
        // Windows shorter than one second are counted as one second. For example, 500 ms is
        // treated as 1000, which makes the threshold stricter than the real elapsed time.
        int secondMill = nSecondMill <= 1000 ? 1000 : nSecondMill;// 两次监测的时间差
        int disGet = getTotalReceivedBytes() - lastGet;
        int dis = 2000 + disGet - secondMill * speedRef;
        if (dis < 0)
            return true;
        return false;
    }

    // Sums the received bytes of the rmnet, eth and wlan interfaces
    public static int getTotalReceivedBytes() {
        // /proc/net/dev 文件
        int received = 0;
        try {
            // Reads the kernel's per-interface counters. Each interface line has the form "name:
            // rx_bytes rx_packets ...", so the first number after the colon is the received byte
            // count.
            FileReader fr = new FileReader("/proc/net/dev");
            BufferedReader in = new BufferedReader(fr, 500);
            String line = null;
            int tmp = 0;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                // Only cellular (rmnet), Ethernet (eth) and Wi-Fi (wlan) interfaces are counted,
                // so loopback traffic does not inflate the total.
                if (line.startsWith("rmnet") || line.startsWith("eth") || line.startsWith("wlan")) {
                    // Splitting on single spaces yields empty tokens between runs of spaces. These
                    // fail to parse and are skipped, and the break below stops at the first
                    // number, which is the received byte count.
                    String[] segs = line.split(":")[1].split(" ");
                    for(int i = 0;i < segs.length;i++){
                        boolean isNum = true;
                        try {
                            // past 2 GB the sum wraps, which keeps the difference of two reads right
                            tmp = (int) Long.parseLong(segs[i]);
                        } catch (Exception e) {
                            isNum = false;
                        }
                        if (isNum) {
                            received += tmp;
                            break;
                        }
                    }
                }
            }
            in.close();

        } catch (Exception e) {
            e.printStackTrace();
            // Any read or parse failure returns 0. isNetSlow then sees a negative difference for
            // any positive lastGet and reports slow.
            received = 0;
        }
        return received;
    }

    /**
     * Lets requests be queued even if NU was never called, provided GUtils.mContext has been set.
     */
    public static RequestQueue getRQ() {
        if (RQ == null)
            RQ = Volley.newRequestQueue(GUtils.mContext);
        return RQ;
    }

    /**
     * A null request is silently ignored.
     */
    public static void RQ(Request request) {
        if (request != null)
            getRQ().add(request);
    }

    /** 带POST参数请求字符串 */
    public static void NetRequest(final String url, final Map<String, String> params, final NetListener<String> listener,
                                  final NetErrorListener errorListener) {
        // Uses no preload and saves each successful response to the cache.
        NetRequest(url, params, false, true, listener, errorListener);
    }

    /**
     * 带POST参数请求字符串,启动加载缓存
     * 
     * @param url
     *            请求地址
     * @param params
     *            POST参数
     * @param preLoad
     *            是否需要预加载
     * @param saveCache
     *            是否保存缓存
     * @param listener
     *            监听器
     * @param errorListener
     *            错误处理器
     * 
     * */
    public static void NetRequest(final String url, final Map<String, String> params, final boolean preLoad,
                                  final boolean saveCache, final NetListener<String> listener, final NetErrorListener errorListener) {
        // When offline no request is made, and the listener receives whatever readCache returns
        // for this URL, even if it is empty.
        if (!isConncetted(GUtils.mContext)) {
            if (listener != null) {
                String cache = GUtils.readCache(url);
                listener.onResponse(cache);
            }

        } else {
            // With preLoad, a non-empty cached value is delivered before the network call, so the
            // listener may be called twice: once with the cache and once with the fresh response.
            if (preLoad) {
                String cache = GUtils.readCache(url);
                if (!TextUtils.isEmpty(cache) && listener != null)
                    listener.onResponse(cache);
            }

            RQ(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {// POST
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The cache is written before the listener runs, so a listener
                                // that throws still leaves the new response cached. The exception
                                // is printed and swallowed.
                                if (saveCache)
                                    GUtils.saveCache(url, response);
                                if (listener != null)
                                    listener.onResponse(response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            try {
                                if (listener != null) {
                                    // On failure the listener gets the cached value without an
                                    // emptiness check, and then errorListener is notified. A null
                                    // errorListener throws here, and that exception is caught and
                                    // printed.
                                    listener.onResponse(GUtils.readCache(url));
                                }
                                errorListener.onErrorResponse(volleyError);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    return params;
                }
            });
        }
    }

    /** 不带POST参数请求字符串 */
    public static void NetRequest(final String url, final NetListener<String> listener, final NetErrorListener errorListener) {
        // Uses no preload and saves each successful response to the cache.
        NetRequest(url, false, true, listener, errorListener);
    }

    /**
     * 不带POST参数请求字符串
     * 
     * @param url
     *            请求地址
     * @param preLoad
     *            是否需要预加载
     * @param saveCache
     *            是否保存缓存
     * @param listener
     *            监听器
     * @param errorListener
     *            错误处理器
     * 
     * */
    public static void NetRequest(final String url, final boolean preLoad, final boolean saveCache,
                                  final NetListener<String> listener, final NetErrorListener errorListener) {
        // The offline path matches the POST overload: the listener receives the cached value
        // unfiltered, and nothing is queued.
        if (!isConncetted(GUtils.mContext)) {
            if (listener != null) {
                String cache = GUtils.readCache(url);
                listener.onResponse(cache);
            }

        } else {
            if (preLoad) {
                String cache = GUtils.readCache(url);
                if (!TextUtils.isEmpty(cache) && listener != null)
                    listener.onResponse(cache);
            }

            // This StringRequest constructor issues a GET, so any parameters must already be in
            // the URL.
            RQ(new StringRequest(url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                if (saveCache)
                                    GUtils.saveCache(url, response);
                                if (listener != null)
                                    listener.onResponse(response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            try {
                                String cacheContent = GUtils.readCache(url);
                                // Unlike the POST overload, the cached value reaches the listener
                                // on error only when it is non-empty. errorListener is still
                                // called either way.
                                if (!TextUtils.isEmpty(cacheContent)) {
                                    if (listener != null) {
                                        listener.onResponse(cacheContent);
                                    }
                                }
                                errorListener.onErrorResponse(volleyError);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }));
        }
    }

    /**
     * 网络请求返回数据监听器接口
     * 
     * @param <T>
     */
    public interface NetListener<T> {
        /**
         * Callback method that delivers the response data.
         */
        void onResponse(T response);
    }

    /**
     * 网络请求返回数据错误处理器
     * 
     */
    public interface NetErrorListener {
        /**
         * Callback method that an error has been occurred with the provided
         * error.
         */
        void onErrorResponse(VolleyError error);
    }
}
