/*
 * Robolectric tests for the share dialog opened from the settings screen, and for the
 * WXEntryActivity and WXPayEntryActivity result screens. Each share check reopens the dialog
 * through share(), presses one target button and inspects the next started intent. Packages are
 * installed between steps, so both the not-installed toast and the launch paths run. The
 * entry-activity tests build the activity with a wx_errcode extra. They then check either a toast
 * or calls on a static listener in SocialUtils. The got list records those calls in order, so the
 * final string asserts both which callbacks ran and in what sequence.
 */
package com.syteza.cocos;

import static com.syteza.cocos.SettingsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.syteza.cocos.android.money.activity.ActivitySettingsMoney;
import com.syteza.cocos.android.money.wxapi.WXEntryActivity;
import com.syteza.cocos.android.money.wxapi.WXPayEntryActivity;
import com.syteza.cocos.utils.SocialUtils;
import com.syteza.cocos.widgets.ShareDialog;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

public class ShareWXTest extends AppTestBase {

	/**
	 * Full share text, made of three space-separated pieces. The wx_title, wx_description and
	 * wx_webpage_url extras are expected to match those pieces. The qq and sms targets get the
	 * text unchanged, and the chooser targets get it with a hashtag prefix.
	 */
	static final String TEXT = "爽啊！天天都能赚钱！ 这么多人都在玩儿！天天赚零钱，一键现金提现！ "
			+ "http://a.app.qq.com/o/simple.jsp?pkgname=com.syteza.cocos.android.money";
	Activity act;
	Dialog dlg;
	/**
	 * Listener calls recorded by the listener tests. JUnit creates a new test object for each
	 * method, so every test starts with an empty list.
	 */
	List<String> got = new ArrayList<String>();

	@Before
	public void openSettings() {
		// setup() runs the activity through create, start and resume and makes it visible, so its
		// rows can be clicked.
		act = Robolectric.buildActivity(ActivitySettingsMoney.class).setup().get();
	}

	/** Opens the share dialog from the settings row and presses one of its buttons. */
	Intent share(int id) {
		// Cleared so that a toast read after this press can only come from this press.
		ShadowToast.reset();
		assertNull(click(act, 0, 2));
		dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof ShareDialog && dlg.isShowing());
		dlg.findViewById(id).performClick();
		// Null when the button started nothing, which the not-installed cases assert.
		return shadowOf(act).getNextStartedActivity();
	}

	/**
	 * Besides marking the package installed, this registers a MAIN/LAUNCHER activity for it so
	 * that a launch lookup for the package resolves. The test uses it for com.tencent.mm, while
	 * the qq packages get installed() only.
	 */
	static void launchable(String pkg) {
		installed(pkg);
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName cn = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(cn);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(cn, f);
	}

	@Test
	public void shareDialogSendsToEachTarget() throws Exception {
		// This first press happens before com.tencent.mm exists, so nothing starts and the dialog
		// still closes.
		assertNull(share(R.id.btn_share_weixin));
		assertEquals("好像没有安装微信 (⊙o⊙)", toast());
		assertFalse(dlg.isShowing());
		launchable("com.tencent.mm");
		for (int id : new int[] {R.id.btn_share_weixin, R.id.btn_share_weixintimeline}) {
			Intent wx = share(id);
			assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
			// wx_scene is 0 for the session button and 1 for the timeline button. The -1 default
			// would reveal a missing extra.
			assertEquals(id == R.id.btn_share_weixin ? 0 : 1, wx.getIntExtra("wx_scene", -1));
			assertEquals("爽啊！天天都能赚钱！", wx.getStringExtra("wx_title"));
			assertEquals("这么多人都在玩儿！天天赚零钱，一键现金提现！", wx.getStringExtra("wx_description"));
			assertTrue(wx.getStringExtra("wx_webpage_url").endsWith("pkgname=com.syteza.cocos.android.money"));
			assertFalse(dlg.isShowing());
		}
		assertNull(share(R.id.btn_share_qq));
		assertEquals("好像没有安装QQ (⊙o⊙)", toast());
		installed("com.tencent.mobileqq");
		installed("com.qzone");
		Intent qq = share(R.id.btn_share_qq);
		assertEquals("com.tencent.mobileqq", qq.getPackage());
		assertEquals(TEXT, qq.getStringExtra(Intent.EXTRA_TEXT));
		// The qzone button resolves only because com.qzone was installed just above.
		assertEquals("com.qzone", share(R.id.btn_share_qqzone).getPackage());
		Intent sms = share(R.id.btn_share_sms);
		assertEquals("smsto:", sms.getDataString());
		assertEquals(TEXT, sms.getStringExtra("sms_body"));
		assertFalse(dlg.isShowing());
		// Both buttons wrap the text in an inner intent inside a system chooser. Only the weibo
		// button leaves the dialog open.
		for (int id : new int[] {R.id.btn_share_weibo, R.id.btn_share_more}) {
			Intent sys = share(id);
			assertEquals(Intent.ACTION_CHOOSER, sys.getAction());
			assertEquals("#零钱宝# " + TEXT,
					((Intent) sys.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
			assertEquals(id == R.id.btn_share_weibo, dlg.isShowing());
		}
		((ShareDialog) dlg).setTitle("");
		assertEquals(View.GONE, dlg.findViewById(R.id.title_view).getVisibility());
	}

	/**
	 * Builds a fully set-up entry activity that carries the given wx_errcode. Toasts are cleared
	 * first, so the caller reads only this activity's toast.
	 */
	Activity result(Class<? extends Activity> c, int code) {
		ShadowToast.reset();
		return Robolectric.buildActivity(c, new Intent().putExtra("wx_errcode", code)).setup().get();
	}

	@Test
	public void wxEntryToastsOrLoginListenerThenCloses() {
		// With no login listener set, ERR_OK shows the success toast and the activity is already
		// finishing after setup.
		assertTrue(result(WXEntryActivity.class, BaseResp.ErrCode.ERR_OK).isFinishing());
		assertEquals("已成功分享 ^.^", toast());
		result(WXEntryActivity.class, BaseResp.ErrCode.ERR_USER_CANCEL);
		assertEquals("已取消分享", toast());
		result(WXEntryActivity.class, BaseResp.ErrCode.ERR_COMM);
		assertEquals("分享出错了, 请稍后重试!", toast());
		// Once a login listener is set, results go to it instead of to a toast. The listener is
		// cleared at the end so that other tests get the toast path.
		SocialUtils.mWXLoginListener = new SocialUtils.WXLoginListener() {
			public void onOK(BaseResp r) { got.add("ok" + r.errCode); }
			public void onCancel() { got.add("cancel"); }
			public void onError() { got.add("error"); }
		};
		ActivityController<WXEntryActivity> c = Robolectric.buildActivity(WXEntryActivity.class,
				new Intent().putExtra("wx_errcode", 0)).setup();
		// onNewIntent delivers a second result to the same instance, and the listener receives
		// onCancel for -2.
		c.newIntent(new Intent().putExtra("wx_errcode", -2));
		assertTrue(result(WXEntryActivity.class, -4).isFinishing());
		// The -4 result reaches onError with no toast, because result() cleared the toasts first.
		assertNull(toast());
		assertEquals("[ok0, cancel, error]", got.toString());
		SocialUtils.mWXLoginListener = null;
	}

	/**
	 * Installs a fresh recording pay listener. The test reinstalls it before each result because
	 * the field is found null after one result.
	 */
	SocialUtils.WXPayListener pay() {
		return SocialUtils.mWXPayListener = new SocialUtils.WXPayListener() {
			public void onPayOK() { got.add("ok"); }
			public void onPayCancel() { got.add("cancel"); }
			public void onPayError() { got.add("error"); }
		};
	}

	@Test
	public void wxPayEntryToastsOrPayListenerOnceThenCloses() {
		assertTrue(result(WXPayEntryActivity.class, 0).isFinishing());
		assertEquals("已成功支付", toast());
		result(WXPayEntryActivity.class, -2);
		assertEquals("已取消支付", toast());
		pay();
		ShadowToast.reset();
		ActivityController<WXPayEntryActivity> c = Robolectric.buildActivity(WXPayEntryActivity.class,
				new Intent().putExtra("wx_errcode", -1)).setup();
		assertNull(toast());
		// The pay listener fires once and is then cleared, so the next new intent falls back to
		// the success toast.
		assertNull(SocialUtils.mWXPayListener);
		c.newIntent(new Intent().putExtra("wx_errcode", 0));
		assertEquals("已成功支付", toast());
		pay();
		result(WXPayEntryActivity.class, -2);
		pay();
		result(WXPayEntryActivity.class, 0);
		// error comes from -1, cancel from -2 and ok from 0, each delivered to a freshly installed
		// listener.
		assertEquals("[error, cancel, ok]", got.toString());
		assertNull(SocialUtils.mWXPayListener);
	}
}
