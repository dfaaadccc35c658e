/*
 * Exercises the network helpers end to end against the test backend `sBackend`. It covers cached
 * and preloaded GET and POST requests, their fallbacks on failure and offline, URL building,
 * app-state reports and the update-check toasts. Each test appends callback results to the shared
 * `got` and `errs` lists, so an index such as `got.get(3)` means the fourth answer delivered in
 * that test, in callback order. Request counting, settling and backend lookups come from the
 * statically imported `SessionUserJobTest` helpers.
 */
package com.syteza.cocos;

import static com.syteza.cocos.SessionUserJobTest.*;
import static com.syteza.cocos.utils.NetUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;

import com.syteza.cocos.core.*;
import com.syteza.cocos.utils.*;

import java.util.*;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

public class NetReportJobTest extends AppTestBase {
	Application c;
	List<String> got = new ArrayList<>();
	List<Object> errs = new ArrayList<>();

	@Before
	public void init() {
		c = RuntimeEnvironment.getApplication();
	}

	static HashMap<String, String> map(String... kv) {
		HashMap<String, String> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	@Test
	public void receivedBytesCountLeavesNoFileOpen() {
		// Counts this process's open descriptors through `/proc/self/fd`. The slack of 50 over 100
		// calls tolerates unrelated descriptors but fails if every call leaves one open.
		int open = new java.io.File("/proc/self/fd").list().length;
		for (int i = 0; i < 100; i++) getTotalReceivedBytes();
		assertTrue(new java.io.File("/proc/self/fd").list().length < open + 50);
	}

	@Test
	public void getRequestCachesPreloadsAndFallsBack() throws Exception {
		String url = URL("/checkupdate?appflag=appflag_money&appcode=1"), bad = URL("/none");
		NetRequest(url, got::add, errs::add);
		waitFor(() -> got.size() == 1);
		assertEquals("1", jo(got.get(0)).getJSONObject("data").getString("new"));
		assertEquals(got.get(0), GUtils.readCache(url));
		GUtils.saveCache(url, "old");
		// With these two flags the cached "old" is delivered synchronously as `got[1]`, before any
		// waiting, and the network answer follows as `got[2]`.
		NetRequest(url, true, false, got::add, errs::add);
		assertEquals("old", got.get(1));
		waitFor(() -> got.size() == 3);
		// The single concatenated comparison expects the network answer to match the first one
		// while the cache still holds "old", so this call does not overwrite the cache.
		assertEquals(got.get(0) + "old", got.get(2) + GUtils.readCache(url));
		NetRequest(bad, got::add, errs::add);
		// A failing URL with no cache reports only an error; nothing reaches `got`, which is why
		// "kept" later lands at index 3.
		waitFor(() -> errs.size() == 1);
		GUtils.saveCache(bad, "kept");
		NetRequest(bad, got::add, errs::add);
		waitFor(() -> errs.size() == 2);
		// On failure the cached value is delivered as a success as well as the error.
		assertEquals("kept", got.get(3));
		offline();
		NetRequest(url, got::add, errs::add);
		assertEquals("old", got.get(4));
		// Offline, the cached value comes back at once and no request is queued.
		assertEquals(0, inFlight());
	}

	@Test
	public void postRequestSendsParamsCachesAndFallsBack() throws Exception {
		String url = URL("/feedback?love=688");
		NetRequest(url, map("content", "好用", "contact", "q1"), got::add, errs::add);
		waitFor(() -> got.size() == 1);
		// `stored(..., 1, ...)` reads the newest record and concatenates its "content" and
		// "contact" values.
		assertEquals("好用q1", stored("/feedback", 1, "content", "contact"));
		NetRequest(url, map("content", ""), true, false, got::add, errs::add);
		// The preload returns the first answer even though the parameters differ, so the POST
		// cache is keyed by URL alone.
		assertEquals(got.get(0), got.get(1));
		waitFor(() -> got.size() == 3);
		assertEquals(got.get(0), GUtils.readCache(url));
		NetRequest(URL("/none"), map("a", "1"), got::add, errs::add);
		waitFor(() -> errs.size() == 1);
		// Unlike GET, a failing uncached POST also delivers an empty string to the success
		// callback.
		assertEquals("", got.get(3));
		offline();
		NetRequest(url, map("content", "x"), got::add, errs::add);
		assertEquals(got.get(0), got.get(4));
		assertEquals(0, inFlight());
	}

	@Test
	public void urlBuildersAndPublishAddress() {
		String b = sBackend.baseUrl();
		// Surrounding spaces are trimmed and repeated leading slashes collapse to one before
		// joining the base URL.
		assertEquals(b + "/a/b?x=1", URL(" //a/b?x=1 "));
		assertEquals(b, URL(""));
		// A trailing "?" is not doubled when parameters are appended; a path with an existing
		// query gets them joined with "&".
		assertEquals(b + "/p?k=v", URL("/p?", map("k", "v")));
		String u = URL("p?x=1", map("k", "v", "j", "w"));
		assertTrue(u, u.equals(b + "/p?x=1&k=v&j=w") || u.equals(b + "/p?x=1&j=w&k=v"));
		String ex = URLex("/p?love=1&channel=c9");
		// `URLex` keeps the given query and appends platform, appcode, appflag and an "rt" value.
		assertTrue(ex, ex.startsWith(b + "/p?love=1&channel=c9&platform=android&appcode=20160808&appflag=appflag_money&rt="));
		assertEquals("", URLex(""));
		NU(c);
		assertEquals("http://www.app-alt.example/x", URL("x"));
	}

	@Test
	public void netStringRequestAnswersFromCacheAtOnceOffline() throws Exception {
		String url = URL("/checkupdate?appflag=appflag_recom");
		GUtils.saveCache(url, "cached");
		// Online with a cached value, nothing is delivered synchronously; only offline does the
		// request answer from cache immediately.
		new NetStringRequest(url, got::add, errs::add);
		assertTrue(got.isEmpty());
		offline();
		new NetStringRequest(url, got::add, errs::add);
		assertEquals("[cached]", got.toString());
	}

	@Test
	public void reportAppSendsStatePerKey() throws Exception {
		App app = new App("103", "");
		String s = "";
		// The keys map to states 1 to 4 in order, so the first record "1031list" is appid 103,
		// state 1, pos "list".
		for (String k : new String[] {"download", "tryinstall", "install", "uninstall"}) {
			ReportUtils.reportApp(c, app, "key_app_" + k, "list");
			settle();
			s += stored("/appstore/appman", 1, "appid", "state", "pos") + ",";
		}
		assertEquals("1031list,1032list,1033list,1034list,", s);
		int n = sBackend.stored("/appstore/appman").size();
		ReportUtils.reportApp(c, app, "key_other", "");
		assertEquals(1, inFlight());
		settle();
		// A blank id, a null app and a null key each return without queuing anything.
		ReportUtils.reportApp(c, new App(" ", "x"), ReportUtils.KEY_APP_INSTALL, "");
		ReportUtils.reportApp(c, null, ReportUtils.KEY_APP_INSTALL, "");
		ReportUtils.reportApp(c, app, null, "");
		assertEquals(0, inFlight());
		assertEquals(n, sBackend.stored("/appstore/appman").size());
	}

	/**
	 * Waits until an activity start is recorded, then consumes and returns it.
	 */
	Intent started(Activity a) throws Exception {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void tryReportAndCheckUpdateToasts() throws Exception {
		ComUser.saveUserForPhone(jo("{id:'r5'}"));
		GUtils.tryReport(c);
		settle();
		// The report carries the saved phone user's id with the app flag and app code.
		assertEquals("r5appflag_money20160808", stored("/userreport", 1, "userid", "appflag", "appcode"));
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// The first flag shows the "checking" toast immediately; the newer-version toast follows
		// when the answer arrives.
		GUtils.checkUpdate(act, true, false);
		assertEquals("正在检查版本更新", toast());
		waitFor(() -> toast().equals("新版本发布啦!"));
		GUtils.checkUpdate(act, false, true);
		// Without the store package installed, the started intent has no package; after installing
		// `TX` it targets that package.
		assertNull(started(act).getPackage());
		ParsingJobTest.install(UtilitiesJobTest.TX);
		GUtils.checkUpdate(act, false, true);
		assertEquals(UtilitiesJobTest.TX, started(act).getPackage());
		// Raising the installed version code to 20160901, above app code 20160808, makes the check
		// answer "already latest".
		shadowOf(c.getPackageManager()).getInternalMutablePackageInfo(c.getPackageName()).versionCode = 20160901;
		GUtils.checkUpdate(act, true, true);
		waitFor(() -> toast().equals("已经是最新版本啦!"));
		BASEURL = sBackend.baseUrl() + "/none";
		GUtils.checkUpdate(act, true, true);
		waitFor(() -> toast().equals("未更新成功,请稍后再试!"));
		// This base URL returns an answer that is not an update payload; with the first flag false
		// it produces neither a toast nor an activity start.
		BASEURL = sBackend.baseUrl() + "/feedback?to=";
		int t = ShadowToast.shownToastCount();
		GUtils.checkUpdate(act, false, true);
		settle();
		assertEquals(t, ShadowToast.shownToastCount());
		assertNull(shadowOf(act).getNextStartedActivity());
	}
}
