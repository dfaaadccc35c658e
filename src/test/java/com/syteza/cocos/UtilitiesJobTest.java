/*
 * Robolectric tests for static helpers in GUtils, run against a plain Activity built in init() and
 * against the application context. Each test covers one group of helpers: QR codes and bitmap
 * shaping, phone checks and size text, clipboard and market intents, APK files tracked in DBApp,
 * device and version data with days since install, and finally the new-version dialog, app launch,
 * APK install and the signed payment string. Started intents are read back one at a time from a
 * shadow, so each next() call consumes the intent it checks.
 */
package com.syteza.cocos;

import static com.syteza.cocos.utils.GUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.net.wifi.*;
import android.telephony.TelephonyManager;
import android.view.*;
import android.widget.TextView;

import cn.trinea.android.common.util.DigestUtils;

import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.syteza.cocos.core.*;
import com.syteza.cocos.utils.*;
import com.syteza.cocos.widgets.CommonDialog;

import java.io.*;
import java.net.InetAddress;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

public class UtilitiesJobTest extends AppTestBase {
	/**
	 * TX is the market package the market tests install or look for, and PK is the package id
	 * passed as the app to show or launch.
	 */
	static final String TX = "com.tencent.android.qqdownloader", PK = "a.notes";
	Application c;
	Activity act;

	@Before
	public void init() {
		c = RuntimeEnvironment.getApplication();
		act = Robolectric.buildActivity(Activity.class).setup().get();
	}

	Intent next() {
		return shadowOf(act).getNextStartedActivity();
	}

	@Test
	public void qrCodeCircleAndRoundBitmaps() throws Exception {
		// getPixels reads a 900x900 area, so the generated bitmap must be at least that large.
		int[] px = new int[900 * 900];
		genCode2D("http://h/a.apk?id=1").getPixels(px, 0, 900, 0, 0, 900, 900);
		// Pixels equal to 0 become -1, which is opaque white, and all other pixels keep their
		// value. The reader therefore sees dark modules on white rather than on transparent black.
		for (int i = 0; i < px.length; i++) px[i] |= px[i] == 0 ? -1 : 0;
		assertEquals("http://h/a.apk?id=1", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(900, 900, px)))).getText());
		assertNull(genCode2D(""));
		Bitmap src = Bitmap.createBitmap(200, 100, Bitmap.Config.RGB_565);
		// The circle keeps the 200x100 source size and has alpha, while the rounded bitmap takes
		// the requested 60x40.
		Bitmap o = getBitmapCircleEx(src, true), r = getBitmapRoundEx(src, 60, 40, 10, 4, 0xff0000ff);
		assertEquals("200x100true 60x40", o.getWidth() + "x" + o.getHeight() + o.hasAlpha() + " " + r.getWidth() + "x" + r.getHeight());
		assertNull(getBitmapCircleEx(null, true));
		assertNull(getBitmapRoundEx(null, 1, 1, 1, 1, 1));
	}

	@Test
	public void phoneCheckAndSizeTexts() {
		assertTrue(isPhoneOK("13800138000"));
		// Each of these is rejected: a second digit of 2, only ten digits, and a comma inside the
		// number.
		assertFalse(isPhoneOK("12800138000") || isPhoneOK("1380013800") || isPhoneOK("1,800138000"));
		// 0 gives "0M", 3.2 keeps two decimals, 12.5 keeps one, 150.7 is cut to "150", and 2048 is
		// shown as "2.00G".
		assertEquals("0M 3.20M 12.5M 150M 2.00G", getAppSizeDesM(0) + " " + getAppSizeDesM(3.2) + " "
				+ getAppSizeDesM(12.5) + " " + getAppSizeDesM(150.7) + " " + getAppSizeDesM(2048));
		// Byte counts become megabytes with two decimals, padded to six characters as in "  1.50".
		// 200 MiB fills the width exactly.
		assertEquals("0.00M|  1.50M| 12.25M|200.00M", getDownSize(0) + "|" + getDownSize(1.5 * 1048576) + "|"
				+ getDownSize(12.25 * 1048576) + "|" + getDownSize(200 * 1048576));
	}

	@Test
	public void clipboardAndMarketIntents() {
		assertTrue(copyContent(c, "abc"));
		assertEquals("abc", c.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
		assertFalse(copyContent(c, null));
		// Without TX installed the market intent carries no package, as the trailing null in the
		// expected string shows.
		assertTrue(gotoMarket(act, "a.weather", TX));
		Intent i = next();
		assertEquals("market://details?id=a.weathernull", i.getDataString() + i.getPackage());
		assertEquals(R.anim.fadein, shadowOf(act).getPendingTransitionEnterAnimationResourceId());
		// With neither listed market installed, nothing starts and the call returns false.
		assertFalse(gotoMarkets(act, genArray("com.other.market", TX), PK));
		assertNull(next());
		assertTrue(gotoMarketEx(act));
		assertEquals("market://details?id=" + c.getPackageName(), next().getDataString());
		// Once TX is installed, gotoMarkets passes over the empty and missing entries and targets
		// TX. An empty id falls back to this app's own package name.
		ParsingJobTest.install(TX);
		assertTrue(gotoMarkets(act, genArray("", "com.other.market", TX), PK));
		assertEquals(TX, next().getPackage());
		assertTrue(gotoMarket(act, "", TX));
		i = next();
		assertEquals("market://details?id=" + c.getPackageName() + TX, i.getDataString() + i.getPackage());
		// With this store installed, gotoMarketEx sends its intent there.
		ParsingJobTest.install("com.qihoo.appstore");
		assertTrue(gotoMarketEx(act));
		assertEquals("com.qihoo.appstore", next().getPackage());
	}

	@Test
	public void apkFilesCheckedClearedAndDeleted() throws Exception {
		DBApp db = DBApp.DB();
		db.clearAllData();
		File[] f = new File[4];
		// Creates four rows with downloaded sizes of 1 to 4 MiB and a five-byte file for each,
		// named by the MD5 of the row's URL.
		for (int i = 0; i < 4; i++) {
			db.insertData(new App("" + i, "n", "", "http://h/" + i, "", 1, "pk" + i));
			db.updateDownSize("http://h/" + i, (i + 1) * 1048576f);
			(f[i] = new File(getFileDir(), getFileNameMD5("http://h/" + i))).getParentFile().mkdirs();
			new FileWriter(f[i]).append("12345").close();
		}
		App a = new App("http://h/0"), b = new App("http://h/1");
		// a has equal total and downloaded sizes and passes. b differs by one and fails, and a
		// bare App for file 2 also fails.
		a.mAppSize = a.mAppDownSize = b.mAppSize = 5;
		b.mAppDownSize = 6;
		assertTrue(isApkFileOK(a));
		assertFalse(isApkFileOK(b) || isApkFileOK(new App("http://h/2")));
		// With pk0 marked installed and pk2 uninstalled, clearAPKFiles reports 4, removes files 0
		// and 2, keeps file 1 and resets row 2's state to 0. A second call then reports 0.
		db.updateDownStateInstalled("pk0");
		db.updateDownStateUninstalled("pk2");
		assertEquals(4, clearAPKFiles());
		assertEquals("falsetruefalse0", "" + f[0].exists() + f[1].exists() + f[2].exists() + db.getAppState("http://h/2"));
		assertEquals(0, clearAPKFiles());
		// deleteAppFile accepts either a URL or the MD5 file name already derived from one.
		deleteAppFile("http://h/1");
		deleteAppFile(getFileNameMD5("http://h/3"));
		assertFalse(f[1].exists() || f[3].exists());
		assertEquals(new File(android.os.Environment.getExternalStorageDirectory(), "qr.png").getPath(), newStorageFile("qr.png").getPath());
	}

	@Test
	public void deviceVersionCacheAndLiveDays() throws Exception {
		// No device id yields an empty string. A set id comes back trimmed, and the true flag
		// returns its MD5.
		assertEquals("", getDeviceID(c, false));
		shadowOf(c.getSystemService(TelephonyManager.class)).setDeviceId(" 860012345 ");
		assertEquals("860012345" + DigestUtils.md5("860012345"), getDeviceID(c, false) + getDeviceID(c, true));
		WifiInfo wi = ShadowWifiInfo.newInstance();
		shadowOf(wi).setInetAddress(InetAddress.getByName("192.168.1.20"));
		shadowOf(c.getSystemService(WifiManager.class)).setConnectionInfo(wi);
		assertEquals("192.168.1.20", getDeviceIP(c, false));
		assertEquals("4.0 20160808", getVersionName(c) + " " + getVersionCode(c));
		// An unknown package yields "0" for its name and code together.
		assertEquals("0", getVersionName(c, "no.such") + getVersionCode(c, "no.such"));
		assertTrue(getUsedTimeInMills() < 1000 && getUserLiveDays() == 0);
		long now = System.currentTimeMillis();
		// An install time three days and five seconds ago counts as 3 days. A time of 1 is
		// reported as 999, and a time in the future as 0.
		SPUtils.setSPValue(SPUtils.SPK_INSTALL, now - 3 * 86400000L - 5000);
		assertEquals(3, getUserLiveDays());
		SPUtils.setSPValue(SPUtils.SPK_INSTALL, 1L);
		assertEquals(999, getUserLiveDays());
		SPUtils.setSPValue(SPUtils.SPK_INSTALL, now + 2 * 86400000L);
		assertEquals(0, getUserLiveDays());
	}

	/**
	 * Collects every TextView text depth-first, each followed by "|", so the dialog can be matched
	 * by its prefix and suffix.
	 */
	static String texts(View v) {
		String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	@Test
	public void devNewDialogStartAppInstallAndWxSign() throws Exception {
		showDevNew(act);
		Dialog d = ShadowDialog.getLatestDialog();
		String t = texts(d.getWindow().getDecorView());
		assertTrue(d instanceof CommonDialog && d.isShowing());
		assertTrue(t, t.startsWith("新版特性|零钱宝 V4.0\n") && t.endsWith("知道了|"));
		// startApp does nothing until the package has a launcher activity. After that it starts
		// the component with FLAG_ACTIVITY_NEW_TASK, which a start from an application context
		// requires.
		startApp(c, PK);
		assertNull(shadowOf(c).getNextStartedActivity());
		ComponentName cn = new ComponentName(PK, PK + ".Main");
		shadowOf(c.getPackageManager()).addActivityIfNotPresent(cn);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(c.getPackageManager()).addIntentFilterForActivity(cn, f);
		startApp(c, PK);
		Intent i = shadowOf(c).getNextStartedActivity();
		assertEquals(cn + "" + Intent.FLAG_ACTIVITY_NEW_TASK, i.getComponent() + "" + i.getFlags());
		// The install intent points at the file in getFileDir() whose name is the MD5 of the URL.
		tryInstallApp("http://h/a.apk");
		i = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + "application/vnd.android.package-archive", i.getAction() + i.getType());
		assertEquals(new File(getFileDir(), DigestUtils.md5("http://h/a.apk")).getPath(), i.getData().getPath());
		// The signature is the upper-case MD5 of the URL-decoded parameter string with the key
		// parameter appended.
		String[] pk = genPKForWX().split("&sign=");
		assertTrue(pk[0].startsWith("bank_type=WX&body=999&fee_type=1&input_charset=UTF-8&notify_url=http%3A%2F%2Fpay"));
		assertEquals(DigestUtils.md5(java.net.URLDecoder.decode(pk[0], "UTF-8") + "&key=YOUR_WX_PAY_KEY").toUpperCase(), pk[1]);
	}
}
