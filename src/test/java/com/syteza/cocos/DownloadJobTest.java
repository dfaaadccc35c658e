/*
 * Drives APK downloads of offers the way a user does, by tapping a row's earn button in the money
 * list, against files served by sBackend under /apks. Each test checks the row state DBApp keeps
 * per APK URL and the file written under GUtils.getFileDir. It also checks the listener calls
 * collected in events, the intents started for the installer, a market or the app, and the reports
 * sBackend stores under /appstore/appman. fresh resets the shared static state so each test starts
 * without earlier downloaders.
 */
package com.syteza.cocos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.content.pm.*;
import android.net.*;
import android.os.AsyncTask;
import android.widget.*;

import com.syteza.cocos.android.money.activity.ActivityMoney;
import com.syteza.cocos.android.money.common.MoneyUtil;
import com.syteza.cocos.core.*;
import com.syteza.cocos.utils.*;

import java.io.*;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

public class DownloadJobTest extends AppTestBase {

	private Application ctx;
	private ActivityMoney money;
	/**
	 * Count of /appstore/appman reports stored before this test; reports skips them so earlier
	 * tests do not count.
	 */
	private int mark;
	private final List<String> events = new ArrayList<String>();

	@Before
	public void fresh() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		// Drops the static database instance left from an earlier test.
		DBApp.mDBApp = null;
		// Empties the downloader registry so getDownloader hands out helpers with no listeners
		// from earlier tests.
		AppDownloadHelper.appDownloadHelpers.clear();
		mark = sBackend.stored("/appstore/appman").size();
	}

	private App offer(String id, String apk) {
		// The package name is "com.example.offer" plus the id with no separator, e.g.
		// "com.example.offer101".
		return new App(id, "应用" + id, "", sBackend.baseUrl() + "/apks/" + apk, "", 3.2f, "com.example.offer" + id);
	}

	private ListView list() throws Exception {
		// The money activity is created once per test and then reused; earn needs more than two
		// rows loaded before it searches.
		if (money == null) {
			money = Robolectric.setupActivity(ActivityMoney.class);
			final ListView lv = money.findViewById(R.id.listview);
			waitFor(() -> { ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); return lv.getCount() > 2; });
		}
		return money.findViewById(R.id.listview);
	}

	/** Taps the earn button of an offer in the money list, as a user does. */
	private void earn(String id) throws Exception {
		ListView lv = list();
		for (int i = 0; i < lv.getCount(); i++) {
			if (lv.getItemAtPosition(i) instanceof App && ((App) lv.getItemAtPosition(i)).mAppID.equals(id)) {
				// Clicks the earn button on a row built fresh by the adapter, so the offer need
				// not be scrolled into view.
				lv.getAdapter().getView(i, null, lv).findViewById(R.id.btn).performClick();
				return;
			}
		}
		throw new AssertionError("no offer " + id);
	}

	private static File file(String url) {
		// Resolves to the MD5-derived name of the URL inside the app's file dir.
		return new File(GUtils.getFileDir(), GUtils.getFileNameMD5(url));
	}

	private static String state(String url) {
		return DBApp.DB().getAppState(url);
	}

	private List<String> reports(String appId) {
		List<String> s = new ArrayList<String>();
		List<JSONObject> all = sBackend.stored("/appstore/appman");
		for (JSONObject o : all.subList(mark, all.size())) {
			if (o.optString("appid").equals(appId)) s.add(o.optString("state"));
		}
		// Sorted because reports come from background requests in no fixed order, so "2","1"
		// compares as "1","2".
		Collections.sort(s);
		return s;
	}

	/** Records listener calls; onStart may act like a tap on the app page. */
	private void listen(final String url, final Runnable onStart) {
		AppDownloadHelper.getDownloader(ctx, url).pushDownloadListener(new AppDownloadHelper.AppDownLoadListener() {
			// Records the row state at start, so "start1" means the state was "1" when onStart
			// ran.
			public void onStart() { events.add("start" + state(url)); if (onStart != null) onStart.run(); }
			public void onPause() { events.add("pause"); }
			public void onResume() { events.add("resume"); }
			public void onProgress(int p) { events.add("p"); }
			public void onOK() { events.add("ok"); }
			public void onFailed() { events.add("failed"); }
		});
	}

	@Test
	public void tappedOfferApkIsDownloadedWithProgressThenInstalledAndReported() throws Exception {
		String url = sBackend.baseUrl() + "/apks/notes_101.apk";
		listen(url, null);
		earn("101");
		assertEquals("正在下载", toast());
		// Waits for both the finished download and its two reports, since a report may arrive
		// after onOK.
		waitFor(() -> events.contains("ok") && reports("101").size() == 2);
		assertEquals("3", state(url));
		assertEquals("start1", events.get(0));
		assertEquals("p", events.get(1));
		assertArrayEquals(new URL(url).openStream().readAllBytes(), Files.readAllBytes(file(url).toPath()));
		Intent install = shadowOf(ctx).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(file(url).getPath(), install.getData().getPath());
		assertEquals(Arrays.asList("1", "2"), reports("101"));
		// a complete file goes straight to the installer, without a new download
		earn("101");
		// A second tap on a complete file opens the installer again and adds no report.
		assertEquals("application/vnd.android.package-archive", shadowOf(ctx).getNextStartedActivity().getType());
		assertEquals(Arrays.asList("1", "2"), reports("101"));
	}

	@Test
	public void pausedDownloadWaitsUntilResumed() throws Exception {
		final String url = sBackend.baseUrl() + "/apks/game_103.apk";
		listen(url, () -> AppDownloadHelper.getDownloader(ctx, url).pause());
		earn("103");
		// Pausing inside onStart takes effect before earn returns, so both events are already
		// recorded.
		assertEquals(Arrays.asList("start1", "pause"), events);
		waitFor(() -> reports("103").size() == 1);
		// Extra real time shows the paused task writes nothing: the state stays "2" and the file
		// stays empty.
		Thread.sleep(400);
		assertEquals("2", state(url));
		assertEquals(0, file(url).length());
		earn("103");
		assertTrue(events.contains("resume"));
		waitFor(() -> events.contains("ok"));
		assertEquals("3", state(url));
		assertEquals(524288, file(url).length());
	}

	@Test
	public void secondStartContinuesAfterBytesAlreadyThere() throws Exception {
		// Each triple is offer id, APK name and prefix length; 524287 is one byte short of the
		// 524288-byte game APK.
		for (String[] o : new String[][] { { "101", "notes_101.apk", "100000" }, { "103", "game_103.apk", "524287" } }) {
			final String url = sBackend.baseUrl() + "/apks/" + o[1];
			byte[] whole = new URL(url).openStream().readAllBytes();
			byte[] part = new byte[Integer.parseInt(o[2])];
			Arrays.fill(part, (byte) 7);
			file(url).getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file(url))) { out.write(part); }
			earn(o[0]);
			waitFor(() -> "3".equals(state(url)));
			byte[] got = Files.readAllBytes(file(url).toPath());
			assertEquals(whole.length, got.length);
			// The prefix of 7s is kept, so the download resumed at byte part.length instead of
			// starting over.
			assertArrayEquals(part, Arrays.copyOf(got, part.length));
			assertArrayEquals(Arrays.copyOfRange(whole, part.length, whole.length), Arrays.copyOfRange(got, part.length, got.length));
		}
	}

	@Test
	public void offerWithMarketsGoesToAnInstalledMarketFirst() throws Exception {
		String url = sBackend.baseUrl() + "/apks/weather_102.apk";
		PackageInfo market = new PackageInfo();
		market.packageName = "com.tencent.android.qqdownloader";
		shadowOf(ctx.getPackageManager()).installPackage(market);
		earn("102");
		Intent i = shadowOf(ctx).getNextStartedActivity();
		assertEquals("market://details?id=com.example.offer.weather", i.getDataString());
		assertEquals("com.tencent.android.qqdownloader", i.getPackage());
		// With a market installed, no download row is written; once the market is removed, the
		// same tap downloads.
		assertEquals("", state(url));
		shadowOf(ctx.getPackageManager()).deletePackage(market.packageName);
		listen(url, null);
		earn("102");
		assertEquals("start1", events.get(0));
		waitFor(() -> "3".equals(state(url)));
	}

	@Test
	public void failedOfflineAndInvalidOffersDoNotDownload() throws Exception {
		App bad = offer("105", "missing_105.apk");
		listen(bad.mAppApkUrl, null);
		MoneyUtil.downloadApp(ctx, bad);
		waitFor(() -> events.contains("failed"));
		// A failed download leaves the row at "0"; a new request sets "1" at once, before its own
		// failure resets it.
		assertEquals("0", state(bad.mAppApkUrl));
		MoneyUtil.downloadApp(ctx, bad);
		assertEquals("1", state(bad.mAppApkUrl));
		waitFor(() -> "0".equals(state(bad.mAppApkUrl)));
		App noId = offer(" ", "notes_101.apk");
		MoneyUtil.downloadApp(ctx, noId);
		MoneyUtil.downloadApp(ctx, null);
		// A blank id or a null offer writes no row.
		assertEquals("", state(noId.mAppApkUrl));
		list();
		offline();
		earn("101");
		assertEquals("请联网后再试", toast());
		// noId has the URL of offer 101, so this reads the row the offline tap left at "0" without
		// downloading.
		assertEquals("0", state(noId.mAppApkUrl));
	}

	@Test
	public void stateSetToInstalledMidwayFailsTheDownloadInsteadOfInstallingThePart() throws Exception {
		String url = sBackend.baseUrl() + "/apks/notes_101.apk";
		// Marking the package installed during the download makes it fail: the partial file is
		// deleted and no installer starts.
		listen(url, () -> DBApp.DB().updateDownStateInstalled("com.example.offer.notes"));
		earn("101");
		waitFor(() -> events.contains("failed") || events.contains("ok"));
		assertEquals(Arrays.asList("start1", "failed"), events);
		assertFalse(file(url).exists());
		assertNull(shadowOf(ctx).getNextStartedActivity());
	}

	@Test
	public void localFileLargerThanTheApkIsDownloadedAgainFromTheStart() throws Exception {
		String url = sBackend.baseUrl() + "/apks/notes_101.apk";
		byte[] whole = new URL(url).openStream().readAllBytes();
		file(url).getParentFile().mkdirs();
		// A local file one byte larger than the APK is discarded and written again from byte zero.
		try (FileOutputStream out = new FileOutputStream(file(url))) { out.write(new byte[whole.length + 1]); }
		earn("101");
		waitFor(() -> "3".equals(state(url)));
		assertArrayEquals(whole, Files.readAllBytes(file(url).toPath()));
	}

	@Test
	public void cancelledDownloadReleasesItsWakeLock() throws Exception {
		String url = sBackend.baseUrl() + "/apks/game_103.apk";
		final AppDownloadHelper d = AppDownloadHelper.getDownloader(ctx, url);
		listen(url, () -> d.pause());
		earn("103");
		// The pause in onStart keeps the task alive, so the wake lock is still held when cancel
		// runs.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		d.cancel(true);
		waitFor(() -> d.getStatus() == AsyncTask.Status.FINISHED);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void installedOfferWithoutMarketsIsStartedNotDownloaded() throws Exception {
		App a = offer("101", "notes_101.apk");
		launchable(a.mAppPKName);
		MoneyUtil.downloadApp(ctx, a);
		// With the package installed and launchable, downloadApp launches it and writes neither a
		// row nor a file.
		assertEquals(a.mAppPKName, shadowOf(ctx).getNextStartedActivity().getComponent().getPackageName());
		assertEquals("", state(a.mAppApkUrl));
		assertFalse(file(a.mAppApkUrl).exists());
	}

	private void launchable(String pk) {
		ParsingJobTest.install(pk);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pk);
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pk;
		ri.activityInfo.name = pk + ".Main";
		// Registers a launcher activity so the package manager can resolve a launch intent for pk.
		shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(launcher, ri);
	}

	private void broadcast(String action, String pk) throws Exception {
		Intent i = new Intent(action, Uri.parse("package:" + pk));
		// Creates each manifest receiver matching the intent and calls onReceive directly, so the
		// broadcast is handled before the next line runs.
		for (ResolveInfo r : ctx.getPackageManager().queryBroadcastReceivers(i, 0)) {
			((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(ctx, i);
		}
	}

	@Test
	public void packageBroadcastsMarkRowsReportAndLaunchRecordedPackages() throws Exception {
		String pk = "com.example.offer.notes";
		for (String id : new String[] { "101", "107" }) {
			App a = offer(id, "notes_" + id + ".apk");
			a.mAppPKName = pk;
			DBApp.DB().insertData(a);
		}
		broadcast(Intent.ACTION_PACKAGE_ADDED, pk);
		// Both rows sharing the package move to "4"; there is no launch yet because the package is
		// not in key_app_pkname.
		assertEquals(2, DBApp.DB().queryData("", 0, "", "down='4'").size());
		assertNull(shadowOf(ctx).getNextStartedActivity());
		waitFor(() -> reports("101").equals(Arrays.asList("3")));
		launchable(pk);
		// Once recorded in key_app_pkname, the next install broadcast also launches the package.
		SPUtils.addToSet("key_app_pkname", pk);
		broadcast(Intent.ACTION_PACKAGE_ADDED, pk);
		assertEquals(pk, shadowOf(ctx).getNextStartedActivity().getComponent().getPackageName());
		// an update removes the old package with EXTRA_REPLACING: still installed, nothing reported
		new ListenReceiver().onReceive(ctx, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pk)).putExtra(Intent.EXTRA_REPLACING, true));
		assertEquals(2, DBApp.DB().queryData("", 0, "", "down='4'").size());
		broadcast(Intent.ACTION_PACKAGE_REMOVED, pk);
		// A real removal moves both rows to "5" and adds a report "4", sorted after the two "3"s.
		assertEquals(2, DBApp.DB().queryData("", 0, "", "down='5'").size());
		waitFor(() -> reports("101").equals(Arrays.asList("3", "3", "4")));
		broadcast(Intent.ACTION_PACKAGE_CHANGED, pk);
		new ListenReceiver().onReceive(ctx, new Intent("TEST"));
		// CHANGED and an unknown action change no rows and start nothing.
		assertEquals(2, DBApp.DB().queryData("", 0, "", "down='5'").size());
		assertNull(shadowOf(ctx).getNextStartedActivity());
	}
}
