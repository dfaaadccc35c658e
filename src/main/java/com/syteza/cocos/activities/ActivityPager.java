/*
 * Provides an abstract tabbed FragmentActivity that shows one fragment per page in a ViewPager,
 * with a TabStrip above it, plus shared helpers for the title bar, toasts, the progress dialog,
 * the back key and starting activities. onCreate runs a fixed order: no-title window, preProcess,
 * optional status bar tint, initViews, message handler, network probe, initFragments, then pager
 * and tab setup. Subclasses therefore set the layout, mViewRoot, mLayoutTabs and optionally
 * mViewPager in initViews, and fill mFragmentClassList and mTitles in initFragments. The TabStrip
 * and ViewPager keep each other's selection in step through two listeners. PagerAdapter caches one
 * fragment per position so the idle-scroll callback can activate the visible page.
 */
package com.syteza.cocos.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.syteza.cocos.R;
import com.syteza.cocos.core.SystemBarTintManager;
import com.syteza.cocos.fragment.FragmentBase;
import com.syteza.cocos.utils.CommonToast;
import com.syteza.cocos.utils.GUtils;
import com.syteza.cocos.utils.LogUtils;
import com.syteza.cocos.utils.NetUtils;
import com.syteza.cocos.utils.UIUtils;
import com.syteza.cocos.widgets.ProcessDialog;
import com.syteza.cocos.widgets.TabStrip;

import java.util.ArrayList;

public abstract class ActivityPager extends FragmentActivity implements OnClickListener {

	private static final String FLAG = "=ActivityBase=> ";
	public static final String IK_APPFLAG = "ik_appflag";
	public static final String IK_TITLE = "ik_title";
	public static final String IK_URL = "ik_url";

    public static final String IK_LOTTERY_KEY = "ik_lottery_key";
    public static final String IK_LOTTERY_NAME = "ik_lottery_name";
	public static final String IK_DES_RAWID = "ik_des_rawid";
    public static final String IK_WEB_SCROLL = "ik_webview_scroll";
    public static final String IK_WEB_SCALE = "ik_webview_scale";

	/**
	 * Message codes for mHandler: MSG_BACKKEY_FINISH clears the back key count and MSG_NET runs
	 * the slow-network check.
	 */
	protected static final int MSG_BASE = 0;
	protected static final int MSG_BACKKEY_FINISH = MSG_BASE + 1;
	protected static final int MSG_NET = MSG_BASE + 2;

    /**
     * Index i of mFragmentClassList and mTitles both describe page i; the class names go to
     * FragmentBase.createFragment and the titles become the tab labels.
     */
    protected ArrayList<String> mFragmentClassList = new ArrayList<String>();
    protected ArrayList<String> mTitles = new ArrayList<String>();
    protected TabStrip mTabStrip;
    protected ViewPager mViewPager;
    protected PagerAdapter mPagerAdapter;
    protected LinearLayout mLayoutTabs;

	/**
	 * With BACKKEY_FINISHTIMES_MAX at 1, the first back press already acts; a subclass raising it
	 * to 2 gets the press-again toast on the first press.
	 */
	protected int mBackKeyTimes = 0;
	protected int BACKKEY_FINISHTIMES_MAX = 1;

	protected Context mContext = null;
	protected View mViewRoot = null;
	/**
	 * mNeedTransSystemBar is read once in onCreate right after preProcess, so preProcess is the
	 * place to turn off status bar tinting.
	 */
	protected boolean mDoubleBackToHome = false;
	protected boolean mNeedTransSystemBar = true;

	/**
	 * mNetAmount holds the received-bytes baseline; the 2000 ms default of mNetCheckTime is
	 * replaced by 3000 in initNetSpeed before any use, unless that method is overridden.
	 */
	protected int mNetAmount = 0;
	protected int mNetSpeed = 0;
	protected int mNetCheckTime = 2000;

	private Handler mHandler = null;
    protected ProcessDialog mProgressDialog = null;
    /**
     * Posted on mProgressHandler by showProgressDialog; the null check covers a show posted before
     * mProgressDialog exists.
     */
    protected Runnable mProgressRunable = new Runnable() {
        @Override
        public void run() {
            try {
                if (mProgressDialog != null) {
                    mProgressDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    protected Handler mProgressHandler = new Handler();

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
        // Window features must be requested before any content view is set, which is why it
        // precedes preProcess and initViews.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		preProcess();
		if (mNeedTransSystemBar) {
			try {
				initSystemBar(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		initViews();
		// initMsgHandler must run before tryCheckNet, otherwise mHandler is still null and the
		// MSG_NET check is silently skipped.
		initMsgHandler();
		initNetSpeed();
		tryCheckNet();
        initFragments();

        // If initViews left mViewPager null, the layout must contain R.id.pages, or setAdapter
        // below throws.
        if (mViewPager == null) {
            mViewPager = (ViewPager) findViewById(R.id.pages);
        }

        mTabStrip = new TabStrip(mContext);
        mTabStrip.setTabTitles(mTitles);
        // The getCurrentItem check avoids re-setting the page when the tab change came from the
        // pager itself.
        mTabStrip.setOnTabSelectedListener(new TabStrip.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int currentIndex, int previousIndex) {
                if (mViewPager == null)
                    return;
                if (mViewPager.getCurrentItem() != currentIndex) {
                    mViewPager.setCurrentItem(currentIndex, true);
                }
            }
        });
        // Without mLayoutTabs the strip is still built and kept in sync, but never shown.
        if (mLayoutTabs != null) {
            mLayoutTabs.addView(mTabStrip);
        }

        // The adapter sizes its cache from the list now, so fragment class names must all be added
        // by the end of initFragments.
        mPagerAdapter = new PagerAdapter(mFragmentClassList);
        mViewPager.setAdapter(mPagerAdapter);
        // Keeps up to four pages on each side of the current one attached; with five pages or
        // fewer, every fragment stays created once laid out.
        mViewPager.setOffscreenPageLimit(4);

        mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mTabStrip != null) {
                    // Updates the highlight during the scroll itself, without animation, and only
                    // when the index differs, so it does not bounce back into the tab listener.
                    if (mTabStrip.getCurrentSelectedTabIndex() != position) {
                        mTabStrip.setSelectedIndex(position, false);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        // Runs each time the pager settles, including after a drag that returns to
                        // the same page, so onActivate can be called repeatedly for one fragment;
                        // the adapter cache holds the fragment instantiateItem actually attached.
                        mPagerAdapter.getItem(mViewPager.getCurrentItem()).onActivate();
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        break;
                }
            }
        };

        if (mViewPager != null) {
            mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        }

        // Created after all hooks have run, so initViews and initFragments must not use
        // mProgressDialog directly.
        mProgressDialog = ProcessDialog.newProcessDialog(mContext, false);
	}

    protected void preProcess() {

    }

    protected void initViews() {

    }

    protected void initFragments() {

    }

	/**
	 * Overriding this changes the wait time and the expected speed that MSG_NET later passes to
	 * NetUtils.isNetSlow.
	 */
	protected void initNetSpeed() {
		mNetCheckTime = 3000;
		mNetSpeed = 0;
	}

	/**
	 * Takes one received-bytes baseline and schedules a single MSG_NET; nothing reschedules it,
	 * and nothing is checked if the device is offline at creation.
	 */
	protected void tryCheckNet() {
		if (NetUtils.isConncetted(mContext)) {
			mNetAmount = NetUtils.getTotalReceivedBytes();
			if (mHandler != null) {
				mHandler.sendEmptyMessageDelayed(MSG_NET, mNetCheckTime);
			}
		}
	}

	/**
	 * Enabling sets FLAG_FULLSCREEN through the window attributes and also adds
	 * FLAG_LAYOUT_NO_LIMITS; disabling clears both flags.
	 */
	protected void full(boolean enable) {
		if (enable) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(lp);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with MobclickAgent.onPause below so the analytics library sees each foreground
        // period of every subclass.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Every subclass saves the shared GUtils.IMGCACHE under "recomimgcache" when
            // destroyed; failures are only printed.
            GUtils.IMGCACHE.saveDataToDb(getApplicationContext(), "recomimgcache");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	private void initMsgHandler() {
		// Created on the main thread during onCreate, so its messages run there and may show
		// toasts.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Each press schedules its own reset 1500 ms later. With the max at 2: presses at
				// 0 and 1000 ms give counts 1 and 2, so the second one acts; presses at 0 and 1600
				// ms are split by the reset at 1500, so the second only shows the toast again.
				case MSG_BACKKEY_FINISH:
					mBackKeyTimes = 0;
					break;

				case MSG_NET:
					// Passes the baseline bytes, the wait time and mNetSpeed to NetUtils; the only
					// effect is a toast.
					if (NetUtils.isNetSlow(mNetAmount, mNetCheckTime, mNetSpeed)) {
						showToast("网速慢, 请稍等片刻");
					}
					break;
				}
			}

		};
	}

	protected void testOutputDM() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
        LogUtils.V(FLAG + "dm=" + dm.toString());
	}

	protected void hideFlagLogo() {
		UIUtils.setVisibility(mViewRoot, R.id.flag_logo, View.INVISIBLE);
	}

	protected void setTitle(String title) {
		setTitle(title, true);
	}

	/**
	 * Needs mViewRoot with a titlebar_title TextView; if either is missing, the exception is
	 * caught and printed and the title is unchanged.
	 */
	protected void setTitle(String title, boolean needAnimation) {
		try {
			TextView titleView = (TextView) mViewRoot.findViewById(R.id.titlebar_title);
			titleView.setText(title);
			if (needAnimation) {
				Animation ani = AnimationUtils.loadAnimation(mContext, R.anim.fadein_for_title);
				ani.setFillAfter(true);
				titleView.startAnimation(ani);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void initSetBtn(OnClickListener l) {
		initSetBtn("[ 设置 ]", R.drawable.btn_titlebar, l, View.VISIBLE);
	}

	protected void initSetBtn(String content, OnClickListener l) {
		initSetBtn(content, R.drawable.btn_titlebar, l, View.VISIBLE);
	}

	protected void initSetBtn(String content, int bgResID, OnClickListener l) {
		initSetBtn(content, bgResID, l, View.VISIBLE);
	}

	/**
	 * Empty content keeps the current text, a bgResID of 0 keeps the background, and a null
	 * listener keeps the previous one; text gets four spaces of padding on each side. mViewRoot is
	 * used outside the try, so it must be set. The scale-in is delayed by the animate_duration
	 * integer resource.
	 */
	protected void initSetBtn(String content, int bgResID, OnClickListener l, int visibility) {
		TextView setBtn = (TextView) mViewRoot.findViewById(R.id.btn_set0);
		if (setBtn != null) {
			if (!TextUtils.isEmpty(content)) {
				setBtn.setText("    " + content + "    ");
			}
			if (bgResID != 0) {
				setBtn.setBackgroundResource(bgResID);
			}
			if (l != null) {
				setBtn.setOnClickListener(l);
			}
			setBtn.setVisibility(visibility);

			try {
				Animation ani = AnimationUtils.loadAnimation(mContext, R.anim.scale_in_for_set);
				ani.setStartOffset(mContext.getResources().getInteger(R.integer.animate_duration));
				ani.setFillAfter(true);
				setBtn.startAnimation(ani);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void hideSetBtn() {
		UIUtils.setVisibility(mViewRoot, R.id.btn_set0, View.GONE);
	}

	protected void showSetBtn() {
		UIUtils.setVisibility(mViewRoot, R.id.btn_set0, View.VISIBLE);
	}

	protected void hideBackBtn() {
		UIUtils.setVisibility(mViewRoot, R.id.btn_titlebar_back, View.GONE);
	}

	protected void setDefaultBackBtn() {
		// Routes back button clicks to onClick in this class, which calls onBackPressed.
		UIUtils.setOnClickLisenter(mViewRoot, R.id.btn_titlebar_back, this);
		try {
			LinearLayout titleView = (LinearLayout) mViewRoot.findViewById(R.id.btn_titlebar_back);
			Animation ani = AnimationUtils.loadAnimation(mContext, R.anim.fadein_for_title);
			ani.setFillAfter(true);
			titleView.startAnimation(ani);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The toast helpers do nothing when the context is null or the text is empty; des is handed to
	 * CommonToast as a second argument.
	 */
	protected void showToastLong(String toast) {
		if (mContext == null)
			return;
		if (!TextUtils.isEmpty(toast)) {
			CommonToast.showLong(mContext, toast, "");
		}
	}

	protected void showToast(String toast) {
		if (mContext == null)
			return;
		if (!TextUtils.isEmpty(toast)) {
			CommonToast.show(mContext, toast);
		}
	}

	protected void showToast(String toast, String des) {
		if (mContext == null)
			return;
		if (!TextUtils.isEmpty(toast)) {
			CommonToast.show(mContext, toast, des);
		}
	}

	protected void showToastLong(String toast, String des) {
		if (mContext == null)
			return;
		if (!TextUtils.isEmpty(toast)) {
			CommonToast.showLong(mContext, toast, des);
		}
	}

    protected void showToastForNet() {
        if (mContext == null)
            return;
        CommonToast.show(mContext, " 请联网后重试 ");
    }

    /**
     * Removing the pending runnable cancels a delayed show: after showProgressDialogDelayed,
     * hiding within 333 ms means the dialog never appears.
     */
    protected void hideProgressdialog() {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            mProgressHandler.removeCallbacks(mProgressRunable);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    protected void showProgressDialog() {
        showProgressDialog(0);
    }

    protected void showProgressDialogDelayed() {
        showProgressDialog(333);
    }

    /**
     * Delay is in milliseconds; even 0 posts, so the show runs after the current main-thread work
     * rather than inline.
     */
    protected void showProgressDialog(int delay) {
        mProgressHandler.postDelayed(mProgressRunable, delay);
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_titlebar_back:
			onBackPressed();
			break;
		}
	}

    @Override
	public void onBackPressed() {
		super.onBackPressed();
        UIUtils.finishActivityWithAnim(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back always returns false without calling super; reaching the max either goes home, when
		// mDoubleBackToHome is set, or runs onBackPressed, while lower counts only show the toast.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mBackKeyTimes++;
			if (mHandler != null) {
				mHandler.sendEmptyMessageDelayed(MSG_BACKKEY_FINISH, 1500);
			}
			if (mBackKeyTimes >= BACKKEY_FINISHTIMES_MAX) {
				if (mDoubleBackToHome) {
					GUtils.pressKeyHome(mContext);
				} else {
					onBackPressed();
				}
				result = false;
			} else {
				showToast(" 再按一次退出 ");
				result = false;
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * gotoActivity(Class), the WithAnim and WithAnimLR variants all chain down to
	 * gotoActivity(Intent), so they end in UIUtils.startActivityWithAnim with false; the newStart
	 * variants pass true.
	 */
	protected void gotoActivity(Class<?> cls) {
		gotoActivityWithAnim(cls);
	}

	protected void gotoActivityWithAnim(Class<?> cls) {
		gotoActivityWithAnimLR(cls);
	}

	protected void gotoActivityWithAnimLR(Class<?> cls) {
		gotoActivityWithAnimLR(new Intent(mContext, cls));
	}

	protected void gotoActivityWithAnimLR(Intent intent) {
		gotoActivity(intent);
	}

	protected void gotoActivity(Intent intent) {
		UIUtils.startActivityWithAnim(mContext, intent, false);
	}

	protected void gotoActivity(Intent intent, int enter, int exit) {
		UIUtils.startActivityWithAnim(mContext, intent, false, enter, exit);
	}

	protected void newStartActivity(Intent intent) {
        UIUtils.startActivityWithAnim(mContext, intent, true);
	}

	protected void newStartActivity(Class<?> cls) {
		UIUtils.startActivityWithAnim(mContext, new Intent(mContext, cls), true);
	}

	protected void newStartActivityWithAnimLR(Intent intent) {
        UIUtils.startActivityWithAnim(mContext, intent, true);
	}

	protected void finishWithAnim() {
        UIUtils.finishActivityWithAnim(mContext);
	}

	/**
	 * Static so other activities can reuse it; the tint manager is created and tinted on every API
	 * level, but translucency is set only on KitKat and above.
	 */
	public static void initSystemBar(Activity activity) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(activity, true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(activity);
		tintManager.setStatusBarTintEnabled(true);
		boolean isSmartisan = false;
		try {
			String manufacturer = android.os.Build.MANUFACTURER;
			String brand = android.os.Build.BRAND;
			String model = android.os.Build.MODEL;
			// A manufacturer or brand containing the string, or either of two model codes, selects
			// R.color.statusbar0; an exception while reading these leaves the default
			// R.color.statusbar.
			if (manufacturer.toLowerCase().contains("smartisan") 
					|| brand.toLowerCase().contains("smartisan")
					|| model.toLowerCase().contains("yq601")
					|| model.toLowerCase().contains("sm701")) {
				isSmartisan = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isSmartisan) {
			tintManager.setStatusBarTintResource(R.color.statusbar0);
		} else {
			tintManager.setStatusBarTintResource(R.color.statusbar);
		}

	}

	@TargetApi(19)
	private static void setTranslucentStatus(Activity activity, boolean on) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams winParams = window.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		window.setAttributes(winParams);
	}

    /**
     * Keeps the created fragments in memory and hands them out by position.
     */
    protected class PagerAdapter extends FragmentPagerAdapter {

        /**
         * One slot per class name, pre-filled with null so set(i, ...) is valid for every page
         * position.
         */
        private ArrayList<FragmentBase> mFragmentList;
        public ArrayList<String> mFragmentClass;

        public PagerAdapter(ArrayList<String> fragmentClass) {
            super(getSupportFragmentManager());
            mFragmentClass = fragmentClass;
            mFragmentList = new ArrayList<FragmentBase>(mFragmentClass.size());
            for (int i = 0; i < mFragmentClass.size(); i++) {
                mFragmentList.add(i, null);
            }
        }

        @Override
        public FragmentBase getItem(int i) {
            FragmentBase fragment = null;
            try {
                if (mFragmentList.size() <= i) {
                    mFragmentList.set(i, FragmentBase.createFragment(mFragmentClass.get(i)));
                }
                fragment = mFragmentList.get(i);
                if (fragment == null) {
                    fragment = FragmentBase.createFragment(mFragmentClass.get(i));
                    mFragmentList.set(i, fragment);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return fragment;
        }

        // Keeps the fragment the pager shows, which after a recreation is the restored one.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FragmentBase fragment = (FragmentBase) super.instantiateItem(container, position);
            mFragmentList.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // The constructor's null slots make this the class count at construction; only when
            // that list was empty does the count follow mFragmentClass, which is the same list
            // object as mFragmentClassList.
            return mFragmentList.size() <= 0 ? mFragmentClass.size() : mFragmentList.size();
        }
    }

    protected ViewPager.OnPageChangeListener mOnPageChangeListener;
}
