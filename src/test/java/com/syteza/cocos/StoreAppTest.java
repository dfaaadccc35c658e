/*
 * Robolectric tests for the app detail screen ActivityApp, run against the test backend at
 * sBackend. open() starts the screen through App.gotoAppPage, builds the activity from the
 * captured intent, and advances the main looper so delayed work runs. Labels are then read with
 * t() and toasts with toast(). fresh() resets state shared across tests: the DBApp singleton and
 * the static download-helper map. The tests cover the screen before and after the detail reply, a
 * cached reply, a website entry, and how the main button label follows download and install state.
 */
package com.syteza.cocos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.content.pm.*;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import com.syteza.cocos.activities.*;
import com.syteza.cocos.core.*;
import com.syteza.cocos.utils.*;
import com.syteza.cocos.widgets.*;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StoreAppTest extends AppTestBase {
	Application app;
	String b;

	@Before
	public void fresh() {
		app = RuntimeEnvironment.getApplication();
		// Base URL of the test backend. The expected icon, screenshot and APK URLs are built from
		// it.
		b = sBackend.baseUrl();
		// Dropping the database singleton and the running helpers keeps downloads and rows from an
		// earlier test out of this one.
		DBApp.mDBApp = null;
		AppDownloadHelper.appDownloadHelpers.clear();
	}

	/**
	 * id and size go into the App handed to gotoAppPage. With load set, open() waits until the
	 * company label is filled, which the tests treat as the sign that the detail reply has been
	 * applied.
	 */
	ActivityApp open(String id, float size, boolean load) throws Exception {
		App a = new App(id, "名" + id, b + "/img/icon_101.png");
		a.mAppSize = size;
		App.gotoAppPage(app, a);
		final ActivityApp act = Robolectric.buildActivity(ActivityApp.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// Advances the main looper by 300 ms so that UI work posted during setup runs before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		if (load) waitFor(() -> t(act, R.id.company).length() > 0);
		return act;
	}

	/**
	 * Accepts either a View or an Activity as the root, because recommended rows and toast views
	 * are plain Views. Any root that is not a View is cast to Activity.
	 */
	static String t(Object root, int id) {
		View v = root instanceof View ? ((View) root).findViewById(id) : ((android.app.Activity) root).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	static String toast() {
		View v = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
		// The toast text is the two text views of the custom toast layout joined together. It is
		// null when there is no toast or the toast has no custom view.
		return v == null ? null : t(v, R.id.toast_contents) + t(v, R.id.toast_des);
	}

	/**
	 * Registers a PackageInfo carrying the version code, plus a launcher ResolveInfo limited to
	 * the package, so that a launch intent for it can be resolved.
	 */
	void install(String pkg, int code) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionCode = code;
		shadowOf(app.getPackageManager()).installPackage(pi);
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = pkg + ".Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), ri);
	}

	@Test
	public void appPageShowsPassedDataThenDetailAndItsLinks() throws Exception {
		ActivityApp act = open("101", 3.5f, false);
		assertEquals("名101", t(act, R.id.title));
		// Before the reply, the subtitle is built from the passed size 3.5 as "3.5M" followed by
		// two spaces.
		assertEquals("3.5M  ", t(act, R.id.subtitle));
		assertEquals(b + "/img/icon_101.png", ((NetImg) act.findViewById(R.id.icon)).mUrl);
		waitFor(() -> t(act, R.id.company).length() > 0);
		assertEquals("精品应用", t(act, R.id.titlebar_title));
		// After the reply, these values come from the backend's record for 101 and replace the
		// name and size that were passed in.
		assertEquals("口袋记账|3.20M |Example Notes Ltd.|随手记下每一笔开销|口袋记账帮你分类统计每月支出。", t(act, R.id.title) + "|" + t(act, R.id.subtitle) + "|"
				+ t(act, R.id.company) + "|" + t(act, R.id.app_des) + "|" + t(act, R.id.app_contents));
		assertTrue(t(act, R.id.app_time).startsWith(" V1.2.0  2016-0"));
		assertEquals("★ 一键记账\n★ 月度报表", t(act, R.id.app_goods));
		assertEquals("+ 新增月度报表\n+ 修复已知问题", t(act, R.id.app_updates));
		assertTrue(act.findViewById(R.id.layout_goods).isShown() && act.findViewById(R.id.layout_update).isShown());

		ViewGroup imgs = act.findViewById(R.id.layout_imgs);
		assertEquals(2, imgs.getChildCount());
		// Tapping the second screenshot opens ImgsWindow at that page, so the counter reads 2 / 2.
		imgs.getChildAt(1).findViewById(R.id.img).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup win = ((ImgsWindow) ShadowDialog.getLatestDialog()).findViewById(R.id.images_layout);
		assertEquals(" 2 / 2 ", ((TextView) win.getChildAt(1)).getText().toString());
		ViewGroup pages = (ViewGroup) win.getChildAt(0);
		assertEquals(b + "/img/shot_101_2_640_1068.png", ((NetImg) pages.getChildAt(1)).mUrl);

		// btn_set0 opens an ImgDialog, the icon copies the app id to the clipboard, and the
		// company label opens ActivityWeb with the APK URL.
		act.findViewById(R.id.btn_set0).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ImgDialog && ShadowDialog.getLatestDialog().isShowing());
		act.findViewById(R.id.icon).performClick();
		assertEquals("101", ((ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
		act.findViewById(R.id.company).performClick();
		Intent web = shadowOf(act).getNextStartedActivity();
		assertEquals(ActivityWeb.class.getName(), web.getComponent().getClassName());
		assertEquals("口袋记账|" + b + "/apks/notes_101.apk", web.getStringExtra("ik_title") + "|" + web.getStringExtra("ik_url"));

		ViewGroup recoms = act.findViewById(R.id.layout_apps);
		// There are three recommended rows, and the second opens the page for app 103.
		assertEquals(3, recoms.getChildCount());
		recoms.getChildAt(1).performClick();
		assertEquals("103", shadowOf(act).getNextStartedActivity().getStringExtra(App.KEY_APPID));
	}

	@Test
	public void cachedReplyShowsFirstAndUnknownIdsToast() throws Exception {
		// p.inst is installed so that the cached recommendation naming it can be compared against
		// it. The p.none entry is expected to be the first row shown.
		install("p.inst", 1);
		// The cache entry is keyed by the same request URL the screen asks for. size is in bytes,
		// so 5242880 / 1048576 gives the 5.00M shown, and wag 3 goes with the title bar text
		// asserted below.
		GUtils.saveCache(NetUtils.URL("/appstore/apponeex?love=688&id=999"), "{\"status\":\"0\",\"data\":{\"result\":{\"id\":\"999\",\"name\":\"缓存\","
				+ "\"wag\":\"3\",\"size\":5242880,\"pkname\":\"p.x\",\"appurl\":\"" + b + "/apks/x.apk\"},\"recom\":[{\"id\":\"1\",\"name\":\"装了\",\"pkname\":\"p.inst\"},"
				+ "{\"id\":\"2\",\"name\":\"没装\",\"pkname\":\"p.none\"}]}}");
		ActivityApp act = open("999", 0, false);
		assertEquals("精品网游|缓存|5.00M ", t(act, R.id.titlebar_title) + "|" + t(act, R.id.title) + "|" + t(act, R.id.subtitle));
		assertEquals(View.GONE, act.findViewById(R.id.layout_goods).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.layout_update).getVisibility());
		ViewGroup recoms = act.findViewById(R.id.layout_apps);
		assertEquals("没装", t(recoms.getChildAt(0), R.id.title));
		// The cached copy is shown first, and the live reply for this id then leads to the
		// unknown-app toast, so the test waits for it.
		waitFor(() -> "未知的应用".equals(toast()));

		ShadowToast.reset();
		// An empty id produces the same toast right away, with no waiting.
		open("", 1, false);
		assertEquals("未知的应用", toast());
	}

	@Test
	public void websiteEntryOpensItsPage() throws Exception {
		// offline the screen shows the cached answer; the stand-in lists no website
		GUtils.saveCache(NetUtils.URL("/appstore/apponeex?love=688&id=998"), "{\"status\":\"0\",\"data\":{\"result\":{\"id\":\"998\",\"name\":\"网站\","
				+ "\"wag\":\"2\",\"url\":\"" + b + "/money/help.html\"}}}");
		offline();
		// With no network the screen works only from the cache, and its url field is what
		// layout_ok opens.
		ActivityApp act = open("998", 0, false);
		assertEquals("精品网站", t(act, R.id.titlebar_title));
		act.findViewById(R.id.layout_ok).performClick();
		Intent web = shadowOf(act).getNextStartedActivity();
		// toast() is passed as the failure message, so a missing intent reports what was toasted
		// instead.
		assertNotNull(toast(), web);
		assertEquals(ActivityWeb.class.getName(), web.getComponent().getClassName());
		// The opened URL gains love=688 as its first query parameter.
		assertTrue(web.getStringExtra("ik_url").startsWith(b + "/money/help.html?love=688"));
	}

	@Test
	public void buttonFollowsInstallAndDownloadState() throws Exception {
		final ActivityApp act = open("101", 0, true);
		// Not installed and not downloaded gives this label. A tap then starts the download,
		// toasts the app name and, once finished, switches the label and starts the installer
		// intent.
		assertEquals("立即体验", t(act, R.id.btn_ok));
		act.findViewById(R.id.layout_ok).performClick();
		assertEquals("正在下载《 口袋记账 》", toast());
		waitFor(() -> "立即安装".equals(t(act, R.id.btn_ok)));
		assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
		// Reopening the page sees the finished download and keeps the install label.
		assertEquals("立即安装", t(open("101", 0, true), R.id.btn_ok));

		// A row for app 102 is stored as paused, keyed by the MD5 file name of its URL. Each tap
		// then toggles between resuming and paused.
		String url = b + "/apks/weather_102.apk";
		App paused = new App(url);
		paused.mAppID = "102";
		DBApp.DB().insertData(paused);
		DBApp.DB().updateDownStatePaused(GUtils.getFileNameMD5(url));
		ActivityApp act2 = open("102", 0, true);
		assertEquals("继续下载", t(act2, R.id.btn_ok));
		act2.findViewById(R.id.layout_ok).performClick();
		assertEquals("正在恢复下载", t(act2, R.id.btn_ok));
		act2.findViewById(R.id.layout_ok).performClick();
		assertEquals("继续下载", t(act2, R.id.btn_ok));

		// Installed version 11 gives the update label and version 12 the open label, and tapping
		// in the open state launches the package.
		install("com.example.offer.notes", 11);
		assertEquals("更新升级", t(open("101", 0, true), R.id.btn_ok));
		install("com.example.offer.notes", 12);
		ActivityApp act3 = open("101", 0, true);
		assertEquals("打开体验", t(act3, R.id.btn_ok));
		assertTrue(act3.findViewById(R.id.btn_ok).isShown());
		act3.findViewById(R.id.layout_ok).performClick();
		assertEquals("com.example.offer.notes", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
	}
}
