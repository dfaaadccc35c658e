/*
 * Tests login state, per-platform user profiles and push binding, and supplies static helpers used
 * by the other tests. Profiles are saved through `ComUser` into preferences keyed per user id, so
 * logging out clears the current user but leaves each profile readable. Push binding is recorded
 * per user in preferences and requests are inspected through the backend's stored records.
 */
package com.syteza.cocos;

import static org.junit.Assert.*;

import android.content.Context;

import com.syteza.cocos.core.*;
import com.syteza.cocos.utils.*;

import java.util.List;

import org.json.JSONObject;
import org.junit.*;
import org.robolectric.RuntimeEnvironment;

public class SessionUserJobTest extends AppTestBase {
	Context c;

	@Before
	public void init() {
		c = RuntimeEnvironment.getApplication();
	}

	/** Requests of this test's queue not finished yet. */
	static int inFlight() {
		final int[] n = {0};
		// The filter counts each queued request and returns false, since the count never goes
		// negative, so nothing is cancelled; the one-element array lets the lambda change the
		// count.
		NetUtils.getRQ().cancelAll(r -> ++n[0] < 0);
		return n[0];
	}

	static void settle() throws Exception {
		waitFor(() -> inFlight() == 0);
	}

	/**
	 * `back` counts from the newest record: 1 is the last, 2 the one before. It concatenates the
	 * values for `keys`, and `getString` throws if a key is missing.
	 */
	static String stored(String path, int back, String... keys) throws Exception {
		List<JSONObject> l = sBackend.stored(path);
		String s = "";
		for (String k : keys) s += l.get(l.size() - back).getString(k);
		return s;
	}

	static JSONObject jo(String json) throws Exception {
		return new JSONObject(json);
	}

	@Test
	public void tryLiveSavesSessionThenUuidOnlyOnStatus0() throws Exception {
		NetUtils.BASEURL = sBackend.baseUrl() + "/feedback?to=";
		ZUser.tryLive(c);
		NetUtils.BASEURL = sBackend.baseUrl() + "/none";
		ZUser.tryLive(c);
		settle();
		// Neither the non-session answer nor the failing URL logs in or registers the device.
		assertFalse(ZUser.isLogined() || ZUser.isRegisted());
		NetUtils.setBaseURLDev();
		ZUser.tryLive(c);
		waitFor(() -> ZUser.isLogined());
		// A successful live call stores the device id as the UUID; logging out afterwards keeps
		// the registered state.
		assertEquals(GUtils.getDeviceID(c, true), ZUser.getUUID());
		ZUser.loginOut();
		assertTrue(!ZUser.isLogined() && ZUser.isRegisted());
	}

	static void is(String all) {
		ComUser u = ComUser.getCurUser();
		// Compares id, name, sex, head, city and platform joined by commas.
		assertEquals(all, u.mUserId + "," + u.mName + "," + u.mSex + "," + u.mHead + "," + u.mCity + "," + u.mPlatform);
	}

	@Test
	public void platformProfilesStoredPerUserAndReadBack() throws Exception {
		assertNull(ComUser.getCurUser());
		// An empty `figureurl_2` falls back to `figureurl_qq_2`; for QQ, province wins over city
		// when both are present.
		ComUser.saveUserForQQ("q1", jo("{figureurl_2:'',figureurl_qq_2:'h2',nickname:'Ann',city:'Wuhan',gender:'女'}"));
		is("q1,Ann,女,h2,Wuhan,qq");
		ComUser.saveUserForQQ("q2", jo("{figureurl_2:'h1',figureurl_qq_2:'h2',province:'Hubei',city:'Wuhan'}"));
		is("q2,,,h1,Hubei,qq");
		// An empty id argument falls back to the JSON id, while a given id wins (w2 over w9).
		// Gender "m" and "f" map to 男 and 女.
		ComUser.saveUserForWeibo("", jo("{id:'w1',profile_image_url:'p',screen_name:'sn',city:'Xi',gender:'m'}"));
		is("w1,sn,男,p,Xi,wb");
		ComUser.saveUserForWeibo("w2", jo("{id:'w9',avatar_large:'a',name:'N',location:'L',gender:'f'}"));
		is("w2,N,女,a,L,wb");
		// For Weixin, sex 1 and 2 map to 男 and 女, and city wins over province, falling back to
		// province when city is absent.
		ComUser.saveUserForWeixin("", jo("{openid:'x1',headimgurl:'hx',nickname:'Wx',province:'GD',sex:1}"));
		is("x1,Wx,男,hx,GD,wx");
		ComUser.saveUserForWeixin("x2", jo("{openid:'x9',city:'SZ',province:'GD',sex:2}"));
		is("x2,,女,,SZ,wx");
		ComUser.saveUserForPhone(jo("{id:'p1',name:'Tom',head:'ph'}"));
		is("p1,Tom,,ph,,phone");
		assertTrue(ComUser.getCurUser().mRegisted);
		ComUser.logoutUser();
		assertNull(ComUser.getCurUser());
		// Both profiles remain after logout; the null default confirms the stored value is really
		// present.
		assertEquals("AnnTom", SPUtils.getSPValue(ComUser.getKey("q1", "name"), "") + SPUtils.getSPValue(ComUser.getKey("p1", "name"), ""));
		assertEquals("Ann", SPUtils.getSPValue(ComUser.getKey("q1", "name"), null));
		// Saving with no id still returns an object but does not make it the current user; null
		// JSON returns null.
		assertNotNull(ComUser.saveUserForQQ("", jo("{nickname:'NoId'}")));
		assertNull(ComUser.getCurUser());
		assertNull(ComUser.saveUserForWeixin("x3", null));
	}

	@Test
	public void bindPushOncePerUserAndRetryAfterRefusal() throws Exception {
		ComUser.tryBindPush(c, "cid-0");
		// Without a current user no bind request is sent.
		assertEquals(0, inFlight());
		ComUser.saveUserForPhone(jo("{id:'u7'}"));
		ComUser.tryBindPush(c, "");
		settle();
		// An empty client id sends a request, but the user is not marked bound, so a later call
		// retries.
		assertFalse(SPUtils.getSPValue(ComUser.getPushKey("u7"), false));
		ComUser.tryBindPush(c, "cid-7");
		waitFor(() -> SPUtils.getSPValue(ComUser.getPushKey("u7"), false));
		ComUser.tryBindPush(c, "cid-7");
		// Once a user is marked bound, a repeat call queues nothing; a new user binds separately.
		assertEquals(0, inFlight());
		ComUser.saveUserForWeixin("u8", jo("{}"));
		ComUser.tryBindPush(c, "cid-8");
		waitFor(() -> SPUtils.getSPValue(ComUser.getPushKey("u8"), false));
		assertEquals("u8cid-8appflag_money", stored("/userbindpush", 1, "userid", "cid", "appflag"));
		assertEquals("u7cid-7", stored("/userbindpush", 2, "userid", "cid"));
	}
}
