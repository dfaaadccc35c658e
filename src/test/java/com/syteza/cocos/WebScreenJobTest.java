/*
 * Robolectric tests for the in-app browser ActivityWeb, its CommonWebView, and the bad-URL sync
 * done by SyncService. build() creates the activity from an intent and keeps both the activity and
 * the web view in fields. open() goes through ActivityWeb.gotoWeb first, so the intent is exactly
 * the one the app sends. The web view's shadow exposes the clients the activity installed, so
 * tests call those callbacks directly and check loaded URLs, started intents, dialogs and toasts.
 * fresh() nulls the DBApp and DBBadUrl singletons so that no database object from an earlier test
 * is reused.
 */
package com.syteza.cocos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.hardware.SensorManager;
import android.view.*;
import android.webkit.*;
import android.widget.TextView;

import com.syteza.cocos.activities.ActivityWeb;
import com.syteza.cocos.core.*;
import com.syteza.cocos.utils.*;
import com.syteza.cocos.widgets.CommonWebView;

import java.util.*;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

public class WebScreenJobTest extends AppTestBase {

	private Application ctx;
	private ActivityWeb web;
	private CommonWebView wv;
	/**
	 * Results delivered by the JS dialogs, in order, each as name+value.
	 */
	private final List<String> js = new ArrayList<String>();

	@Before
	public void fresh() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		DBApp.mDBApp = null;
		DBBadUrl.mDBBadUrl = null;
	}

	private ActivityController<ActivityWeb> build(Intent i) {
		// Only create() is run. Tests that need the started or resumed states drive the controller
		// themselves.
		ActivityController<ActivityWeb> c = Robolectric.buildActivity(ActivityWeb.class, i).create();
		web = c.get();
		wv = web.findViewById(R.id.web_view);
		return c;
	}

	private void open(String title, String url, boolean fix) {
		ActivityWeb.gotoWeb(ctx, title, url, fix);
		build(shadowOf(ctx).getNextStartedActivity());
	}

	private String title() {
		return ((TextView) web.findViewById(R.id.titlebar_title)).getText().toString();
	}

	/**
	 * Depth-first search for the first TextView whose text matches exactly. It finds dialog
	 * buttons by their label and the prompt input by its default text.
	 */
	private static TextView find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
		TextView t = null;
		for (int i = 0; t == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) t = find(((ViewGroup) v).getChildAt(i), text);
		return t;
	}

	private static View dialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/**
	 * Gives background work 300 ms of real time, then runs what it posted to the main looper. It
	 * is used where nothing should change, so there is no condition to wait for.
	 */
	private static void settle() throws Exception {
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
	}

	private List<String> bads() {
		List<String> l = new ArrayList<String>();
		// Sorting makes the comparison independent of the order in which rows were stored.
		for (BadUrl b : DBBadUrl.DB().queryData("", 0, "", "")) l.add(b.mBad);
		Collections.sort(l);
		return l;
	}

	/**
	 * Prompt result that appends name+string result to js whenever its receiver is called. The
	 * string is null unless a value was confirmed.
	 */
	private JsPromptResult result(final String name) {
		return new JsPromptResult(new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult r) {
				js.add(name + "+" + ((JsPromptResult) r).getStringResult());
			}
		});
	}

	@Test
	public void gotoWebExLoadsPageWithMissingParamsUnderItsTitleAndPausesResumes() throws Exception {
		String page = sBackend.baseUrl() + "/money/help.html?love=688&rt=5";
		// gotoWebEx appends the platform, appcode, appflag and channel parameters, while love and
		// rt, already in the URL, appear only once.
		ActivityWeb.gotoWebEx(ctx, "帮助·解答", page);
		Intent i = shadowOf(ctx).getNextStartedActivity();
		String url = page + "&platform=android&appcode=" + GUtils.getVersionCode(ctx) + "&appflag=appflag_money&channel=" + UMengUtil.UMENGCHANNEL;
		assertEquals(url, i.getStringExtra("ik_url"));
		ActivityController<ActivityWeb> c = build(i);
		assertEquals(url, shadowOf(wv).getLastLoadedUrl());
		assertEquals("帮助·解答", title());
		assertEquals(View.VISIBLE, wv.getVisibility());
		assertEquals(View.GONE, web.findViewById(R.id.btn_set0).getVisibility());
		SensorManager sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		// The activity is a sensor listener only while resumed. A second resume also loads the
		// page's onresume() function.
		c.start().resume();
		assertTrue(shadowOf(sm).hasListener(web));
		c.pause();
		assertFalse(shadowOf(sm).hasListener(web));
		c.resume();
		assertEquals("javascript:onresume()", shadowOf(wv).getLastLoadedUrl());
		assertTrue(shadowOf(sm).hasListener(web));
	}

	@Test
	public void pageAskingForLocationIsNotGranted() {
		open("t", "http://h/a.html", false);
		final List<Boolean> allowed = new ArrayList<Boolean>();
		// The request comes from a foreign origin. The check passes if the callback is never
		// called or is called with allow false.
		shadowOf(wv).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://other.example", new GeolocationPermissions.Callback() {
			public void invoke(String origin, boolean allow, boolean retain) {
				allowed.add(allow);
			}
		});
		assertFalse(allowed.contains(true));
	}

	@Test
	public void loadIgnoresDeepLinksAndOtherSchemesAndRewritesBadApks() {
		// The stored bad file name is matched against the last path segment of a request, so a
		// different host and query still hit.
		DBBadUrl.DB().insertData(new BadUrl("b9", "", "http://good.example/app.apk", "fake_app.apk", 1L));
		open("t", "http://h/a.html", false);
		// Custom and ftp schemes are dropped, so the last loaded URL is still the page itself.
		wv.loadUrl("taobao://item?id=1");
		wv.loadUrl("ftp://h/f.txt");
		assertEquals("http://h/a.html", shadowOf(wv).getLastLoadedUrl());
		wv.loadUrl("http://cdn.example/dl/fake_app.apk?v=2");
		assertEquals("http://good.example/app.apk", shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void pageTitlesReplaceIntentTitleUnlessFixedOrOffline() {
		open("首页", "http://h/a.html", false);
		WebChromeClient cc = shadowOf(wv).getWebChromeClient();
		// Pairs of received title and expected bar title. A prefix before "_" is dropped, a blank
		// title keeps the previous one, and 404 or the WebView error title fall back to a fixed
		// title.
		String[] cases = { "彩票688_开奖", "开奖", " ", "开奖", "精品商城_好货", "好货", "零钱宝_攻略", "攻略", "404", "零钱宝", "Webpage not available", "零钱宝" };
		for (int i = 0; i < cases.length; i += 2) {
			cc.onReceivedTitle(wv, cases[i]);
			assertEquals(cases[i + 1], title());
		}
		// fix=true keeps the intent title, and so does being offline.
		open("固定", "http://h/a.html", true);
		shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, "零钱宝_攻略");
		assertEquals("固定", title());
		open("离线", "http://h/a.html", false);
		offline();
		shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, "零钱宝_攻略");
		assertEquals("离线", title());
	}

	@Test
	public void jsAlertConfirmAndPromptAnswerThePageThroughCommonDialog() {
		open("t", "http://h/a.html", false);
		WebChromeClient cc = shadowOf(wv).getWebChromeClient();
		// onJsAlert returns true because the app's own dialog shows the alert.
		assertTrue(cc.onJsAlert(wv, "u", "提醒内容", result("alert")));
		assertNotNull(find(dialog(), "提醒内容"));
		cc.onJsConfirm(wv, "u", "确认?", result("confirm"));
		// Pressing the OK label confirms the result. Back cancels it, which is checked on the
		// shadow rather than through js.
		find(dialog(), "确定").performClick();
		JsPromptResult back = result("confirm2");
		cc.onJsConfirm(wv, "u", "确认?", back);
		ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(back).wasCancelled());
		cc.onJsPrompt(wv, "u", "名字?", "默认", result("prompt"));
		// The prompt input starts with the default text, which is how find() locates it.
		find(dialog(), "默认").setText("小明");
		find(dialog(), "确定").performClick();
		back = result("prompt2");
		cc.onJsPrompt(wv, "u", "名字?", "默认", back);
		ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(back).wasCancelled());
		// Only confirmed results reach js: the alert and the confirm with no value, and the prompt
		// with the typed name.
		assertEquals(Arrays.asList("alert+null", "confirm+null", "prompt+小明"), js);
	}

	@Test
	public void linksOpenTheirIntentsVibrateNewScreensOrDownloads() throws Exception {
		open("t", "http://h/a.html", false);
		WebViewClient vc = shadowOf(wv).getWebViewClient();
		// Each of these URLs is handed to the system as ACTION_VIEW with the URL as data. The
		// method returns true so that the web view does not load it.
		for (String u : new String[] { "tel:10086", "market://details?id=x", "geo:0,0?q=a", "smsto:10086", "mailto:a@b.example" }) {
			assertTrue(vc.shouldOverrideUrlLoading(wv, u));
			Intent i = shadowOf(ctx).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW + u, i.getAction() + i.getDataString());
		}
		// shake: vibrates for 50 ms instead of loading anything.
		vc.shouldOverrideUrlLoading(wv, "shake:");
		assertEquals(50, shadowOf((android.os.Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// A plain http link opens a new ActivityWeb screen, while this /apks/ page loads in the
		// same view.
		vc.shouldOverrideUrlLoading(wv, "http://h/next.html");
		assertEquals("http://h/next.html", shadowOf(ctx).getNextStartedActivity().getStringExtra("ik_url"));
		vc.shouldOverrideUrlLoading(wv, "http://h/apks/page");
		assertEquals("http://h/apks/page", shadowOf(wv).getLastLoadedUrl());
		String apk = sBackend.baseUrl() + "/apks/browser_201.apk";
		// An APK download is tracked in AppDownloadHelper under the MD5 of its URL, and the
		// installer intent starts when it finishes.
		shadowOf(wv).getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 131072);
		assertEquals("正在下载", toast());
		assertTrue(AppDownloadHelper.appDownloadHelpers.containsKey(GUtils.getFileNameMD5(apk)));
		waitFor(() -> shadowOf(ctx).peekNextStartedActivity() != null);
		assertEquals("application/vnd.android.package-archive", shadowOf(ctx).getNextStartedActivity().getType());
		// Offline, a link shows a toast, starts nothing and shows the bad-network view.
		offline();
		vc.shouldOverrideUrlLoading(wv, "http://h/next.html");
		assertEquals("请检查您的网络后重试", toast());
		assertNull(shadowOf(ctx).getNextStartedActivity());
		assertEquals(View.VISIBLE, web.findViewById(R.id.badnet_view).getVisibility());
	}

	@Test
	public void backWalksHistoryLongPressClosesTitleTapScrollsUp() {
		open("t", "http://h/a.html", false);
		// Back and the title bar back button each step back through history, and the third press
		// closes the screen.
		for (String u : new String[] { "http://h/1", "http://h/2", "http://h/3" }) shadowOf(wv).pushEntryToHistory(u);
		web.onBackPressed();
		web.findViewById(R.id.btn_titlebar_back).performClick();
		assertEquals(2, shadowOf(wv).getGoBackInvocations());
		assertFalse(web.isFinishing());
		web.onBackPressed();
		assertTrue(web.isFinishing());
		open("t", "http://h/a.html", false);
		// Tapping the title bar scrolls back to the top, checked after 100 ms of looper time.
		wv.scrollTo(0, 1200);
		web.findViewById(R.id.title_bar).performClick();
		ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertTrue(wv.getScrollY() <= 0);
		// A long press on back closes the screen whatever the history holds.
		web.findViewById(R.id.btn_titlebar_back).performLongClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void loadErrorOrOfflineStartShowsBadNetViewAndLotteryFlagsShowSelectButton() {
		open("t", "http://h/a.html", false);
		// -2 is WebViewClient.ERROR_HOST_LOOKUP. The web view is hidden and the bad-network view
		// is shown.
		shadowOf(wv).getWebViewClient().onReceivedError(wv, -2, "net", "http://h/a.html");
		assertEquals(View.GONE, wv.getVisibility());
		assertEquals(View.VISIBLE, web.findViewById(R.id.badnet_view).getVisibility());
		// GUtils.mContext is swapped for a wrapper that reports another package name. With it,
		// btn_set0 opens the selections page.
		GUtils.mContext = new ContextWrapper(ctx) {
			public String getPackageName() { return "com.syteza.cocos.android.ssq"; }
		};
		offline();
		open("t", "http://h/a.html", false);
		assertEquals(View.VISIBLE, web.findViewById(R.id.badnet_view).getVisibility());
		web.findViewById(R.id.btn_set0).performClick();
		assertTrue(shadowOf(ctx).getNextStartedActivity().getStringExtra("ik_url").startsWith(NetUtils.URL("/selections.html?love=688&rt=")));
	}

	@Test
	public void syncServiceStartedByItsActionStoresBadUrlsAtMostEvery12Hours() throws Exception {
		// The service intent has already been started before the test body runs. Resolving it
		// confirms that it maps to SyncService.
		Intent si = shadowOf(ctx).getNextStartedService();
		assertEquals(SyncService.class.getName(), ctx.getPackageManager().resolveService(si, 0).serviceInfo.name);
		Robolectric.buildService(SyncService.class, si).create().startCommand(0, 1);
		// The first run fetches and stores three bad-URL rows.
		waitFor(() -> bads().size() == 3);
		assertEquals(Arrays.asList("browser_setup.apk", "fake_browser.apk", "weather_hd.apk"), bads());
		DBBadUrl.DB().clearAllData();
		// A last sync 11 hours ago is inside the 12-hour window, so nothing is fetched. 13 hours
		// ago syncs again, and a zero time also syncs and records the time.
		SPUtils.setSPValue("spk_sync_time", System.currentTimeMillis() - 11 * 3600000L);
		Robolectric.buildService(SyncService.class, si).create().startCommand(0, 1);
		settle();
		assertTrue(bads().isEmpty());
		SPUtils.setSPValue("spk_sync_time", System.currentTimeMillis() - 13 * 3600000L);
		Robolectric.buildService(SyncService.class, si).create().startCommand(0, 1);
		waitFor(() -> bads().size() == 3);
		SPUtils.setSPValue("spk_sync_time", 0L);
		Robolectric.buildService(SyncService.class, si).create().startCommand(0, 1);
		waitFor(() -> SPUtils.getSPValue("spk_sync_time", 0L) > 0);
		assertEquals(3, bads().size());
		// getGoodUrl matches on the file name in the path and ignores host and query. Unlisted
		// APKs and non-APK URLs come back unchanged.
		DBBadUrl.DB().insertData(new BadUrl("b3", "", "http://good.example/new.apk", "weather_hd.apk", 1480000000000L));
		assertEquals("http://good.example/new.apk", DBBadUrl.getGoodUrl("http://cdn.example/dl/weather_hd.apk?v=2"));
		assertEquals(sBackend.baseUrl() + "/apks/browser_201.apk", DBBadUrl.getGoodUrl("http://cdn.example/fake_browser.apk"));
		assertEquals("http://cdn.example/other.apk", DBBadUrl.getGoodUrl("http://cdn.example/other.apk"));
		assertEquals("http://cdn.example/a.html?x=1", DBBadUrl.getGoodUrl("http://cdn.example/a.html?x=1"));
		SPUtils.setSPValue("spk_sync_time", 0L);
		// An unreachable base URL makes the sync fail, and the sync time stays 0.
		NetUtils.BASEURL = "http://127.0.0.1:1";
		Robolectric.buildService(SyncService.class, si).create().startCommand(0, 1);
		settle();
		assertEquals(0L, SPUtils.getSPValue("spk_sync_time", 0L));
	}
}
