package com.syteza.cocos;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import backend.BackendStub;

import com.syteza.cocos.utils.NetUtils;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the backend stand-in once and points the app at it with its own dev switch. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static BackendStub sBackend;

	// a fresh Volley queue per test: a shared one keeps requests whose answers a finished test's looper dropped
	@Before
	@After
	public void freshQueue() {
		NetUtils.getRQ().stop();
		new NetUtils(RuntimeEnvironment.getApplication());
	}

	@Before
	public void pointAtBackend() {
		if (sBackend == null) {
			sBackend = BackendStub.start();
		}
		NetUtils.BASEURL_DEV = sBackend.baseUrl();
		NetUtils.setBaseURLDev();
	}

	/** Idles the main looper until the condition holds (answers of Volley come on it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not reached");
	}

	/** Text of the latest toast, or null when none was shown. */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast_contents)).getText().toString();
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}
}
