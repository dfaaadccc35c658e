/*
 * Robolectric tests for the goods detail screen ActivityGoods. open() starts it through
 * Goods.gotoGoodsPage with only an id set, builds it from the captured intent and runs the main
 * looper for 300 ms. It returns the controller so that tests can pause and resume the screen. The
 * tests check the loaded detail, the image pager with its indicator dots, the buy link and code
 * dialog, loading on resume after an offline start, and the toasts for goods without a link and
 * for unknown ids.
 */
package com.syteza.cocos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.syteza.cocos.StoreAppTest.t;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syteza.cocos.activities.ActivityGoods;
import com.syteza.cocos.core.Goods;
import com.syteza.cocos.widgets.ImgDialog;
import com.syteza.cocos.widgets.ImgPager;
import com.syteza.cocos.widgets.ImgsWindow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StoreGoodsTest extends AppTestBase {

	ActivityController<ActivityGoods> open(String id) {
		Application app = RuntimeEnvironment.getApplication();
		Goods g = new Goods();
		g.mID = id;
		Goods.gotoGoodsPage(app, g);
		ActivityController<ActivityGoods> c = Robolectric.buildActivity(ActivityGoods.class, shadowOf(app).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return c;
	}

	/**
	 * Resource id that the dot's background was created from, used to tell the focused dot from
	 * the normal ones.
	 */
	static int res(ViewGroup dots, int i) {
		return shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId();
	}

	@Test
	public void goodsPageShowsDetailPagerBuyAndCode() throws Exception {
		ActivityController<ActivityGoods> c = open("g1");
		ActivityGoods act = c.get();
		waitFor(() -> ((TextView) act.findViewById(R.id.title)).length() > 0);
		assertEquals("保温杯 500ml|保温12小时，送杯套。|￥39.9元", t(act, R.id.title) + "|" + t(act, R.id.content) + "|" + t(act, R.id.money));
		ViewPager pager = act.findViewById(R.id.guide_pages);
		ViewGroup dots = act.findViewById(R.id.guide_points_layout);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, dots.getChildCount());
		// Moving to page 1 must give the second dot focus and leave the first one normal.
		pager.setCurrentItem(1);
		assertEquals(R.drawable.page_indicator_normal, res(dots, 0));
		assertEquals(R.drawable.page_indicator_focused, res(dots, 1));
		pager.getChildAt(1).findViewById(R.id.img).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ImgsWindow);
		((ImgPager) act.findViewById(R.id.imgpager)).setData(new ArrayList<>(Arrays.asList(sBackend.baseUrl() + "/img/goods_g1.png")));
		// Replacing the data with one URL must rebuild both the pager and the dots down to one
		// entry each.
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(1, pager.getChildCount());
		assertEquals(1, dots.getChildCount());

		assertTrue(act.findViewById(R.id.btn_goto).isShown());
		act.findViewById(R.id.btn_goto).performClick();
		assertEquals(sBackend.baseUrl() + "/shopping/goods/g1.html", shadowOf(act).getNextStartedActivity().getStringExtra("ik_url"));
		act.findViewById(R.id.btn_set0).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ImgDialog);

		((TextView) act.findViewById(R.id.title)).setText("");
		// The title is cleared by hand before the pause and resume. Finding it still empty shows
		// that resuming does not reload a page that has already loaded.
		c.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals("", t(act, R.id.title));
	}

	@Test
	public void goodsOpenedOfflineLoadOnResumeOnline() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = cm.getActiveNetworkInfo();
		// With no active network the first load is skipped and the title stays empty. The saved
		// NetworkInfo is put back before the resume.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<ActivityGoods> c = open("g1");
		assertEquals("", t(c.get(), R.id.title));
		shadowOf(cm).setActiveNetworkInfo(on);
		// Resuming with the network back runs the load that the offline start skipped.
		c.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		waitFor(() -> t(c.get(), R.id.title).length() > 0);
		assertEquals("保温杯 500ml", t(c.get(), R.id.title));
	}

	@Test
	public void goodsWithoutUrlAndUnknownGoods() throws Exception {
		ActivityGoods act = open("g2").get();
		waitFor(() -> ((TextView) act.findViewById(R.id.title)).length() > 0);
		// g2 has no shop link, so the buy button is hidden and the code button shows a toast
		// instead of a dialog.
		assertFalse(act.findViewById(R.id.btn_goto).isShown());
		act.findViewById(R.id.btn_set0).performClick();
		assertEquals("未生成二维码 =.= ", toast());
		assertNull(ShadowDialog.getLatestDialog());

		// gx is unknown, so its toast arrives only after the reply. An empty id gets the same
		// toast at once.
		open("gx");
		waitFor(() -> "未知的商品".equals(toast()));
		ShadowToast.reset();
		open("");
		assertEquals("未知的商品", toast());
	}
}
