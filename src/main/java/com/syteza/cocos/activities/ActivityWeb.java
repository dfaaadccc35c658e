/*
 * Hosts one CommonWebView page in a titled screen. The static gotoWeb overloads all end in the
 * six-argument form, which packs title, URL, scale, scroll offset and fixed-title flag into intent
 * extras; initViews reads them back under the same keys. initViews also routes WebView callbacks
 * to the title bar, progress dialog and offline view, and starts a main-thread Handler that drives
 * scroll-to-top and a slow-load watchdog. onResume and onPause pair up to resume or pause WebView
 * timers and to register or remove the accelerometer listener. Strong accelerations call the
 * page's onshake(), and the page can request a vibration through the shake listener.
 */
package com.syteza.cocos.activities;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syteza.cocos.R;
import com.syteza.cocos.utils.GUtils;
import com.syteza.cocos.utils.NetUtils;
import com.syteza.cocos.utils.UIUtils;
import com.syteza.cocos.utils.UMengUtil;
import com.syteza.cocos.utils.ValueUtils;
import com.syteza.cocos.widgets.CommonWebView;

public class ActivityWeb extends ActivityBase implements SensorEventListener {

    /**
     * Both system services are fetched in initViews. The sensor manager is used unguarded in
     * onPause and onResume, which rely on their try blocks if it is absent.
     */
    protected SensorManager mSensorManager = null;
    protected Vibrator mVibrator = null;

    private CommonWebView mWebView;

    private RelativeLayout mTitleBar;
    private View mProgressView;
    private RelativeLayout mBadNetView;
    private TextView mBtnClose;

    protected Handler mHandler;

    /**
     * Message codes handled by mHandler. Scroll repeats itself, load-state schedules hide-dialog,
     * and hide-dialog may reload the page.
     */
    protected final int MSG_SCROLL = 2;
    protected final int MSG_LOADSATATE = 3;
    protected final int MSG_HIDEPROCESSDIALOG = 4;

    /**
     * When true, titles reported by the page are ignored and the title passed in the intent stays.
     */
    protected boolean mNeedFixTitle = false;

    protected void initViews() {

        mViewRoot = LayoutInflater.from(mContext).inflate(R.layout.activity_web, null);
        setContentView(mViewRoot);

        setDefaultBackBtn();
        // The extra title-bar button appears only for these two app flags; its clicks arrive at
        // this activity's onClick.
        if(GUtils.getAppFlag(GUtils.mContext).equals(GUtils.APPFLAG_SSQ) || GUtils.getAppFlag(GUtils.mContext).equals(GUtils.APPFLAG_SSQPF)){
            initSetBtn("", R.drawable.btn_select_nums, this);
        }

        mTitleBar = (RelativeLayout) mViewRoot.findViewById(R.id.title_bar);
        // A tap on the title bar starts the MSG_SCROLL loop, which scrolls the page back to the
        // top.
        mTitleBar.setOnClickListener(new View.OnClickListener(){@Override public void onClick(View v) {if(mHandler != null) mHandler.sendEmptyMessage(MSG_SCROLL);}});

        // The long press reloads the current URL. Returning false leaves the event unconsumed, so
        // the normal click can still fire on release.
        mTitleBar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    mWebView.loadUrl(mWebView.getUrl());
                } catch (Exception e) {}
                return false;
            }
        });


        UIUtils.setOnClickLisenter(mViewRoot, R.id.title_bar, new View.OnClickListener() {
            public void onClick(View v) {
                if(mHandler != null) mHandler.sendEmptyMessage(MSG_SCROLL);
            }
        });

        LinearLayout layoutBack = (LinearLayout) mViewRoot.findViewById(R.id.btn_titlebar_back);
        // The long press on back closes the whole screen, skipping the WebView history that a
        // normal back tap walks through.
        layoutBack.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    UIUtils.finishActivityWithAnim(mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        mProgressView = mViewRoot.findViewById(R.id.progress_view);

        mBadNetView = (RelativeLayout) mViewRoot.findViewById(R.id.badnet_view);
        mWebView = (CommonWebView) mViewRoot.findViewById(R.id.web_view);
        mWebView.bindProgressView(mProgressView);
        mWebView.setWebTitleListener(new CommonWebView.WebTitleListener() {
            @Override
            public void onWebTitleListener(String title) {
                // Blank titles are dropped. Titles are applied only when online and not fixed. A
                // known prefix such as "零钱宝_" is stripped, and a "404" or "not available" title
                // becomes the app name. replace removes every occurrence of the prefix, not only
                // the leading one.
                if (title == null || title.trim().equals("")) return;

                if (NetUtils.isConncetted(mContext) && !mNeedFixTitle) {
                    if (title.trim().startsWith("彩票688_")) {
                        title = title.replace("彩票688_", "");
                    } else if (title.trim().startsWith("精品商店_")) {
                        title = title.replace("精品商店_", "");
                    } else if (title.trim().startsWith("精品商城_")) {
                        title = title.replace("精品商城_", "");
                    } else if (title.trim().startsWith("零钱宝_")) {
                        title = title.replace("零钱宝_", "");
                    } else if (title.trim().startsWith(getResources().getString(R.string.app_name) + "_")) {
                        title = title.replace(getResources().getString(R.string.app_name) + "_", "");
                    } else if (title.trim().equals("404")) {
                        title = getResources().getString(R.string.app_name);
                    }else if (title.contains("not available")) {
                        title = getResources().getString(R.string.app_name);
                    }
                    setTitle(title, false);
                }
            }
        });
        mWebView.setShakeListener(new CommonWebView.ShakeListener() {
            @Override
            public void onShakeListener(int lastTime) {
                // A non-positive duration from the page becomes the 50 ms default before
                // vibrating.
                if (lastTime <= 0) lastTime = 50;
                shaking(true, lastTime);
            }
        });
        mWebView.setWebBadListener(new CommonWebView.WebBadListener() {
            @Override
            public void onWebBadListener() {
                mWebView.setVisibility(View.GONE);
                mBadNetView.setVisibility(View.VISIBLE);
            }
        });
        mWebView.setWebFinishedListener(new CommonWebView.WebFinishedListener() {
            @Override
            public void onWebFinishedListener() {
                hideProgressdialog();
            }
        });
        mWebView.requestFocus();

        // Visibility is set from connectivity at start, but the URL below is still loaded when
        // offline.
        if (!NetUtils.isConncetted(mContext)) {
            mWebView.setVisibility(View.GONE);
            mBadNetView.setVisibility(View.VISIBLE);
        } else {
            mWebView.setVisibility(View.VISIBLE);
            mBadNetView.setVisibility(View.GONE);
        }

        Intent intent = getIntent();
        if (intent != null) {
            try {
                String url = intent.getStringExtra("ik_url");
                mWebView.loadUrl(url);

                // The float extra is truncated to int, so a scale of 1.5f arrives as 1 and the
                // 0.0f default as 0.
                int scale = (int) intent.getFloatExtra("ik_webview_scale", 0);
                mWebView.setSettings(scale);

                int scrollY = intent.getIntExtra("ik_webview_scroll", 0);
                mWebView.setScrollY(scrollY);

                // Any exception in this block skips the remaining extras. If loading the URL
                // throws, the title is never set.
                mNeedFixTitle = intent.getBooleanExtra("ik_fixtitle", false);
                String title = intent.getStringExtra("ik_title");
                if (TextUtils.isEmpty(title))
                    title = mContext.getString(R.string.app_name);
                setTitle(title);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);


        // Created without a Looper on the UI thread, so every message runs on the main thread
        // alongside the WebView.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_SCROLL:
                        try {
                            if (mWebView != null)
                                mWebView.scrollTo(mWebView.getScrollX(), mWebView.getScrollY() - 500);


                            if (mWebView.getScrollY() > 0)
                                mHandler.sendEmptyMessageDelayed(MSG_SCROLL, 10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case MSG_LOADSATATE: //3秒还无标题,显示进度框
                        if (mWebView != null)
                            if (TextUtils.isEmpty(mWebView.getTitle())) {
                                showProgressDialog();
                                // Schedules the check to run 3 seconds later, 6 seconds after
                                // start in total.
                                mHandler.sendEmptyMessageDelayed(MSG_HIDEPROCESSDIALOG, 3000);
                            }
                        break;
                    case MSG_HIDEPROCESSDIALOG:
                        hideProgressdialog();
                        // If the page still has no title after about 6 seconds it is reloaded
                        // once. The watchdog does not restart, since MSG_LOADSATATE is posted only
                        // from initViews.
                        if (mWebView != null)
                            if (TextUtils.isEmpty(mWebView.getTitle()))
                               mWebView.reload();
                    default:
                        break;
                }
            }
        };

        mHandler.sendEmptyMessageDelayed(MSG_LOADSATATE, 3000);
    }


    public void onBackPressed() {
        // Back walks the WebView history first; only an empty history leaves the screen.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Clearing queued messages stops the scroll loop and the watchdog from touching the
        // WebView after it is destroyed.
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
        if (mWebView != null) mWebView.destroy();
        try {
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * pauseTimers pauses JavaScript timers for every WebView in the process, not just this one;
     * onResume restarts them and registers the accelerometer listener removed here. Cookies are
     * synced on each pause so they persist.
     */
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            try {
                mWebView.pauseTimers();
                mWebView.onPause();
                mSensorManager.unregisterListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        CookieSyncManager.createInstance(getApplicationContext()).sync();
    }

    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            try {
                // Each resume, including the first after creation, calls the page's global
                // onresume() before timers restart; a javascript: URL runs script in the current
                // page instead of navigating.
                mWebView.loadUrl("javascript:onresume()");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mWebView.resumeTimers();
                mWebView.onResume();

                //开启摇一摇
                mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    //加速度传感器监听
    public void onSensorChanged(SensorEvent event) {
        // Guards against events with no sensor or no readings before indexing into values.
        if (event == null || event.sensor == null) return;

        if (event.values.length <= 0) return;


        try {
            float[] values = event.values;
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Any single axis above 16 m/s² counts as a shake; gravity alone is about 9.8, so
                // a phone at rest stays below it. Every reading over the threshold triggers
                // another call, so one shake can call onshake() several times.
                if ((Math.abs(values[0]) > 16) || (Math.abs(values[1]) > 16) || (Math.abs(values[2]) > 16))
                    if (mWebView != null && mWebView.mShakeListener != null)
                        try {
                            mWebView.loadUrl("javascript:onshake()");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    protected void shaking(boolean shake) {
        // Uses the same 50 ms default that the shake listener falls back to.
        shaking(shake, 50);
    }

    protected void shaking(boolean shake, int lastTime) {
        if (shake && mVibrator != null) {
            mVibrator.vibrate(lastTime);
        }
    }

    protected boolean copyContent(String content) {
       return GUtils.copyContent(mContext, content);
    }

    protected void initNetSpeed() {
        mNetSpeed = 1;
    }



    public static void gotoWeb(Context mCurrContext, String title, String url) {
        gotoWeb(mCurrContext, title, url, 0.0f, 0);
    }
    public static void gotoWeb(Context mCurrContext, String title, String url , boolean fixTitle) {
        gotoWeb(mCurrContext, title, url, 0.0f, 0 , fixTitle);
    }


    public static void gotoWebEx(Context mContext, String title, String url) {
        if (mContext == null) return;

        if (TextUtils.isEmpty(url)) return;


        // Each parameter is appended only when its key text is absent from the URL. The check is a
        // substring match, so a key such as "xlove=" also counts as present. ValueUtils.getUrlFlag
        // supplies the separator before each addition.
        if (!url.contains("love="))
            url += ValueUtils.getUrlFlag(url) + "love=688";

        if (!url.contains("platform="))
            url += ValueUtils.getUrlFlag(url) + "platform=android";

        if (!url.contains("appcode="))
            url += ValueUtils.getUrlFlag(url) + "appcode=" + GUtils.getVersionCode(mContext);

        if (!url.contains("appflag="))
            url += ValueUtils.getUrlFlag(url) + "appflag=" + GUtils.getAppFlag(mContext);

        if (!url.contains("channel="))
            url += ValueUtils.getUrlFlag(url) + "channel=" + UMengUtil.UMENGCHANNEL;

        // The rt value comes from ValueUtils.randN, so repeated calls build differing URLs.
        if (!url.contains("rt="))
            url += ValueUtils.getUrlFlag(url) + "rt=" + ValueUtils.randN();


        gotoWeb(mContext, title, url, 0.0f, 0);
    }

    public static void gotoWeb(Context mCurrContext, String title, String url, float scale) {
        gotoWeb(mCurrContext, title, url, scale, 0);
    }

    public static void gotoWeb(Context mCurrContext, String title, String url, float scale, int scroll){
        gotoWeb(mCurrContext, title, url, scale, scroll, false);
    }

    /**
     * The keys written here must match those read in initViews; scale is stored as a float and
     * read back with getFloatExtra.
     */
    public static void gotoWeb(Context mCurrContext, String title, String url, float scale, int scroll, boolean fixTitle) {
        Intent intentAS = new Intent(mCurrContext, ActivityWeb.class);
        intentAS.putExtra("ik_title", title);
        intentAS.putExtra("ik_url", url);
        intentAS.putExtra("ik_webview_scale", scale);
        intentAS.putExtra("ik_webview_scroll", scroll);
        intentAS.putExtra("ik_fixtitle", fixTitle);
        UIUtils.startActivityWithAnim(mCurrContext, intentAS, false);
    }

    @Override
    public void onClick(View v) {

        int vID = v.getId();
        if (vID == R.id.btn_titlebar_back) {
            // When the WebView has history this returns early, so super.onClick sees the back tap
            // only once history is exhausted.
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                return;
            }
        }else if (vID == R.id.btn_set0) {
            // Opens another ActivityWeb on top with an empty title, which initViews replaces with
            // the app name. The random rt value makes each request URL differ.
            ActivityWeb.gotoWeb(mContext, "",  NetUtils.URL("/selections.html?love=688&rt=" + Math.random()));
        }

        super.onClick(v);
    }


}
