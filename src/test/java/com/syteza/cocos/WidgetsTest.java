package com.syteza.cocos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import static com.syteza.cocos.StoreAppTest.t;

import android.app.Activity;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.*;
import android.view.animation.Animation;
import android.widget.*;

import com.syteza.cocos.utils.CommonToast;
import com.syteza.cocos.widgets.*;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WidgetsTest extends AppTestBase {
	Activity act;
	String b;

	@Before
	public void host() {
		act = Robolectric.setupActivity(Activity.class);
		b = sBackend.baseUrl();
	}

	static int res(View v, boolean bg) {
		return shadowOf(bg ? v.getBackground() : ((NetImg) v).getDrawable()).getCreatedFromResId();
	}

	void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	// the colour of each page dot, in order
	static List<Integer> dots(BannerView bv) {
		final List<Integer> colors = new ArrayList<Integer>();
		bv.draw(new Canvas(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float x, float y, float r, Paint p) {
				colors.add(p.getColor());
			}
		});
		return colors;
	}

	String web() {
		return shadowOf(act).getNextStartedActivity().getStringExtra("ik_url");
	}

	@Test
	public void netImgShowsImageDefaultCircleAndFade() throws Exception {
		final Animation[] fade = {null};
		NetImg ok = new NetImg(act) {
			@Override
			public void startAnimation(Animation a) {
				fade[0] = a;
				super.startAnimation(a);
			}
		};
		ok.mIsNeedFadeAnimate = true;
		ok.loadImg(b + "/img/icon_102.png");
		NetImg bad = new NetImg(act), circle = new NetImg(act);
		bad.loadImg(b + "/img/none.png", R.drawable.btn_more);
		circle.setNeedToCircle(true);
		circle.loadImg(b + "/img/banner_3.png");
		waitFor(() -> ok.getDrawable() != null && bad.getDrawable() != null && circle.getDrawable() != null);
		Bitmap got = ((BitmapDrawable) ok.getDrawable()).getBitmap();
		assertEquals(72, got.getWidth());
		assertEquals(0xff19be6b, got.getPixel(0, 0));
		assertNotNull(fade[0]);
		assertEquals(R.drawable.btn_more, res(bad, false));
		assertEquals(0, ((BitmapDrawable) circle.getDrawable()).getBitmap().getPixel(0, 0));
	}

	@Test
	public void imgsWindowCountsPagesAndClosesOnTap() {
		ArrayList<String> imgs = new ArrayList<String>(Arrays.asList(b + "/img/nav_1.png", b + "/img/nav_2.png", b + "/img/nav_3.png"));
		ImgsWindow w = ImgsWindow.newImageWindow(act, imgs, 1);
		idle(0);
		ViewGroup box = w.findViewById(R.id.images_layout);
		ViewPager pager = (ViewPager) box.getChildAt(0);
		TextView counter = (TextView) box.getChildAt(1);
		assertEquals(" 2 / 3 ", counter.getText().toString());
		assertEquals(3, pager.getChildCount());
		pager.setCurrentItem(2);
		assertEquals(" 3 / 3 ", counter.getText().toString());
		pager.getChildAt(0).performClick();
		assertFalse(w.isShowing());
		assertNull(ImgsWindow.newImageWindow(act, imgs, 3));
	}

	@Test
	public void imgDialogFactories() {
		ImgDialog d = ImgDialog.newImgDialog(act, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), true);
		assertTrue(d.isShowing());
		assertEquals(View.GONE, d.findViewById(R.id.btn_close).getVisibility());
		d.findViewById(R.id.img_view).performClick();
		assertFalse(d.isShowing());

		d = ImgDialog.newImgDialog(act, R.drawable.bg_pop_guide, true);
		assertEquals(R.drawable.bg_pop_guide, res(d.findViewById(R.id.img_view), false));
		assertEquals(R.drawable.bg_alpha, res(d.findViewById(R.id.dialog_layout), true));

		d = ImgDialog.newImgDialogWithClose(act, R.drawable.bg_pop_guide, true);
		d.findViewById(R.id.btn_close).performClick();
		assertFalse(d.isShowing());

		d = ImgDialog.newImgDialogImgPop(act, b + "/img/banner_1.png", b + "/money/earn.html", true);
		assertEquals(b + "/img/banner_1.png", ((NetImg) d.findViewById(R.id.img_view)).mUrl);
		d.findViewById(R.id.img_view).performClick();
		assertTrue(web().startsWith(b + "/money/earn.html?love=688&platform=android"));
		assertFalse(d.isShowing());
		d = ImgDialog.newImgDialogImgPop(act, R.drawable.bg_pop_guide, "", true);
		d.findViewById(R.id.img_view).performClick();
		assertNull(shadowOf(act).getNextStartedActivity());
		assertFalse(d.isShowing());
	}

	@Test
	public void appDialogShowsFilledPartsAndRunsButton() {
		AppDialog d = AppDialog.newAppDialog(act, b + "/img/icon_101.png", Html.fromHtml("<b>标题</b>"), Html.fromHtml("副"), Html.fromHtml("正文"), Html.fromHtml("说明"));
		assertTrue(d.isShowing());
		assertEquals(b + "/img/icon_101.png", ((NetImg) d.findViewById(R.id.icon_view)).mUrl);
		View r = d.findViewById(R.id.dialog_layout);
		assertEquals("标题|副|正文|说明", t(r, R.id.tv_title) + "|" + t(r, R.id.tv_subtitle) + "|" + t(r, R.id.contents_main) + "|" + t(r, R.id.contents_other));
		final boolean[] ran = {false};
		d.setOKBtn("去", View.VISIBLE, v -> ran[0] = true);
		d.findViewById(R.id.btn_ok).performClick();
		assertTrue(ran[0]);

		d = AppDialog.newAppDialog(act, b + "/img/icon_101.png", Html.fromHtml(""), null, Html.fromHtml("正文"), Html.fromHtml(""));
		assertEquals(View.GONE, d.findViewById(R.id.tv_title).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.tv_subtitle).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.contents_other).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.contents_main).getVisibility());
	}

	@Test
	public void bannerViewLoadsRotatesDrawsDotsAndOpens() throws Exception {
		BannerView bv = new BannerView(act);
		act.setContentView(bv);
		bv.loadBanners(act, "/bannerlist", "money_top");
		waitFor(() -> bv.getBannerCount() == 2);
		NetImg img = (NetImg) bv.getChildAt(0);
		assertEquals("", img.mUrl);
		idle(2000);
		assertEquals(b + "/img/banner_1.png", img.mUrl);
		img.performClick();
		assertEquals(b + "/money/earn.html", web());
		idle(3750);
		assertEquals(b + "/img/banner_2.png", img.mUrl);
		img.performClick();
		assertEquals(b + "/money/help.html", web());
		idle(3750);
		assertEquals(b + "/img/banner_1.png", img.mUrl);
		Canvas c = new Canvas(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888));
		bv.draw(c);
		assertEquals(2, shadowOf(c).getCirclePaintHistoryCount());
		assertEquals(Arrays.asList(0xffffffff, 0x99ffffff), dots(bv));

		bv.loadBanners(act, "/bannerlist", "money_top");
		waitFor(() -> bv.getBannerIndex() == 0);
		assertEquals(2, bv.getBannerCount());
		idle(2000);
		assertEquals(b + "/img/banner_1.png", img.mUrl);
		idle(3750);
		assertEquals(b + "/img/banner_2.png", img.mUrl);

		ViewGroup root = (ViewGroup) bv.getParent();
		root.removeView(bv);
		idle(3750);
		assertEquals(b + "/img/banner_2.png", img.mUrl);
		root.addView(bv);
		idle(3750);
		assertEquals(b + "/img/banner_1.png", img.mUrl);
	}

	@Test
	public void commonToastShowsTextAndDescription() {
		CommonToast.show(act, "主", "<b>描述</b>");
		View v = ShadowToast.getLatestToast().getView();
		assertEquals("主描述", t(v, R.id.toast_contents) + t(v, R.id.toast_des));
		assertEquals(View.VISIBLE, v.findViewById(R.id.toast_des).getVisibility());
		Toast t = CommonToast.showLong(act, "长");
		assertEquals(Toast.LENGTH_LONG, t.getDuration());
		assertEquals(View.GONE, t.getView().findViewById(R.id.toast_des).getVisibility());
		assertNull(CommonToast.show(act, ""));
	}
}
