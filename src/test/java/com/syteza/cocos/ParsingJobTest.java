/*
 * Parses backend answers and literal JSON arrays into `App`, `NavItem`, `AppClass`, `BlockItem`
 * and `Goods` objects, checking filters, defaults and rounding. Packages registered with
 * Robolectric's shadow package manager decide which apps count as installed, and that drives the
 * ordering and limits of the `parseJSONex` variants.
 */
package com.syteza.cocos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.syteza.cocos.core.*;
import com.syteza.cocos.utils.NetUtils;

import java.util.*;

import org.json.*;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ParsingJobTest extends AppTestBase {

	/**
	 * Registers a package with the shadow package manager so that installation checks see it.
	 */
	static void install(String pk) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pk;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
	}

	/**
	 * Joins app ids with a trailing comma, for example "1,2,".
	 */
	static String ids(List<App> apps) {
		String s = "";
		for (App a : apps) s += a.mAppID + ",";
		return s;
	}

	/**
	 * Fetches a backend path, waits for its single answer and returns the "data" object; the error
	 * callback is null.
	 */
	JSONObject get(String path) throws Exception {
		List<String> got = new ArrayList<>();
		NetUtils.NetRequest(NetUtils.URL(path), got::add, null);
		waitFor(() -> got.size() == 1);
		return new JSONObject(got.get(0)).getJSONObject("data");
	}

	@Test
	public void backendAnswersParse() throws Exception {
		install("com.example.offer.weather");
		JSONObject one = get("/appstore/apponeex?id=101");
		App a = App.parseJSON(one.getJSONObject("result"));
		assertEquals("101口袋记账014700096000003.2", a.mAppID + a.mAppName + a.mAppWAG + a.mAppTime + a.mAppSize);
		assertEquals("103,201,102,", ids(App.parseJSONex(one.getJSONArray("recom"), true, 5)));
		NavItem n = NavItem.parseNavItems(get("/shopping/shoppinglistnav").getJSONArray("result")).get(3);
		assertEquals("2女装", n.mType + n.mTitle);
	}

	@Test
	public void appListFiltersFillsAndSorts() throws Exception {
		install("p.in1");
		install("p.in3");
		// The entry without an id, the blank id and the bare string are dropped, leaving apps 1 to
		// 5. Packages "p.in1" and "p.in3" are installed, while 2, 4 and 5 are not.
		JSONArray ja = new JSONArray("[{id:'1',weight:5,pkname:'p.in1',size:3.14159,jiang:1.006},{name:'no id'},{id:'  '},'x',"
				+ "{id:'2',weight:1,pkname:'p.un2',updates:[{time:1,contents:['old']},{time:2,contents:['n1','n2']}]},"
				+ "{id:'3',weight:3,pkname:'p.in3'},{id:'4',weight:2,pkname:'p.un4'},{id:'5',weight:2,pkname:'p.un5',wag:'1',updates:[{}]}]");
		assertEquals("1,2,3,4,5,", ids(App.parseJSON(ja)));
		// Uninstalled apps 2, 4 and 5 always come first. With limit 4, one installed app fills the
		// total, while limit 1 adds none and still keeps all three uninstalled apps.
		assertEquals("2,4,5,1,", ids(App.parseJSONex(ja, true, 4)));
		assertEquals("2,4,5,", ids(App.parseJSONex(ja, true, 1)));
		// Limit 9 or 0 appends both installed apps; the third argument switches their order
		// between "1,3" and "3,1".
		assertEquals("2,4,5,1,3,", ids(App.parseJSONex(ja, true, true, 9)));
		assertEquals("2,4,5,3,1,", ids(App.parseJSONex(ja, true, false, 0)));
		assertEquals("2,4,5,", ids(App.parseJSONUninstall(ja)));
		assertTrue(App.parseJSON((JSONArray) null).isEmpty());
		List<App> l = App.parseJSON(ja);
		App a = l.get(0), b = l.get(1), c = l.get(2), e = l.get(4);
		// Size 3.14159 becomes 3.14 and jiang 1.006 becomes 1.01. App 2 takes the contents and
		// time of its time-2 update. App 3 gets defaults: WAG "0", empty name and url, no updates,
		// time 0, size 0.0. App 5's empty update gives no contents and time 0.
		assertEquals("3.14 1.01 [n1, n2]2 0|[]0|0.0 1[]0", a.mAppSize + " " + a.mAppJiang + " " + b.mAppUpdates + b.mAppTime + " "
				+ c.mAppWAG + c.mAppName + c.mAppUrl + "|" + c.mAppUpdates + c.mAppTime + "|" + c.mAppSize + " " + e.mAppWAG + e.mAppUpdates + e.mAppTime);
		assertFalse(App.isAppOK(App.parseJSON((JSONObject) null)));
	}

	@Test
	public void classNavBlockAndGoodsDefaults() throws Exception {
		ArrayList<AppClass> cls = AppClass.parseJSON(new JSONArray("[{title:'游戏',flag:'game'},{},null]"));
		// A null entry still yields an object whose title is null, while `{}` yields empty title
		// and flag.
		assertEquals("游戏game||null", cls.get(0).mTitle + cls.get(0).mFlag + "|" + cls.get(1).mTitle + cls.get(1).mFlag + "|" + cls.get(2).mTitle);
		ArrayList<NavItem> n = NavItem.parseNavItems(new JSONArray("[{type:'1',title:'a',url:'u',flag:'hot'},{title:'b'},5]"));
		// A non-object entry yields an item with type "0"; a missing type on an object stays
		// empty.
		assertEquals("1auhot|b|0", n.get(0).mType + n.get(0).mTitle + n.get(0).mUrl + n.get(0).mFlag + "|" + n.get(1).mType + n.get(1).mTitle + "|" + n.get(2).mType);
		BlockItem b = BlockItem.parseToolItems(new JSONArray("[{flag:'f',title:'t',des:'d',tag:'http://u'},{}]")).get(0);
		assertEquals("ftdhttp://u0", b.mFlag + b.mTitle + b.mDes + b.mTag + b.mTmp + b.mResID);
		ArrayList<Goods> gs = Goods.parseJSON(new JSONArray("[{id:'g',money:'9.9',weight:3,imgs:['a','b']},{id:' '},null]"));
		// All three goods entries are kept, including the blank id and null ones. The money string
		// "9.9" is kept as is, and the images array becomes a list.
		assertEquals("3 9.9 0.0 [a, b]|", gs.size() + " " + gs.get(0).mMoney + " " + gs.get(0).mWeight + " " + gs.get(0).mImgs + "|" + gs.get(1).mName + gs.get(1).mUrl);
		assertTrue(Goods.isGoodsOK(gs.get(0)));
		assertFalse(Goods.isGoodsOK(gs.get(1)) || Goods.isGoodsOK(gs.get(2)));
	}
}
