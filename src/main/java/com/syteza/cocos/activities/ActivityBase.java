/*
 * Base activity that the app's screens extend. onCreate runs a fixed sequence: it drops the window
 * title, calls the preProcess hook, optionally tints the status bar, and calls the initViews hook,
 * where subclasses inflate their layout into mViewRoot. It then creates the message handler, sets
 * the network-check interval, schedules one slow-network check and builds the progress dialog. The
 * title-bar helpers all look up views through mViewRoot, so they only work once initViews has
 * assigned it. Back presses are counted in mBackKeyTimes, which a delayed message on the same
 * handler resets; navigation helpers hand off to UIUtils.
 */
package com.syteza.cocos.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.syteza.cocos.R;
import com.syteza.cocos.core.SystemBarTintManager;
import com.syteza.cocos.utils.CommonToast;
import com.syteza.cocos.utils.GUtils;
import com.syteza.cocos.utils.LogUtils;
import com.syteza.cocos.utils.NetUtils;
import com.syteza.cocos.utils.UIUtils;
import com.syteza.cocos.widgets.ProcessDialog;

/**
 * Activity基类
 *
 */
public abstract class ActivityBase extends Activity implements View.OnClickListener {

	public static final String IK_TITLE = "ik_title";
	public static final String IK_DES_RAWID = "ik_des_rawid";
	public static final String IK_URL = "ik_url";
	public static final String IK_WEB_SCROLL = "ik_webview_scroll";
	public static final String IK_WEB_SCALE = "ik_webview_scale";
	public static final String IK_NEED_FIXTITLE = "ik_fixtitle";
	public static final String IK_LOTTERY_KEY = "ik_lottery_key";
	public static final String IK_LOTTERY_NAME= "ik_lottery_name";
	public static final String IK_APPFLAG = "ik_appflag";

	/**
	 * Counts back presses inside the current 1500 ms window. With the limit at 1, the first press
	 * already exits; a subclass that raises BACKKEY_FINISHTIMES_MAX to 2 gets a "press again to
	 * exit" toast on the first press.
	 */
	protected int mBackKeyTimes = 0;
	protected int BACKKEY_FINISHTIMES_MAX = 1;

	protected Context mContext = null;
	protected View mViewRoot = null;

	/**
	 * When true, a back press that reaches the limit sends the user home through
	 * GUtils.pressKeyHome instead of finishing this activity.
	 */
	protected boolean mDoubleBackToHome = false;

	/**
	 * onCreate reads this right after preProcess, so a subclass can clear it there to skip the
	 * status-bar tint.
	 */
	protected boolean mNeedTransSystemBar = true;
	
	protected String mBadTip = "请稍后重试";
	
	/**
	 * mNetAmount is the received-byte total taken when the check is scheduled. It is passed to
	 * NetUtils.isNetSlow together with the interval and mNetSpeed.
	 */
	protected int  mNetAmount = 0;
	protected int  mNetSpeed  = 0;
	/**
	 * The base initNetSpeed overwrites this to 3000 ms before the check is scheduled.
	 */
	protected int  mNetCheckTime = 2 * 1000;

	private static final String  FLAG = "=ActivityBase=> ";
	/**
	 * Message codes read only by mHandler; any subclass that adds codes to this handler needs
	 * values other than 1 and 2.
	 */
	protected static final int MSG_BASE = 0x0000;
	protected static final int MSG_BACKKEY_FINISH = MSG_BASE + 1;
	protected static final int MSG_NET = MSG_BASE + 2;
	
	/**
	 * Stays null until initMsgHandler runs, which is after initViews, so code that sends through
	 * it checks for null first.
	 */
	private Handler mHandler = null;
	
	protected ProcessDialog mProgressDialog = null;
	/**
	 * Posted by showProgressDialog; any exception thrown by show() is printed and ignored.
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
	/**
	 * Created at construction with no looper argument, so it binds to the constructing thread's
	 * looper and posted runnables run there.
	 */
	protected Handler mProgressHandler= new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		// Must come before setContentView, which subclasses call inside initViews.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		preProcess();
		if (mNeedTransSystemBar) {
			try {
				// A failure while tinting is printed and swallowed so that view setup still runs.
				initSystemBar(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		initViews();
		// Order matters: the handler must exist before tryCheckNet queues MSG_NET, and
		// initNetSpeed sets the interval that tryCheckNet uses.
		initMsgHandler();
		initNetSpeed();
		tryCheckNet();
		
		// Built last. A showProgressDialog call made during initViews only posts the runnable,
		// which runs after onCreate returns, by which time this field is set.
		mProgressDialog = ProcessDialog.newProcessDialog(mContext, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Umeng analytics session tracking; the matching onPause call is in onPause.
		MobclickAgent.onResume(this);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
		
		try {
			// Persists the shared image cache under the key "recomimgcache" every time any screen
			// pauses. Errors are printed and ignored.
			GUtils.IMGCACHE.saveDataToDb(getApplicationContext(), "recomimgcache");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending dialog runnable and every queued handler message, so no slow-network
		// toast or back-count reset fires after destroy.
		hideProgressdialog();
		if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Hook that runs before the status-bar setup; the base does nothing.
	 */
	protected void preProcess() {
	}

	/**
	 * Subclasses must inflate their layout here, assign mViewRoot and call setContentView.
	 */
	protected void initViews() {
	}

	protected void initNetSpeed() {
		// Replaces the 2000 ms field default with 3000 ms. An override can pick another interval
		// before tryCheckNet reads it.
		mNetCheckTime = 3000;
		mNetSpeed = 0;
	}

	/**
	 * Schedules a check only when connected. It records a baseline byte count and posts a single
	 * MSG_NET; nothing reschedules that message.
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
	 * 全屏显示
	 * 
	 * @param isFull
	 */
	protected void full(boolean isFull) {
		// Switches FLAG_FULLSCREEN through the window attributes and adds or clears
		// FLAG_LAYOUT_NO_LIMITS along with it.
		if (isFull) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(params);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(params);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	private void initMsgHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case MSG_BACKKEY_FINISH:
					// Resets the count 1500 ms after each press, so the next press starts a new
					// count.
					mBackKeyTimes = 0;
					break;

				case MSG_NET:
					// Shows the toast only when NetUtils reports the connection as slow for this
					// baseline and interval.
					if (NetUtils.isNetSlow(mNetAmount, mNetCheckTime, mNetSpeed)) {
						showToast("网速慢, 请稍等片刻");
					}
					break;

				default:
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
	 * If mViewRoot is null or the layout has no titlebar_title, the exception is printed and the
	 * title stays unchanged.
	 */
	protected void setTitle(String title, boolean animate) {

		try {
			TextView  titleView  = (TextView) mViewRoot.findViewById(R.id.titlebar_title);

			titleView.setText(title);
			
			if (animate) {
				Animation ani = AnimationUtils.loadAnimation(
						mContext, R.anim.fadein_for_title);
				ani.setFillAfter(true);

				titleView.startAnimation(ani);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the default label and the title-bar background and leaves the button visible.
	 */
	protected void initSetBtn(final View.OnClickListener l) {
		initSetBtn("[ 设置 ]", R.drawable.btn_titlebar, l, View.VISIBLE);
	}
	protected void initSetBtn(String content, final View.OnClickListener l) {
		initSetBtn(content, R.drawable.btn_titlebar, l, View.VISIBLE);
	}

	protected void initSetBtn(String content, final int bgResID, final View.OnClickListener l) {
		initSetBtn(content, bgResID, l, View.VISIBLE);
	}

	/**
	 * Does nothing when the layout lacks btn_set0. mViewRoot must already be set. Empty text, a
	 * background id of 0 or a null listener each leave that property as it was. Text is padded
	 * with four spaces on each side.
	 */
	protected void initSetBtn(String content,  final int bgResID, final View.OnClickListener l, int visibility) {
		
		TextView setBtn = (TextView) mViewRoot.findViewById(R.id.btn_set0);

		if (setBtn != null) {
			if (!TextUtils.isEmpty(content)) {
				setBtn.setText("    " + content + "    ");
			}
			if (0 != bgResID) {
				setBtn.setBackgroundResource(bgResID);
			}
			if (null != l) {
				setBtn.setOnClickListener(l);
			}
			setBtn.setVisibility(visibility);
			
			try {
				Animation ani = AnimationUtils.loadAnimation(
						mContext, R.anim.scale_in_for_set);
				// Delays the scale-in by the fast-animation duration so it starts after the title
				// fades in.
				ani.setStartOffset(mContext.getResources().getInteger(R.integer.animate_duration_fast));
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
		// Registers this activity as the back button's listener, so onClick sends taps on it to
		// onBackPressed.
		UIUtils.setOnClickLisenter(mViewRoot, R.id.btn_titlebar_back, this);

		try {
			LinearLayout  titleView  = (LinearLayout) mViewRoot.findViewById(R.id.btn_titlebar_back);
			Animation ani = AnimationUtils.loadAnimation(
					mContext, R.anim.fadein_for_title);
			ani.setFillAfter(true);

			titleView.startAnimation(ani);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void showBad() {
		showBad(mBadTip);
	}

	protected void showBad(final String s) {
		// A null or empty message falls back to mBadTip.
		showToast(TextUtils.isEmpty(s) ? mBadTip : s);
	}
	
	protected void showToastLong(final String toast) {
		// Empty text shows no toast; mContext is null only before onCreate runs.
		if (null != mContext && !TextUtils.isEmpty(toast)) {
			CommonToast.showLong(mContext, toast, "");
		}
	}
	protected void showToast(final String toast) {
		if (null != mContext && !TextUtils.isEmpty(toast)) {
			CommonToast.show(mContext, toast);
		}
	}
	/**
	 * 带详细描述的Toast
	 * 
	 * @param toast ui主要显示
	 * @param des   小的描述
	 */
	protected void showToast(final String toast, final String des) {
		if (null != mContext && !TextUtils.isEmpty(toast)) {
			CommonToast.show(mContext, toast, des);
		}
	}
	/**
	 * 带详细描述的Toast
	 * 
	 * @param toast ui主要显示
	 * @param des   小的描述
	 */
	protected void showToastLong(final String toast, final String des) {
		if (null != mContext && !TextUtils.isEmpty(toast)) {
			CommonToast.showLong(mContext, toast, des);
		}
	}
	
	protected void showToastForNet() {
		if (null != mContext) {
			CommonToast.show(mContext, " 请联网后重试 ");
		}
	}

	/**
	 * Cancels any show that is still pending as well as dismissing the dialog, so a delayed show
	 * cannot pop up after the work is done.
	 */
	protected void hideProgressdialog() {
		
		try {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			mProgressHandler.removeCallbacks(mProgressRunable);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void showProgressDialog() {
		showProgressDialog(0);
	}
	
	protected void showProgressDialogDelayed() {
		// Work that finishes and calls hideProgressdialog within 333 ms never shows the dialog.
		showProgressDialog(333);
	}
	
	protected void showProgressDialog(int delay) {
		// Each call posts the same runnable again; removeCallbacks in hideProgressdialog clears
		// every pending copy.
		mProgressHandler.postDelayed(mProgressRunable, delay);
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();

		switch (id) {
		case R.id.btn_titlebar_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The default Activity behaviour finishes the activity; UIUtils.finishActivityWithAnim is
		// then called on it as well.
		super.onBackPressed();

		UIUtils.finishActivityWithAnim(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Example with the limit at 2: the first press sets the count to 1, shows the toast and
		// queues a reset in 1500 ms. A second press before the reset brings the count to 2, which
		// exits. For the back key consume stays false on both paths.
		boolean consume = false;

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
				
			} else {
				consume = false;
				showToast(" 再按一次退出 ");
			}
		} else {
			consume = super.onKeyDown(keyCode, event);
		}

		return consume;
	}

	/**
	 * Every gotoActivity and gotoActivityWithAnim variant ends in UIUtils.startActivityWithAnim
	 * with false as the third argument; the newStartActivity variants pass true.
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
	
	protected void gotoActivity(Intent intent, int enterAnimation, int exitAnimation) {
		UIUtils.startActivityWithAnim(mContext, intent, false, enterAnimation, exitAnimation);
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
	 * On API 19 and up, first makes the status bar translucent. Tint is enabled on every version.
	 * The tint colour is statusbar0 when the manufacturer, brand or model checks below match, and
	 * statusbar otherwise; if reading the build fields throws, the default colour is used.
	 */
	public static void initSystemBar(Activity activity) {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(activity, true);
		}

		SystemBarTintManager tintManager = new SystemBarTintManager(activity);
		tintManager.setStatusBarTintEnabled(true);

		boolean isSmartisan = false;
		try {
			String manufacturer = android.os.Build.MANUFACTURER;
			String brand = android.os.Build.BRAND;
			String model = android.os.Build.MODEL;
			isSmartisan =  manufacturer.toLowerCase().contains("smartisan") ||
					brand.toLowerCase().contains("smartisan") ||
					model.toLowerCase().contains("yq601") ||
					model.toLowerCase().contains("sm701");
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
		Window win = activity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}

		win.setAttributes(winParams);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

}
