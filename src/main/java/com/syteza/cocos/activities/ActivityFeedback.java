/*
 * Collects a feedback text and an optional contact and POSTs them with Volley. The send button in
 * the title bar leads to checkSend, which validates the input, disables the button, picks the user
 * ID or falls back to the device ID, and calls send. send builds a StringRequest whose getParams
 * supplies the form fields. Both the success and the error callback re-enable the button. A
 * "status" of "0" counts as success, and the screen closes 1280 ms later.
 */
package com.syteza.cocos.activities;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syteza.cocos.R;
import com.syteza.cocos.core.ComUser;
import com.syteza.cocos.utils.GUtils;
import com.syteza.cocos.utils.NetUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFeedback extends ActivityBase {

	private EditText mFeedbackOpinionEditText;
	private EditText mContactEditText;
	private TextView mFeedbackButton;
	private Handler mMsgHandler;

	/**
	 * Used only by this activity's own mMsgHandler, so these values do not clash with the base
	 * class's message codes.
	 */
	public final int MSG_UPDATE_EDIT_HINT_FEEDBACK = 0x0000;
	public final int MSG_UPDATE_EDIT_HINT_CONTACT = 0x0001;

	@Override
	protected void initViews() {

		mViewRoot = LayoutInflater.from(mContext).inflate(R.layout.activity_feedback, null);
		setContentView(mViewRoot);

		setDefaultBackBtn();
		setTitle("意见反馈");

		String txtBtn = "[ 发送 ]";

		initSetBtn(txtBtn, this);

		// This is the same btn_set0 view that initSetBtn configured; onClick here handles its
		// taps.
		mFeedbackButton = (TextView) findViewById(R.id.btn_set0);
		mFeedbackButton.setBackgroundResource(R.drawable.btn_titlebar);
		mFeedbackButton.setOnClickListener(this);
		mFeedbackButton.setVisibility(View.VISIBLE);

		mFeedbackOpinionEditText = (EditText) findViewById(R.id.feedback_opinion_edittext);
		mFeedbackOpinionEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				updateFeedbackButton();
			}
		});
		
		mContactEditText = (EditText) findViewById(R.id.contact_edittext);
		mContactEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				updateFeedbackButton();
			}
		});
		
		// Calls this class's own private initMsgHandler, not the base one, and runs inside
		// initViews.
		initMsgHandler();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	private void initMsgHandler() {
		// Clears the hint of the matching input when its code arrives.
		mMsgHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case MSG_UPDATE_EDIT_HINT_FEEDBACK:
					mFeedbackOpinionEditText.setHint("");
					break;

				case MSG_UPDATE_EDIT_HINT_CONTACT:
					mContactEditText.setHint("");
					break;

				default:
					break;
				}
			}
		};
	}
	
	private void updateFeedbackButton() {
	}

	private void checkSend() {

		// Both inputs are trimmed, so an opinion of only spaces counts as empty; the contact may
		// be empty.
		final String opinion = mFeedbackOpinionEditText.getText().toString().trim();
		final String contact = mContactEditText.getText().toString().trim();

		if (TextUtils.isEmpty(opinion)) {
			showToast("您还没有填写意见或建议!");
			return;
		}
		if (!NetUtils.isConncetted(mContext)) {
			showToastForNet();
			return;
		}

		GUtils.hideKeybord(mContext, mFeedbackOpinionEditText);
		// Blocks repeat sends while the request is in flight; both callbacks set it back to
		// clickable.
		mFeedbackButton.setClickable(false);
		String uid = ComUser.getUserID();
		if (TextUtils.isEmpty(uid)) {
			// When ComUser has no user ID, the device ID is sent instead.
			uid = GUtils.getDeviceID(mContext, true);
		}
		send(uid, opinion, contact);
	}

	private void send(final String uid, final String opinion, final String contact) {
		final String url = NetUtils.URL("feedback?love=688") ;
		final StringRequest feedRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						mFeedbackButton.setClickable(true);
						JSONObject jsonobj = null;
						try {
							jsonobj = new JSONObject(response);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A body that is not JSON leaves jsonobj null and counts as failure.
						// optString returns an empty string for a missing key, so no exception is
						// thrown there.
						final boolean isOk = null != jsonobj && jsonobj.optString("status").equals("0");

						if (isOk) {
							showToast("已发送 ^.^");
							// The delay keeps the toast visible before the screen closes.
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									onBackPressed();
								}
							}, 1280L);

						} else {
							showToast("未发送成功, 请稍后重试!");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mFeedbackButton.setClickable(true);
						showToast("未发送成功, 请稍后重试!");
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("version", GUtils.getVersionCode(mContext));
				map.put("appflag", GUtils.getAppFlag(mContext));
				map.put("platform", "android");
				map.put("userid", uid);
				map.put("content", opinion);
				map.put("contact", contact);

				return map;
			}
		};
		
		NetUtils.RQ(feedRequest);
	}

	@Override
	public void onClick(View v) {
		// super.onClick first handles the title-bar back button; btn_set0 then starts the send
		// check.
		super.onClick(v);

		final int id = v.getId();

		switch (id) {
		case R.id.btn_set0:
			checkSend();
			break;

		default:
			break;
		}
	}
}
