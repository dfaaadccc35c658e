/*
 * Drives the settings screens through Robolectric, reached by clicking the settings button on
 * `ActivityMine`, and checks each row's title, icon, subtitle and the intent, dialog or toast a
 * click produces. The helpers locate rows by section and row index, click them and return the next
 * started intent, or null when none was started. The update row runs asynchronously, so
 * `checkUpdate` advances the main looper until a toast appears and then checks the progress
 * dialog.
 */
package com.syteza.cocos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syteza.cocos.activities.ActivityDes;
import com.syteza.cocos.activities.ActivityFeedback;
import com.syteza.cocos.activities.ActivitySettings;
import com.syteza.cocos.activities.ActivityWeb;
import com.syteza.cocos.android.money.activity.ActivityMine;
import com.syteza.cocos.android.money.activity.ActivitySettingsMoney;
import com.syteza.cocos.utils.NetUtils;
import com.syteza.cocos.widgets.ProcessDialog;
import com.syteza.cocos.widgets.ShareDialog;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {

	Activity act;

	@Before
	public void openSettings() {
		Activity mine = Robolectric.buildActivity(ActivityMine.class).setup().get();
		mine.findViewById(R.id.btn_set0).performClick();
		Intent i = shadowOf(mine).getNextStartedActivity();
		assertEquals(ActivitySettingsMoney.class.getName(), i.getComponent().getClassName());
		act = Robolectric.buildActivity(ActivitySettingsMoney.class, i).setup().get();
	}

	/**
	 * Rows sit at even child indices because a separator follows each row, which is why a section
	 * of n rows has 2n-1 children. Child 1 of a row is its title; child 0 is the icon and child 2
	 * the subtitle.
	 */
	static TextView row(Activity a, int s, int r) {
		ViewGroup sec = (ViewGroup) ((ViewGroup) a.findViewById(R.id.settings_layout)).getChildAt(s);
		return (TextView) ((ViewGroup) sec.getChildAt(2 * r)).getChildAt(1);
	}

	/**
	 * Clicks the row container rather than the title, and returns the next started intent or null.
	 */
	static Intent click(Activity a, int s, int r) {
		((View) row(a, s, r).getParent()).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	static Intent button(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	static void installed(String pkg) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
	}

	static void assertDes(Intent i, String title, int raw) {
		assertEquals(ActivityDes.class.getName(), i.getComponent().getClassName());
		assertEquals(title, i.getStringExtra("ik_title"));
		assertEquals(raw, i.getIntExtra("ik_des_rawid", 0));
	}

	void assertWeb(Intent i, String title, String path) {
		assertEquals(ActivityWeb.class.getName(), i.getComponent().getClassName());
		assertEquals(title, i.getStringExtra("ik_title"));
		assertTrue(i.getStringExtra("ik_url").startsWith(sBackend.baseUrl() + path));
	}

	/** Runs the update row; returns its toast once the progress dialog was shown and hidden. */
	String checkUpdate() throws Exception {
		ShadowToast.reset();
		int shown = ShadowDialog.getShownDialogs().size();
		((View) row(act, 2, 1).getParent()).performClick();
		waitFor(() -> {
			// Each poll advances the main looper by 100 ms so that posted results and the toast
			// can run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return toast() != null;
		});
		// Exactly one new dialog must appear, a `ProcessDialog` that is already dismissed when the
		// toast shows.
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ProcessDialog && !d.isShowing());
		return toast();
	}

	@Test
	public void moneySettingsRowsOpenTheirTargets() {
		String[][] titles = {{"赚钱攻略", "支持我们", "分享给好友"}, {"QQ群聊", "微信公众号"}, {"帮助·解答", "更新升级"},
				{"建议·反馈", "关于我们"}};
		ViewGroup layout = act.findViewById(R.id.settings_layout);
		assertEquals(4, layout.getChildCount());
		for (int s = 0; s < 4; s++) {
			assertEquals(titles[s].length * 2 - 1, ((ViewGroup) layout.getChildAt(s)).getChildCount());
			for (int r = 0; r < titles[s].length; r++) {
				TextView t = row(act, s, r);
				assertEquals(titles[s][r], t.getText().toString());
				ViewGroup item = (ViewGroup) t.getParent();
				assertNotNull(((ImageView) item.getChildAt(0)).getDrawable());
				assertFalse(((TextView) item.getChildAt(2)).getText().toString().isEmpty());
			}
		}
		assertEquals("当前版本V4.0", ((TextView) ((ViewGroup) row(act, 2, 1).getParent()).getChildAt(2)).getText());

		assertWeb(click(act, 0, 0), "赚钱攻略", "/money/earn.html?love=688&");
		Intent market = click(act, 0, 1);
		assertEquals("market://details?id=com.syteza.cocos.android.money", market.getDataString());
		// The market intent has no package until the store app is installed, and is then aimed at
		// it.
		assertNull(market.getPackage());
		installed("com.tencent.android.qqdownloader");
		assertEquals("com.tencent.android.qqdownloader", click(act, 0, 1).getPackage());
		// The share row starts nothing and instead shows a `ShareDialog`.
		assertNull(click(act, 0, 2));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(click(act, 1, 0).getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?"));
		assertWeb(click(act, 1, 1), "关注微信公众号", "/guidewxgzh.html?");
		assertWeb(click(act, 2, 0), "帮助·解答", "/money/help.html?love=688&");
		assertEquals(ActivityFeedback.class.getName(), click(act, 3, 0).getComponent().getClassName());
		assertNull(click(act, 3, 1));
		// The about row starts nothing and shows a long toast.
		assertEquals("零钱宝", toast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		assertDes(button(act, R.id.btn_mianze), "免责声明", R.raw.mianzeshengming);
		assertDes(button(act, R.id.btn_yinsi), "隐私政策", R.raw.yinsizhengce);
		assertDes(button(act, R.id.btn_xuke), "许可说明", R.raw.xukeshuoming);
	}

	@Test
	public void updateCheckAnswersNewerLatestRefusalAndError() throws Exception {
		assertEquals("新版本发布啦!", checkUpdate());
		assertEquals("market://details?id=com.syteza.cocos.android.money",
				shadowOf(act).getNextStartedActivity().getDataString());
		// A version code above the backend's latest turns the answer into "already latest", and no
		// activity is started.
		shadowOf(act.getPackageManager()).getInternalMutablePackageInfo(act.getPackageName()).versionCode = 20160901;
		assertEquals("已经是最新版本啦!", checkUpdate());
		assertNull(shadowOf(act).getNextStartedActivity());
		// This base URL and the failing one both end in the same error toast.
		NetUtils.BASEURL = sBackend.baseUrl() + "/feedback?";
		assertEquals("未更新成功,请稍后再试!", checkUpdate());
		NetUtils.BASEURL = sBackend.baseUrl() + "/none";
		assertEquals("未更新成功,请稍后再试!", checkUpdate());
	}

	@Test
	public void qqGroupAndUpdateNeedHandlerAndNetwork() {
		// With activity checks on, starting an unresolvable intent fails, so the QQ row shows an
		// error toast instead of an intent.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertNull(click(act, 1, 0));
		assertEquals("加群出错了, 请稍后重试", toast());
		offline();
		click(act, 1, 0);
		assertEquals(" 请联网后重试 ", toast());
		ShadowToast.reset();
		click(act, 2, 1);
		assertEquals(" 请联网后重试 ", toast());
		// Offline, the update row only toasts and never shows the progress dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void storeSettingsSectionsAndActions() {
		Activity a = Robolectric.buildActivity(ActivitySettings.class).setup().get();
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.settings_layout)).getChildCount());
		assertEquals("微信公众号", row(a, 1, 2).getText().toString());
		assertNull(click(a, 0, 0));
		// This screen's first row gives only a toast, and its share row opens a chooser wrapping a
		// text intent.
		assertEquals("亲口告诉朋友吧! ^.^ 谢谢!", toast());
		Intent share = click(a, 0, 1);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals("最专业的彩票应用!", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(click(a, 1, 0).getDataString().startsWith("mqqopensdkapi:"));
		assertNull(click(a, 2, 0));
		assertEquals("彩票688网", toast());
		assertDes(button(a, R.id.btn_mianze), "免责声明", R.raw.mianzeshengming);
		assertDes(button(a, R.id.btn_yinsi), "隐私政策", R.raw.yinsizhengce);
		assertDes(button(a, R.id.btn_xuke), "许可说明", R.raw.xukeshuoming);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(a, 1, 1);
		// This screen's error text has neither the comma nor the space used by the money settings
		// screen.
		assertEquals("加群出错了请稍后重试", toast());
		offline();
		click(a, 1, 0);
		assertEquals(" 请联网后重试 ", toast());
	}
}
