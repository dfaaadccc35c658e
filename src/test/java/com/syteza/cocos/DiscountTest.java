/*
 * Exercises the discount screen's nav grid, filled from the server answer, from a bundled default
 * when offline, or from a saved cache. It also checks the tab strip bound to the page pager and
 * the delivery of activity results to a page. The nested subclasses change what initFragments
 * registers, giving two pages or a page that records its result.
 */
package com.syteza.cocos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.syteza.cocos.StoreAppTest.t;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.syteza.cocos.activities.ActivityDiscount;
import com.syteza.cocos.fragment.FragmentDiscount;
import com.syteza.cocos.utils.GUtils;
import com.syteza.cocos.utils.NetUtils;
import com.syteza.cocos.widgets.TabStrip;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class DiscountTest extends AppTestBase {

	/**
	 * initFragments runs twice so the pager has a page at index 1 for the tab and recreate tests.
	 */
	public static class TwoPages extends ActivityDiscount {
		@Override
		protected void initFragments() {
			super.initFragments();
			super.initFragments();
		}
	}

	public static class ResultPage extends FragmentDiscount {
		/**
		 * The Intent last passed to onActivityResult; stays null until a result arrives.
		 */
		Intent mResult;

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			mResult = data;
		}
	}

	public static class ResultPages extends ActivityDiscount {
		@Override
		protected void initFragments() {
			// Registers a single ResultPage in place of the default pages, titled like the default
			// screen.
			mFragmentClassList.add(ResultPage.class.getName());
			mTitles.add("购折扣");
		}
	}

	/**
	 * Builds a fresh cell from the adapter rather than reading an on-screen child, so cells can be
	 * checked before layout.
	 */
	static View cell(GridView g, int i) {
		return g.getAdapter().getView(i, null, g);
	}

	static String title(GridView g, int i) {
		return t(cell(g, i), R.id.des);
	}

	@Test
	public void gridShowsNavAnswerAndOpensCells() throws Exception {
		ActivityDiscount act = Robolectric.buildActivity(ActivityDiscount.class).setup().get();
		assertEquals("购折扣", t(act, R.id.titlebar_title));
		GridView g = act.findViewById(R.id.layout_nav);
		waitFor(() -> "今日特价".equals(title(g, 0)));
		// The grid holds nine cells; cells 4 to 8 hide title and icon, and clicking them starts no
		// activity.
		assertEquals(9, g.getAdapter().getCount());
		assertEquals("女装", title(g, 3));
		for (int i = 4; i < 9; i++) {
			View empty = cell(g, i);
			assertEquals(View.INVISIBLE, empty.findViewById(R.id.des).getVisibility());
			assertEquals(View.INVISIBLE, empty.findViewById(R.id.icon).getVisibility());
			empty.performClick();
			assertNull(shadowOf(act).getNextStartedActivity());
		}
		cell(g, 1).performClick();
		Intent web = shadowOf(act).getNextStartedActivity();
		// The web screen's three extras are joined with "|" so one assertion checks title, URL and
		// fixed-title flag.
		assertEquals("九块九|" + sBackend.baseUrl() + "/shopping/nav/nine.html|true",
				web.getStringExtra("ik_title") + "|" + web.getStringExtra("ik_url") + "|" + web.getBooleanExtra("ik_fixtitle", false));
	}

	@Test
	public void offlineShowsBundledDefaultThenCacheWithHint() throws Exception {
		offline();
		GridView g = Robolectric.buildActivity(ActivityDiscount.class).setup().get().findViewById(R.id.layout_nav);
		assertEquals("请联网获取最新内容", toast());
		assertEquals(9, g.getAdapter().getCount());
		assertEquals("淘宝", title(g, 0));

		// The cache is keyed by the same URL the screen requests and holds two entries, the first
		// with an empty title.
		GUtils.saveCache(NetUtils.URL("/shopping/shoppinglistnav?love=688"),
				"{\"status\":\"0\",\"data\":{\"result\":[{\"title\":\"\",\"url\":\"http://a.example\"},{\"title\":\"B\",\"url\":\"http://b.example\"}]}}");
		ActivityDiscount act = Robolectric.buildActivity(ActivityDiscount.class).setup().get();
		g = act.findViewById(R.id.layout_nav);
		// Two cached entries give a six-cell grid, and the empty-titled cell opens the web screen
		// under a fallback title.
		assertEquals(6, g.getAdapter().getCount());
		assertEquals("B", title(g, 1));
		cell(g, 0).performClick();
		assertEquals("导航", shadowOf(act).getNextStartedActivity().getStringExtra("ik_title"));
	}

	@Test
	public void tabStripTracksPager() throws Exception {
		TwoPages act = Robolectric.buildActivity(TwoPages.class).setup().get();
		ViewPager pager = act.findViewById(R.id.pages);
		TabStrip strip = (TabStrip) ReflectionHelpers.getField(act, "mTabStrip");
		pager.setCurrentItem(1, true);
		// Idling lets the smooth scroll run; computeScroll then settles the pager on the new page
		// before the strip is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		pager.computeScroll();
		assertEquals(1, strip.getCurrentSelectedTabIndex());
		strip.getChildAt(0).performClick();
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void recreatedPagerActivatesTheShownPage() throws Exception {
		// recreate rebuilds the activity, so the pager works with restored fragments rather than
		// newly created ones.
		ActivityController<TwoPages> c = Robolectric.buildActivity(TwoPages.class).setup().recreate();
		ViewPager pager = c.get().findViewById(R.id.pages);
		pager.setCurrentItem(1, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		pager.computeScroll();
		assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(1).isAdded());
	}

	@Test
	public void pageGetsTheResultOfWhatItStarted() {
		ResultPages act = Robolectric.buildActivity(ResultPages.class).setup().get();
		ViewPager pager = act.findViewById(R.id.pages);
		ResultPage page = (ResultPage) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
		Intent pick = new Intent(Intent.ACTION_PICK);
		page.startActivityForResult(pick, 5);
		Intent data = new Intent().putExtra("picked", "1");
		// The result goes to the activity, which must route it to the fragment that made the
		// request; assertSame checks that the very same Intent arrives.
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, data);
		assertSame(data, page.mResult);
	}
}
