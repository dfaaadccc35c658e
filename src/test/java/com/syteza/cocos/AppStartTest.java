/*
 * Checks application start. ApplicationBase must be the running application and the context held
 * by GUtils and SPUtils, the image cache must exist, the sync service must have started, and two
 * PushManager log lines must be written. It then seeds three download rows, runs onCreate again
 * and checks which states are reset. Finally it opens the splash and waits until a login
 * completes.
 */
package com.syteza.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.syteza.cocos.android.money.R;
import com.syteza.cocos.android.money.activity.ActivityWelcomeMoney;
import com.syteza.cocos.core.App;
import com.syteza.cocos.core.DBApp;
import com.syteza.cocos.core.ZUser;
import com.syteza.cocos.utils.GUtils;
import com.syteza.cocos.utils.NetUtils;
import com.syteza.cocos.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class AppStartTest extends AppTestBase {

	// contexts, image cache, push, sync service; stalled downloads reset to none, server chosen by the money flag
	@Test
	public void applicationStartsAndLauncherShowsSplash() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof ApplicationBase);
		assertSame(app, GUtils.mContext);
		assertSame(app, SPUtils.getContext());
		assertNotNull(GUtils.IMGCACHE);
		Intent sync = shadowOf(app).getNextStartedService();
		assertEquals("com.syteza.cocos.core.SyncService", sync.getAction());
		assertEquals(2, ShadowLog.getLogsForTag("PushManager").size());

		String[] urls = {"http://a.example/1.apk", "http://a.example/2.apk", "http://a.example/3.apk"};
		for (int i = 0; i < 3; i++) {
			DBApp.DB().insertData(new App("j1-" + i, "n", "i", urls[i], "", 1f, "p" + i));
			// States become "1", "2" and "3" in turn.
			DBApp.DB().updateDownState(urls[i], "" + (i + 1));
		}
		((ApplicationBase) app).onCreate();
		// After the second onCreate, the rows in "1" and "2" read "0" while the row in "3" keeps
		// its value.
		assertEquals("0", DBApp.DB().getAppState(urls[0]));
		assertEquals("0", DBApp.DB().getAppState(urls[1]));
		assertEquals("3", DBApp.DB().getAppState(urls[2]));
		assertEquals("http://www.app-alt.example", NetUtils.getBaseURL());

		// onCreate chose the alternate host; switching back sends the splash's login to sBackend,
		// which waitFor then observes through ZUser.isLogined.
		NetUtils.setBaseURLDev();
		ActivityWelcomeMoney splash = Robolectric.setupActivity(ActivityWelcomeMoney.class);
		assertNotNull(splash.findViewById(R.id.flag_logo));
		waitFor(ZUser::isLogined);
	}
}
