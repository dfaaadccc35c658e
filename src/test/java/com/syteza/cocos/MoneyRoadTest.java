/*
 * Follows the money app's main road against sBackend. It covers the splash with device
 * registration and its offline branches, and the three-page guide. It also covers the money home
 * with balance, new-user reward, offer list and offer dialog, and the wallet screen with its claim
 * buttons. A fresh telephony device id per test makes sBackend see a new user. Helpers install
 * launchable packages, log in through ZUser, post directly to sBackend to seed or read server
 * state, and find list rows by title.
 */
package com.syteza.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syteza.cocos.activities.ActivityWeb;
import com.syteza.cocos.android.money.R;
import com.syteza.cocos.android.money.activity.ActivityGuideMoney;
import com.syteza.cocos.android.money.activity.ActivityMine;
import com.syteza.cocos.android.money.activity.ActivityMoney;
import com.syteza.cocos.android.money.activity.ActivitySettingsMoney;
import com.syteza.cocos.android.money.activity.ActivityWelcomeMoney;
import com.syteza.cocos.core.ZUser;
import com.syteza.cocos.utils.NetUtils;
import com.syteza.cocos.utils.SPUtils;
import com.syteza.cocos.widgets.ProcessDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MoneyRoadTest extends AppTestBase {

	private Application mApp;

	// each test is a new device, so a new user of the stand-in
	@Before
	public void newDevice() {
		mApp = RuntimeEnvironment.getApplication();
		// nanoTime keeps ids distinct across tests in one run, so no test inherits another's
		// account.
		shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("dev" + System.nanoTime());
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/**
	 * Installs pk with a MAIN/LAUNCHER activity pk.Main, so the app sees it as installed and can
	 * launch it.
	 */
	private void install(String pk) throws Exception {
		PackageManager pm = mApp.getPackageManager();
		PackageInfo pi = new PackageInfo();
		pi.packageName = pk;
		shadowOf(pm).installPackage(pi);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addActivityIfNotPresent(new ComponentName(pk, pk + ".Main"));
		shadowOf(pm).addIntentFilterForActivity(new ComponentName(pk, pk + ".Main"), f);
	}

	private void login() throws Exception {
		ZUser.tryLive(mApp);
		waitFor(() -> ZUser.isLogined());
	}

	private static String post(String path, String query) throws Exception {
		// Sends a plain HTTP POST straight to sBackend, bypassing the app, with the parameters in
		// the query and no body.
		HttpURLConnection c = (HttpURLConnection) new URL(sBackend.baseUrl() + path + "?" + query).openConnection();
		c.setRequestMethod("POST");
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listview);
	}

	private static View row(ListView lv, String title) {
		// Idles first so pending list updates are laid out; only on-screen children are searched,
		// so the row must be visible.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View r = lv.getChildAt(i);
			if (r.findViewById(R.id.title) != null && text(r.findViewById(R.id.title)).equals(title)) {
				return r;
			}
		}
		throw new AssertionError("no row " + title);
	}

	private static int bg(View v) {
		// The drawable resource the background was created from, e.g.
		// R.drawable.bg_round_solid_green.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	// online launch registers the device, first launch goes to the guide, the next to the money home
	@Test
	public void splashRegistersThenOpensGuideThenMoneyHome() throws Exception {
		ActivityWelcomeMoney s = Robolectric.buildActivity(ActivityWelcomeMoney.class).setup().get();
		// Back and menu are both consumed while the splash waits.
		assertTrue(s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK)));
		assertTrue(s.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(0, KeyEvent.KEYCODE_MENU)));
		waitFor(() -> ZUser.isLogined());
		assertFalse(ZUser.getUUID().isEmpty());
		// The first launch sets the device's show count to 1; the second launch reads 2 and goes
		// to the money home instead of the guide.
		assertEquals(1, SPUtils.getSPValue(SPUtils.SPKShowDevnew(s), 0));
		assertTrue(SPUtils.getSPValue("spk_run_app", 0L) > 0);
		// Nothing starts before the one-second delay, even though login has already completed.
		assertNull(shadowOf(s).peekNextStartedActivity());
		idle(1000);
		Intent i = shadowOf(s).getNextStartedActivity();
		assertEquals(ActivityGuideMoney.class.getName(), i.getComponent().getClassName());
		assertEquals("shuangseqiu", i.getStringExtra("ik_lottery_key"));
		assertTrue(s.isFinishing());

		String sid = ZUser.getSID();
		ZUser.loginOut();
		ActivityWelcomeMoney s2 = Robolectric.buildActivity(ActivityWelcomeMoney.class).setup().get();
		waitFor(() -> ZUser.isLogined());
		// Same device, so logging in again returns the same session id.
		assertEquals(sid, ZUser.getSID());
		assertEquals(2, SPUtils.getSPValue("spk_show_dev_new_", 0));
		idle(1000);
		assertEquals(ActivityMoney.class.getName(), shadowOf(s2).getNextStartedActivity().getComponent().getClassName());
	}

	// server unreachable still moves on with a toast; offline stays unless logged in
	@Test
	public void splashServerErrorAndOffline() throws Exception {
		// Port 1 on localhost refuses connections: the splash toasts and still moves on to the
		// guide after the delay.
		NetUtils.BASEURL = "http://127.0.0.1:1";
		ActivityWelcomeMoney s = Robolectric.buildActivity(ActivityWelcomeMoney.class).setup().get();
		waitFor(() -> toast() != null);
		assertEquals("请稍后重试", toast());
		idle(1000);
		assertEquals(ActivityGuideMoney.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

		offline();
		ActivityWelcomeMoney s2 = Robolectric.buildActivity(ActivityWelcomeMoney.class).setup().get();
		idle(1500);
		assertEquals("请先联网再开始赚钱", toast());
		// Offline with no saved session, the splash only toasts and stays open.
		assertNull(shadowOf(s2).getNextStartedActivity());
		assertFalse(s2.isFinishing());

		// A saved session is enough offline: a different toast, then the money home after the
		// delay.
		ZUser.saveSID("known");
		ActivityWelcomeMoney s3 = Robolectric.buildActivity(ActivityWelcomeMoney.class).setup().get();
		assertEquals("请联网获取最新信息", toast());
		idle(1000);
		assertEquals(ActivityMoney.class.getName(), shadowOf(s3).getNextStartedActivity().getComponent().getClassName());
	}

	// three pages and dots, auto-advance, join button on the last page, money home opened once
	@Test
	public void guideAdvancesAndOpensMoneyOnce() throws Exception {
		ActivityGuideMoney g = Robolectric.buildActivity(ActivityGuideMoney.class).setup().get();
		ViewPager vp = (ViewPager) g.findViewById(R.id.guide_pages);
		ViewGroup dots = (ViewGroup) g.findViewById(R.id.guide_points_layout);
		View join = g.findViewById(R.id.join_btn);
		assertEquals(3, vp.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		for (int page = 1; page <= 2; page++) {
			assertEquals(View.GONE, join.getVisibility());
			// Pages advance on their own every 1850 ms; each step moves the focused dot, and join
			// stays hidden until the last page.
			idle(1850);
			assertEquals(page, vp.getCurrentItem());
			for (int d = 0; d < 3; d++) {
				assertEquals(d == page ? R.drawable.page_indicator_focused : R.drawable.page_indicator_normal, bg(dots.getChildAt(d)));
			}
		}
		assertEquals(View.VISIBLE, join.getVisibility());
		assertNull(shadowOf(g).getNextStartedActivity());
		// One more interval on the last page opens the money home and finishes the guide.
		idle(1850);
		assertEquals(ActivityMoney.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
		assertTrue(g.isFinishing());

		ActivityGuideMoney t = Robolectric.buildActivity(ActivityGuideMoney.class).setup().get();
		vp = (ViewPager) t.findViewById(R.id.guide_pages);
		// A touch down stops the auto-advance: after two intervals the pager is still on page 0.
		vp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		idle(3700);
		assertEquals(0, vp.getCurrentItem());
		vp.setCurrentItem(2);
		t.findViewById(R.id.join_btn).performClick();
		idle(3700);
		assertEquals(ActivityMoney.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
		// Join plus further idling starts the money home only once.
		assertNull(shadowOf(t).getNextStartedActivity());

		ActivityGuideMoney b = Robolectric.buildActivity(ActivityGuideMoney.class).setup().get();
		b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
		// After back, four intervals of idling still start the money home exactly once.
		idle(4 * 1850);
		assertEquals(ActivityMoney.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(b).getNextStartedActivity());
	}

	// first visit guide dialog opens the earn page; balance, total and the new-user reward claimed once
	@Test
	public void moneyHomeGuideBalanceAndNewUserReward() throws Exception {
		// All three offer packages are installed, so none of them appears as an offer to download.
		for (String pk : new String[] {"com.example.offer.notes", "com.example.offer.weather", "com.example.offer.game"}) {
			install(pk);
		}
		login();
		ActivityMoney m = Robolectric.buildActivity(ActivityMoney.class).setup().get();
		// The first dialog shown on a first visit is the guide; closing it opens the earn web
		// page.
		Dialog guide = ShadowDialog.getShownDialogs().get(0);
		guide.findViewById(R.id.btn_close).performClick();
		idle(0);
		Intent web = shadowOf(m).getNextStartedActivity();
		assertEquals(ActivityWeb.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("ik_url").contains("/money/earn.html"));

		// The reward button becomes visible once the balance answer arrives, showing 0.00.
		waitFor(() -> m.findViewById(R.id.btn_get).getVisibility() == View.VISIBLE);
		assertEquals("0.00", text(m.findViewById(R.id.tv_money)));
		waitFor(() -> "领光了，明天再来吧！".equals(toast()));
		assertEquals(2, list(m).getAdapter().getCount());
		// One claim sets balance and total to 2.00 and hides the button; a second press is refused
		// with a toast.
		m.findViewById(R.id.btn_get).performClick();
		waitFor(() -> text(m.findViewById(R.id.tv_money)).equals("2.00"));
		assertEquals("累计已赚2.00元!", text(m.findViewById(R.id.tv_account)));
		assertEquals(View.GONE, m.findViewById(R.id.btn_get).getVisibility());
		m.findViewById(R.id.btn_get).performClick();
		waitFor(() -> "未获取到新用户奖励!".equals(toast()));

		int dialogs = ShadowDialog.getShownDialogs().size();
		// A second visit shows no new dialog and keeps the claimed reward button hidden.
		ActivityMoney m2 = Robolectric.buildActivity(ActivityMoney.class).setup().get();
		waitFor(() -> text(m2.findViewById(R.id.tv_money)).equals("2.00"));
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals(View.GONE, m2.findViewById(R.id.btn_get).getVisibility());
	}

	// offers without installed apps, offer dialog records and goes to the market, installed offer claims and launches
	@Test
	public void moneyHomeOffersDialogClaimAndLinks() throws Exception {
		install("com.example.offer.game");
		install("com.tencent.android.qqdownloader");
		login();
		String sid = ZUser.getSID();
		ActivityController<ActivityMoney> c = Robolectric.buildActivity(ActivityMoney.class).setup();
		ActivityMoney m = c.get();
		ListView lv = list(m);
		// Four rows with notes and weather not installed; both packages are recorded in
		// key_app_pkname.
		waitFor(() -> lv.getAdapter().getCount() == 4);
		assertEquals(new HashSet<>(Arrays.asList("com.example.offer.notes", "com.example.offer.weather")),
				new HashSet<>(SPUtils.getSets("key_app_pkname")));
		View notes = row(lv, "口袋记账");
		assertEquals(" 赚钱 ", text(notes.findViewById(R.id.btn)));
		// Tapping the app area opens the offer dialog with its requirement text.
		notes.findViewById(R.id.layout_app).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("要求: \n下载安装并打开\n记下第一笔账", text(d.findViewById(R.id.contents_other)));
		assertEquals("立即赚钱", text(d.findViewById(R.id.btn_ok)));
		d.dismiss();

		row(lv, "晴雨天气").findViewById(R.id.layout_app).performClick();
		// Confirming opens the installed market with a fade-in and a toast, and sBackend then
		// lists the offer under appmine.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		Intent market = shadowOf(m).getNextStartedActivity();
		assertEquals("market://details?id=com.example.offer.weather", market.getDataString());
		assertEquals("com.tencent.android.qqdownloader", market.getPackage());
		assertEquals(R.anim.fadein, shadowOf(m).getPendingTransitionEnterAnimationResourceId());
		assertEquals("到应用市场下载", toast());
		waitFor(() -> post("/money/appmine", "sid=" + sid).contains("com.example.offer.weather"));

		install("com.example.offer.notes");
		// After the install, a pause and resume refreshes the list so the notes row shows a claim
		// button.
		c.pause().resume();
		View btn = row(lv, "口袋记账").findViewById(R.id.btn);
		assertEquals("领1.5元", text(btn));
		btn.performClick();
		assertEquals("com.example.offer.notes", shadowOf(m).getNextStartedActivity().getPackage());
		// The claim launches the app, raises the balance to 1.50 and removes the row, leaving
		// three.
		waitFor(() -> text(m.findViewById(R.id.tv_money)).equals("1.50") && lv.getAdapter().getCount() == 3);

		m.findViewById(R.id.tv_account).performClick();
		// Both web links carry the session id.
		assertTrue(shadowOf(m).getNextStartedActivity().getStringExtra("ik_url").contains("/money/recordlist.html?love=688&sid=" + sid));
		m.findViewById(R.id.tv_get).performClick();
		assertTrue(shadowOf(m).getNextStartedActivity().getStringExtra("ik_url").contains("/money/getmoney.html?love=688&sid=" + sid));
		for (int id : new int[] {R.id.btn_more, R.id.layout_bottom}) {
			m.findViewById(id).performClick();
			assertEquals(ActivityMine.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		}

		KeyEvent back = new KeyEvent(0, KeyEvent.KEYCODE_BACK);
		// The first back press toasts; after 1600 ms that window has passed, so the next press
		// counts as a first one again and only the third exits.
		m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出", toast().trim());
		idle(1600);
		m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(m.isFinishing());
		m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(m.isFinishing());
	}

	// no session to be had: the retry gives up and frees the screen, a later resume loads the list
	@Test
	public void moneyHomeWithoutSessionGivesUpThenReloads() throws Exception {
		NetUtils.BASEURL = "http://127.0.0.1:1";
		ActivityController<ActivityMoney> c = Robolectric.buildActivity(ActivityMoney.class).setup();
		// With no reachable server, the balance request fails; after 3000 ms the retry gives up,
		// toasts and dismisses the progress dialog.
		waitFor(() -> "未获取到账户余额!".equals(toast()));
		idle(3000);
		assertEquals("出错了，请稍后重试!", toast());
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProcessDialog);
		assertFalse(progress.isShowing());
		NetUtils.setBaseURLDev();
		login();
		c.pause().resume();
		// After login, a later resume loads the list with five rows.
		waitFor(() -> list(c.get()).getAdapter().getCount() == 5);
	}

	// a status "0" list answer without its result only toasts
	@Test
	public void moneyHomeListAnswerWithoutResult() throws Exception {
		login();
		// the stand-in answers unknown goods with status "0" and an empty data
		NetUtils.BASEURL = sBackend.baseUrl() + "/shopping/shoppinggoodsone?to=";
		// The list request lands on a path answering status "0" without a result, which only
		// toasts.
		Robolectric.buildActivity(ActivityMoney.class).setup();
		waitFor(() -> "请稍后重试".equals(toast()));
	}

	// empty wallet, the three button states, claim then reload, refused second claim, market for a missing app
	@Test
	public void walletStatesClaimAndMarket() throws Exception {
		login();
		String sid = ZUser.getSID();
		ActivityMine e = Robolectric.buildActivity(ActivityMine.class).setup().get();
		waitFor(() -> e.findViewById(R.id.list_empty).getVisibility() == View.VISIBLE);
		// An empty wallet shows list_empty while the list itself stays visible.
		assertEquals(View.VISIBLE, list(e).getVisibility());

		for (String id : new String[] {"101", "102", "103"}) {
			// first=1 records each offer for this session; the extra call for 103 without it makes
			// that row show the already-claimed text.
			post("/money/appman", "first=1&appid=" + id + "&sid=" + sid);
		}
		post("/money/appman", "appid=103&sid=" + sid);
		install("com.example.offer.notes");
		install("com.example.offer.game");
		install("com.tencent.android.qqdownloader");
		ActivityMine m = Robolectric.buildActivity(ActivityMine.class).setup().get();
		// A second screen loaded with the same data, used later to claim an offer the first screen
		// has already claimed.
		ActivityMine stale = Robolectric.buildActivity(ActivityMine.class).setup().get();
		waitFor(() -> list(m).getAdapter().getCount() == 3 && list(stale).getAdapter().getCount() == 3);
		assertEquals(View.GONE, m.findViewById(R.id.list_empty).getVisibility());
		View notes = row(list(m), "口袋记账");
		// The installed notes offer shows a green button; the uninstalled weather offer shows a
		// blue one.
		assertEquals("再领1.5元", text(notes.findViewById(R.id.btn)));
		assertEquals(R.drawable.bg_round_solid_green, bg(notes.findViewById(R.id.btn)));
		View weather = row(list(m), "晴雨天气");
		assertEquals("领1.0元", text(weather.findViewById(R.id.btn)));
		assertEquals(R.drawable.bg_round_solid_blue, bg(weather.findViewById(R.id.btn)));
		assertEquals("今日已领钱", text(row(list(m), "消消乐园").findViewById(R.id.btn)));

		notes.performClick();
		assertEquals("com.example.offer.notes", shadowOf(m).getNextStartedActivity().getPackage());
		waitFor(() -> text(row(list(m), "口袋记账").findViewById(R.id.btn)).equals("今日已领钱"));
		// The stale screen still offers the claim, and sBackend refuses it with a toast.
		row(list(stale), "口袋记账").performClick();
		waitFor(() -> "请稍后重试".equals(toast()));

		weather.performClick();
		Intent market = shadowOf(m).getNextStartedActivity();
		assertEquals("com.tencent.android.qqdownloader", market.getPackage());
		// For the missing app the market is opened and the app name is copied to the clipboard.
		assertEquals("晴雨天气", ((ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
		assertEquals("到应用市场下载", toast());

		m.findViewById(R.id.btn_set0).performClick();
		assertEquals(ActivitySettingsMoney.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		m.findViewById(R.id.btn_money).performClick();
		assertTrue(shadowOf(m).getNextStartedActivity().getStringExtra("ik_url").contains("/money/earn.html"));
	}

	// logged out or offline the wallet only toasts
	@Test
	public void walletLoggedOutOrOffline() {
		Robolectric.buildActivity(ActivityMine.class).setup();
		// With no session, the wallet toasts right after setup; offline, it shows a different
		// toast.
		assertEquals("请稍后重试", toast());
		offline();
		Robolectric.buildActivity(ActivityMine.class).setup();
		assertEquals("请联网后再获取!", toast());
	}
}
