/*
 * Shows the user's reward balance and a list of apps they can install to earn money. initViews
 * builds the list with a header holding the account figures and a footer, and creating the adapter
 * starts the first app-list load. The account figures are fetched again on every onResume. The
 * flag mIsLoaded is shared between the activity and its adapter: load failures clear it so that
 * onResume retries the list when the network is back. Every server call is a POST through
 * NetUtils.RQ, and the caller checks whether its JSON reply has status "0".
 */
package com.syteza.cocos.android.money.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syteza.cocos.activities.ActivityBase;
import com.syteza.cocos.activities.ActivityWeb;
import com.syteza.cocos.android.money.R;
import com.syteza.cocos.android.money.common.MoneyUtil;
import com.syteza.cocos.core.App;
import com.syteza.cocos.core.ZUser;
import com.syteza.cocos.utils.GUtils;
import com.syteza.cocos.utils.NetUtils;
import com.syteza.cocos.utils.PDUtils;
import com.syteza.cocos.utils.SPUtils;
import com.syteza.cocos.utils.UIUtils;
import com.syteza.cocos.utils.UMengUtil;
import com.syteza.cocos.utils.ValueUtils;
import com.syteza.cocos.widgets.AppDialog;
import com.syteza.cocos.widgets.ImgDialog;
import com.syteza.cocos.widgets.NetImg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks on the top bar and list header are routed to onClick below. The footer has its own
 * listener.
 */
public class ActivityMoney extends ActivityBase {

	// 赚钱指引已显示的次数
	public static final String SPK_SHOW_EARN = "spk_show_earn";
	
	// listview
	private ListView mListView;

	/**
	 * Its constructor calls loadApps(true), so the list request starts inside initViews.
	 */
	private ListAdapter mAdapter;

	/**
	 * Starts true so the first onResume does not start a second load while the constructor's
	 * request is still running. loadApps sets it false when there is no network, when the login
	 * wait gives up, or when the request errors. A reply with a non-zero status leaves it
	 * unchanged.
	 */
	private boolean mIsLoaded = true;

	@Override
	protected void initViews() {
		BACKKEY_FINISHTIMES_MAX = 2;
		
		// Inflated without a parent because it becomes the whole content view on the next line.
		mViewRoot = LayoutInflater.from(mContext).inflate(
				R.layout.activity_money, null);
		setContentView(mViewRoot);
		
		UIUtils.setOnClickLisenter(mViewRoot, R.id.btn_more, this);
		UIUtils.setOnClickLisenter(mViewRoot, R.id.btn_zone, this);
		UIUtils.setOnClickLisenter(mViewRoot, R.id.btn_gift, this);

		// The header shows the balance and total earned, and holds the withdraw entry and the
		// new-user reward button.
		LinearLayout layoutHeader = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.money_top, null);
		UIUtils.setOnClickLisenter(layoutHeader, R.id.tv_account, this);
		UIUtils.setOnClickLisenter(layoutHeader, R.id.tv_get, this);
		UIUtils.setOnClickLisenter(layoutHeader, R.id.btn_get, this);
		UIUtils.setOnClickLisenter(layoutHeader, R.id.layout_top, this);

		LinearLayout layoutFooter = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.money_bottom, null);
		// The footer opens ActivityMine directly instead of going through onClick.
		UIUtils.setOnClickLisenter(layoutFooter, R.id.layout_bottom, new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				gotoActivity(ActivityMine.class);
			}
		});


		mListView = (ListView) mViewRoot.findViewById(R.id.listview);
		mListView.setBackgroundResource(R.drawable.bg_blue_white);
		mAdapter = new ListAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mListView.addHeaderView(layoutHeader);
		mListView.addFooterView(layoutFooter);
		
		// 首次进入时显示“立即赚钱”指引
		if (SPUtils.getSPValue(SPK_SHOW_EARN, 0) <= 0) {
			showGuide();
			SPUtils.setSPValue(SPK_SHOW_EARN, SPUtils.getSPValue(SPK_SHOW_EARN, 0) + 1);
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// The account is reloaded on every resume. notifyDataSetChanged rebinds the rows so their
		// install state, checked in getView, reflects apps installed while the user was away.
		super.onResume();
		loadAccount();
		mAdapter.notifyDataSetChanged();
		if (!mIsLoaded && NetUtils.isConncetted(mContext)) {
			mAdapter.loadApps(true);
		}
	}

	/**
	 * Sends the session id in the POST body. On status "0" it fills the balance, formatted by
	 * ValueUtils.FP2, and the total-earned line. A missing "data" object makes jData null, and the
	 * resulting exception reaches the catch and showBadAccount.
	 */
	private void loadAccount() {
		if (!NetUtils.isConncetted(mContext)) {
			showToast("请联网后再获取!");
			return;
		}
		String url = NetUtils
				.URL("/money/useraccount?love=688");
		NetUtils.RQ(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				hideProgressdialog();
				try {
					JSONObject jo = new JSONObject(response);
					if (!jo.optString("status", "").equals("0")) {
						showBadAccount();
						return;
					}

					JSONObject jData = jo.optJSONObject("data");

					double moneyNow = jData.optDouble("moneynow", 0);
					UIUtils.setText(mViewRoot, R.id.tv_money, ValueUtils.FP2(moneyNow));

					double moneyTotal = jData.optDouble("moneytotal", 0.0);
					UIUtils.setText(mViewRoot, R.id.tv_account, "累计已赚" + ValueUtils.FP2(moneyTotal) + "元!");
					 
					// Any value other than "1", including an absent key, reveals the reward
					// button. Only a successful getTwo hides it again.
					if (!jData.optString("gettwo", "").equals("1")) {
						UIUtils.setVisibility(mViewRoot, R.id.btn_get, View.VISIBLE);
					}
					
				} catch (Exception e) {
					showBadAccount();
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgressdialog();
				showBadAccount();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("sid", ZUser.getSID());
				return params;
			}
		});
	}

	/**
	 * Claims the new-user reward. On success it hides the button and calls loadAccount so the new
	 * balance shows. Only JSONException is caught here, unlike loadAccount.
	 */
	private void getTwo() {
		if (!NetUtils.isConncetted(mContext)) {
			showToast("请联网后再获取!");
			return;
		}
		String url = NetUtils
				.URL("/money/usergettwo?love=688");
		NetUtils.RQ(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				hideProgressdialog();
				try {
					JSONObject jo = new JSONObject(response);
					if (!jo.optString("status", "").equals("0")) {
						showBadGetTwo();
						return;
					}
					UIUtils.setVisibility(mViewRoot, R.id.btn_get, View.GONE);
					showToast("已领取新用户奖励！");
					loadAccount();
					
				} catch (JSONException e) {
					showBadGetTwo();
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgressdialog();
				showBadGetTwo();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("sid", ZUser.getSID());
				return params;
			}
		});
	}

	/**
	 * However the dialog is dismissed, including by its close button, the dismiss listener opens
	 * the earning page through MoneyUtil.gotoEarn.
	 */
	private void showGuide() {
		// “立即赚钱”指引，关闭后进入赚钱页面
		final ImgDialog firstDialog = ImgDialog.newImgDialog(mContext, R.drawable.bg_pop_guide, true);
		firstDialog.setBgAlpha();
		firstDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				MoneyUtil.gotoEarn(mContext);
			}
		});
		firstDialog.setBtnClose(0, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				firstDialog.dismiss();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Runs the base back handling first, then finishes with anim_none for both enter and exit
		// animations.
		super.onBackPressed();
		UIUtils.finishActivityWithAnim(mContext, R.anim.anim_none, R.anim.anim_none);
	}

	private void showBadAccount() {
		showBad("未获取到账户余额!");
	}

	private void showBadGetTwo() {
		showBad("未获取到新用户奖励!");
	}

	/**
	 * Known ids are handled first. super.onClick then runs for every click, including those
	 * already handled.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_more) {
			gotoActivity(ActivityMine.class);
		} else if (id == R.id.tv_account) {
			// The session id goes in the query string of the web page URL.
			ActivityWeb.gotoWebEx(mContext, "账户明细", 
					NetUtils.URL("/money/recordlist.html?love=688&sid=" + ZUser.getSID()));
		} else if (id == R.id.tv_get) {
			ActivityWeb.gotoWebEx(mContext, "现金提现", 
					NetUtils.URL("/money/getmoney.html?love=688&sid=" + ZUser.getSID()));
		} else if (id == R.id.btn_get) {
			getTwo();
		}  else if (id == R.id.layout_top) {
			gotoActivity(ActivityMine.class);
		}
		super.onClick(view);
	}

	/**
	 * Holds only the apps that are not yet installed. Installed ones are dropped at load time,
	 * which is why the list is reloaded after a reward is claimed.
	 */
	class ListAdapter extends BaseAdapter {

		private ArrayList<App> mApps = new ArrayList<App>();

		private Context mContext;
		
		// 未登录时只重试一次
		private volatile boolean mTried = false;

		public ListAdapter(Context context) {
			mContext = context;

			loadApps(true);
		}

		/**
		 * needRefresh also makes the ListView visible after a successful load. The constructor and
		 * onResume pass true, and the reload after a claim passes false.
		 */
		private void loadApps(final boolean needRefresh) {
			if (!NetUtils.isConncetted(mContext)) {
				showToast("请联网后再获取!");
				mIsLoaded = false;
				return;
			}
			// While not logged in it calls ZUser.tryLive and checks again 1500 ms later by calling
			// loadApps(true) once more. That call re-tests isLogined and either sends the request
			// or waits a second time.
			if (!ZUser.isLogined()) {
				showProgressDialog();
				ZUser.tryLive(mContext);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!mTried) {
							mTried = true;
							loadApps(true);
						} else {
							hideProgressdialog();
							mIsLoaded = false;
							showToast("出错了，请稍后重试!");
						}
					}
				}, 1500);
				return;
			}
			// The session id is sent both in the URL and in the POST parameters.
			String url = NetUtils.URL("/money/applist?love=688&sid=" + ZUser.getSID());
			NetUtils.RQ(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					hideProgressdialog();
					try {
						JSONObject jo = new JSONObject(response);
						if (!jo.optString("status", "").equals("0")) {
							showBad();
							return;
						}

						// Set before parsing, so an answer that fails below leaves it true and
						// onResume will not retry.
						mIsLoaded = true;
						JSONObject jData = jo.optJSONObject("data");
						// A missing "result" array makes apps null, and the resulting exception
						// falls into the catch and showBad.
						JSONArray apps = jData.optJSONArray("result");
						mApps.clear();
						for (int i = 0; i < apps.length(); i++) {
							App app = App.parseJSON(apps.optJSONObject(i));
							// Each package not yet installed is added to the stored set
							// "key_app_pkname" and kept for display. Installed ones are skipped.
							if (!GUtils.isInstalledApp(mContext, app.mAppPKName)) {
								SPUtils.addToSet("key_app_pkname", app.mAppPKName);
								mApps.add(app);
							}
						}
						
						// Shows a long toast when no uninstalled app remains. The list is still
						// refreshed to empty.
						if (mApps.size() <= 0) {
							showToastLong("领光了，明天再来吧！");
						}
						notifyDataSetChanged();
						if (needRefresh) {
							mListView.setVisibility(View.VISIBLE);
							notifyDataSetChanged();
						}

					} catch (Exception e) {
						showBad();
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					hideProgressdialog();
					mIsLoaded = false;
					showBad();
				}
			}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("sid", ZUser.getSID());
					params.put("uuid", ZUser.getUUID());
					params.put("userid", ZUser.getUserID());
					params.put("appflag", GUtils.getAppFlag(mContext));
					params.put("channel", UMengUtil.UMENGCHANNEL);
					return params;
				}
			});
		}

		/**
		 * Claims the reward for an installed app. Unlike loadApps it gives up at once when not
		 * logged in. On success it reloads the list, so the claimed app drops out, and then the
		 * account.
		 */
		private void tryGetInstallMoney(final App app) {
			if (!NetUtils.isConncetted(mContext)) {
				showToast("请联网后再获取!");
				return;
			}
			if (!ZUser.isLogined()) {
				showToast("出错了，请稍后重试!");
				return;
			}
			String url = NetUtils.URL("/money/appman?love=688");
			NetUtils.RQ(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					hideProgressdialog();
					try {
						JSONObject jo = new JSONObject(response);
						if (!jo.optString("status", "").equals("0")) {
							showBad();
							return;
						}

						loadApps(false);
						loadAccount();

					} catch (JSONException e) {
						showBad();
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					hideProgressdialog();
					showBad();
				}
			}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("appid", app.mAppID);
					params.put("sid", ZUser.getSID());
					params.put("uuid", ZUser.getUUID());
					params.put("appflag", GUtils.getAppFlag(mContext));
					params.put("channel", UMengUtil.UMENGCHANNEL);
					return params;
				}
			});
		}

		@Override
		public int getCount() {
			return mApps.size();
		}

		@Override
		public Object getItem(int position) {
			return mApps.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows are identified by position, so ids change whenever the list is reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused, so every field below is rebound on each call.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_app, parent, false);
			}
			final App appOne = mApps.get(position);
			NetImg iconView = ((NetImg) convertView.findViewById(R.id.icon));
			iconView.loadImg(appOne.mAppIcon, R.drawable.bg_border_round_gray_large);

			TextView nameView = ((TextView) convertView.findViewById(R.id.title));
			nameView.setText(appOne.mAppName);

			TextView sizeView = ((TextView) convertView.findViewById(R.id.tip));
			// Builds the tip from HTML. For example, size "12" and reward "1" give a gray " 12M"
			// followed by "赚1元". The Spanned is reused as the dialog tip.
			final Spanned appTip = Html.fromHtml("<font color='#a4a6a9'> " + appOne.mAppSize
					+ "M</font> 赚" + appOne.mAppJiang + "元");
			sizeView.setText(appTip);

			TextView desView = ((TextView) convertView.findViewById(R.id.des));
			desView.setText(appOne.mAppDes);

			TextView btnView = ((TextView) convertView.findViewById(R.id.btn));
			// Installed apps get a green "领X元" button and the others a blue " 赚钱 " one. The state
			// is checked on each bind.
			if (GUtils.isInstalledApp(mContext, appOne.mAppPKName)) {
				btnView.setText("领" + appOne.mAppJiang + "元");
				btnView.setBackgroundResource(R.drawable.bg_round_solid_green);
			} else {
				btnView.setText(" 赚钱 ");
				btnView.setBackgroundResource(R.drawable.bg_round_solid_blue);
			}
			
			// 6 dp is converted to pixels on each bind because recycled rows keep old padding.
			int padding = PDUtils.dpToPx(mContext, 6);
			btnView.setPadding(padding, padding, padding, padding);
			
			btnView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The install state is checked again at click time, since it may have changed
					// since the row was bound. Installed apps claim the reward and are launched;
					// otherwise the app is recorded and downloaded.
					if (GUtils.isInstalledApp(mContext, appOne.mAppPKName)) {
						tryGetInstallMoney(appOne);
						GUtils.startApp(mContext, appOne.mAppPKName);
					} else {
						MoneyUtil.tryRecordApp(mContext, appOne);
						MoneyUtil.downloadApp(mContext, appOne);
					}
				}
			});

			UIUtils.setOnClickLisenter(convertView, R.id.layout_app, new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (GUtils.isInstalledApp(mContext, appOne.mAppPKName)) {
						tryGetInstallMoney(appOne);
						GUtils.startApp(mContext, appOne.mAppPKName);
					} else {
						// Joins the step texts with HTML line breaks. For example, steps a and b
						// give "要求: <br/>a<br/>b", and no steps give an empty string.
						String steps = "";
						if (appOne.mAppSteps.size() > 0) {
							steps = "要求: <br/>";
						}
						for (int i = 0; i < appOne.mAppSteps.size(); i++) {
							steps += appOne.mAppSteps.get(i);
							if (i < appOne.mAppSteps.size() - 1) {
								steps += "<br/>";
							}
						}
						
						// The dialog is built only for apps not installed at click time.
						// newAppDialog can return null, which the check below handles.
						final AppDialog appDialog = AppDialog.newAppDialog(mContext, appOne.mAppIcon,
								Html.fromHtml(appOne.mAppName), appTip, Html.fromHtml(appOne.mAppDes),
								Html.fromHtml(steps));
						if (appDialog != null) {
							// The label is chosen from a fresh install check, so it reads "立即体验"
							// only if the app became installed before this point.
							appDialog.setOKBtn(GUtils.isInstalledApp(mContext, appOne.mAppPKName) ? "立即体验"
									: "立即赚钱", 0, new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									appDialog.dismiss();
									MoneyUtil.tryRecordApp(mContext, appOne);
									if (GUtils.isInstalledApp(mContext, appOne.mAppPKName)) {
										GUtils.startApp(mContext, appOne.mAppPKName);
									} else {
										MoneyUtil.tryRecordApp(mContext, appOne);
										MoneyUtil.downloadApp(mContext, appOne);
									}
								}
							});
						}
					}
				}
			});

			return convertView;
		}
	}
}
