package com.syteza.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.syteza.cocos.android.money.R;
import com.syteza.cocos.android.money.activity.ActivityWelcomeMoney;
import com.syteza.cocos.utils.GUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends AppTestBase {

	@Test
	public void applicationStartsAndLauncherShowsSplash() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof ApplicationBase);
		assertNotNull(GUtils.IMGCACHE);
		Intent sync = shadowOf(app).getNextStartedService();
		assertEquals("com.syteza.cocos.core.SyncService", sync.getAction());

		ActivityWelcomeMoney splash = Robolectric.setupActivity(ActivityWelcomeMoney.class);
		assertNotNull(splash.findViewById(R.id.flag_logo));
	}
}
