/*
 * Covers the feedback screen opened from settings, and the description screen. send fills both
 * fields, presses send and waits for the resulting toast. The tests then read what sBackend stored
 * under /feedback, the send button's clickable state and whether the screen finishes. The
 * description screen is checked for its document text and for the title long-press that switches
 * the base URL.
 */
package com.syteza.cocos;

import static com.syteza.cocos.SettingsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.syteza.cocos.activities.ActivityDes;
import com.syteza.cocos.activities.ActivityFeedback;
import com.syteza.cocos.android.money.activity.ActivitySettingsMoney;
import com.syteza.cocos.core.ComUser;
import com.syteza.cocos.utils.GUtils;
import com.syteza.cocos.utils.NetUtils;
import com.syteza.cocos.utils.SPUtils;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FeedbackDesTest extends AppTestBase {

	Activity fb;

	void openFeedback() {
		Activity set = Robolectric.buildActivity(ActivitySettingsMoney.class).setup().get();
		// Builds the feedback screen from the intent that SettingsTest.click returns for the
		// settings screen.
		fb = Robolectric.buildActivity(ActivityFeedback.class, click(set, 3, 0)).setup().get();
	}

	/** Fills the form, presses send and waits for the toast. */
	String send(String opinion, String contact) throws Exception {
		// Reset so waitFor only accepts a toast raised by this press.
		ShadowToast.reset();
		((EditText) fb.findViewById(R.id.feedback_opinion_edittext)).setText(opinion);
		((EditText) fb.findViewById(R.id.contact_edittext)).setText(contact);
		fb.findViewById(R.id.btn_set0).performClick();
		waitFor(() -> toast() != null);
		return toast();
	}

	@Test
	public void feedbackIsPostedWithUserOrDeviceIdAndClosesTheScreen() throws Exception {
		openFeedback();
		int n = sBackend.stored("/feedback").size();
		assertEquals("已发送 ^.^", send(" 很好用 ", "qq 123"));
		JSONObject got = sBackend.stored("/feedback").get(n);
		// The opinion arrives trimmed; the contact arrives as typed.
		assertEquals("很好用", got.getString("content"));
		assertEquals("qq 123", got.getString("contact"));
		// With no user id saved, the device id goes into userid; once KEY_USER_ID is set, the next
		// post carries "u42".
		assertEquals(GUtils.getDeviceID(fb, true), got.getString("userid"));
		assertEquals("appflag_money", got.getString("appflag"));
		assertTrue(fb.findViewById(R.id.btn_set0).isClickable());
		// The screen finishes between 1200 and 1300 ms after a successful send.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		assertFalse(fb.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(fb.isFinishing());

		SPUtils.setSPValue(ComUser.KEY_USER_ID, "u42");
		openFeedback();
		assertEquals("已发送 ^.^", send("提现快一点", ""));
		assertEquals("u42", sBackend.stored("/feedback").get(n + 1).getString("userid"));
	}

	@Test
	public void feedbackRefusedEmptyFailedOrOffline() throws Exception {
		openFeedback();
		int n = sBackend.stored("/feedback").size();
		assertEquals("您还没有填写意见或建议!", send("  ", "qq 123"));
		// Sends the request to a path that gives no success answer, to reach the failure branch.
		NetUtils.BASEURL = sBackend.baseUrl() + "/checkupdate?";
		ShadowToast.reset();
		((EditText) fb.findViewById(R.id.feedback_opinion_edittext)).setText("好");
		fb.findViewById(R.id.btn_set0).performClick();
		// Send stays disabled while the request runs and is enabled again after the failure.
		assertFalse(fb.findViewById(R.id.btn_set0).isClickable());
		waitFor(() -> toast() != null);
		assertEquals("未发送成功, 请稍后重试!", toast());
		assertTrue(fb.findViewById(R.id.btn_set0).isClickable());
		NetUtils.BASEURL = sBackend.baseUrl() + "/none";
		assertEquals("未发送成功, 请稍后重试!", send("好", ""));
		offline();
		assertEquals(" 请联网后重试 ", send("好", ""));
		// No refused or failed send was stored, and the screen stays open afterwards.
		assertEquals(n, sBackend.stored("/feedback").size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(fb.isFinishing());
	}

	@Test
	public void desShowsDocumentOrDefaultAndTitleTogglesServer() {
		Activity set = Robolectric.buildActivity(ActivitySettingsMoney.class).setup().get();
		Activity des = Robolectric.buildActivity(ActivityDes.class, button(set, R.id.btn_yinsi)).setup().get();
		TextView title = des.findViewById(R.id.titlebar_title);
		assertEquals("隐私政策", title.getText().toString());
		assertTrue(((TextView) des.findViewById(R.id.des)).getText().toString().startsWith("隐私政策\n"));
		// Each long press toggles between the publish and dev base URLs; the title gets a trailing
		// colon while on publish.
		title.performLongClick();
		assertEquals(NetUtils.BASEURL_PUBLISH, NetUtils.getBaseURL());
		assertEquals("隐私政策:", title.getText().toString());
		title.performLongClick();
		assertEquals(NetUtils.BASEURL_DEV, NetUtils.getBaseURL());
		assertEquals("隐私政策", title.getText().toString());

		// Without extras, the screen falls back to its default title and placeholder text.
		des = Robolectric.buildActivity(ActivityDes.class, new Intent()).setup().get();
		assertEquals("零钱宝", ((TextView) des.findViewById(R.id.titlebar_title)).getText().toString());
		assertTrue(((TextView) des.findViewById(R.id.des)).getText().toString().contains("暂无内容"));
	}
}
