/*
 * Builds a settings screen of grouped tappable rows. Each row is wired to a click listener that
 * opens a web page, an app market, a share sheet, the feedback screen or a toast. initViews
 * inflates the layout, fills SectionLayout groups with SectionItem rows and adds them to the
 * settings container in display order. The update row asks the server whether a newer version
 * exists and then routes to an app market. Three footer text buttons open ActivityDes with a raw
 * text resource through startDesActivity, dispatched by view id in onClick.
 */
package com.syteza.cocos.android.money.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syteza.cocos.activities.ActivityBase;
import com.syteza.cocos.activities.ActivityDes;
import com.syteza.cocos.activities.ActivityFeedback;
import com.syteza.cocos.activities.ActivityWeb;
import com.syteza.cocos.android.money.R;
import com.syteza.cocos.utils.CommonToast;
import com.syteza.cocos.utils.GUtils;
import com.syteza.cocos.utils.NetUtils;
import com.syteza.cocos.utils.SocialUtils;
import com.syteza.cocos.utils.UIUtils;
import com.syteza.cocos.utils.UMengUtil;
import com.syteza.cocos.widgets.SectionItem;
import com.syteza.cocos.widgets.SectionLayout;

import org.json.JSONObject;

public class ActivitySettingsMoney extends ActivityBase
{

	/**
	 * Container that receives each SectionLayout group; it is only set once initViews has run.
	 */
	private LinearLayout mSettingsLayout;
	
	private View.OnClickListener devNewListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			GUtils.showDevNew(mContext);
		}
	};
	
	private View.OnClickListener updateListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			// Without a connection, no request is sent and only the network toast is shown.
			if (NetUtils.isConncetted(mContext))
			{
				showProgressDialog();
				// Hides the progress dialog after 3.5 seconds whatever the server answers, so the
				// spinner does not stay up if no response arrives.
				new Handler().postDelayed(new Runnable()
				{
					
					@Override
					public void run()
					{
						hideProgressdialog();
					}
				}, 3500);
				// The version-check query carries the app flag, version code and analytics
				// channel. Volley delivers the listener callbacks on the main thread.
				NetUtils.RQ(new StringRequest(NetUtils.URL("/checkupdate?love=" 
						+ "688" + "&appflag=" + GUtils.getAppFlag(mContext) + "&appcode="
							 + GUtils.getVersionCode(mContext) + "&channel=" + UMengUtil.UMENGCHANNEL + 
									"&platform=android"),
						new Response.Listener<String>()
				{
					
					@Override
					public void onResponse(final String response)
					{
						// Handles the response 1250 ms later through a Handler on the main looper,
						// so the 3.5-second timer above may already have hidden the dialog by
						// then.
						new Handler()
						{
							@Override
							public void handleMessage(
									Message msg)
							{
								super.handleMessage(msg);
								try
								{
									JSONObject data = new JSONObject(response);
									// A missing status defaults to 100, which is treated as
									// failure like any other non-zero value.
									int status = data.optInt("status", 100);
									if (status == 0)
									{
										JSONObject result = data.optJSONObject("data");
										// Only "new" equal to "1" means an update exists; any
										// other value, including a missing field, counts as up to
										// date.
										if (result.optString("new", "0").equals("1"))
										{
											showToast("新版本发布啦!");
											String market = result.optString("market", "");
											hideProgressdialog();
											// Opens the market package named by the server only
											// when that app is installed; otherwise it falls back
											// to GUtils.gotoMarketEx.
											if (!TextUtils.isEmpty(market) 
													&& GUtils.isInstalledApp(mContext, market))
											{
												GUtils.gotoMarket(mContext, "", market);
											}
											else
											{
												GUtils.gotoMarketEx(mContext);
											}
										}
										else
										{
											showToast("已经是最新版本啦!");
										}
									}
									else
									{
										showToast("未更新成功,请稍后再试!");
									}
									hideProgressdialog();
								}
								catch (Exception e)
								{
									// Malformed JSON lands here, and so does a missing data
									// object, because result would then be null. The dialog is
									// then left to the 3.5-second timer.
									e.printStackTrace();
									showToast("未更新成功,请稍后再试!");
								}
							}
						}.sendEmptyMessageDelayed(0, 1250);
						
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(
							VolleyError error)
					{
						hideProgressdialog();
						showToast("未更新成功,请稍后再试!");
					}
				}));
			}
			else
			{
				showToastForNet();
			}
		}
	};
	
	private View.OnClickListener supportListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Opens this app's own listing, passing the market package that GUtils.getPKNameMarket
			// returns for that key.
			GUtils.gotoMarket(mContext, mContext.getPackageName(), GUtils.getPKNameMarket("c_tencent"));
			UMengUtil.click(mContext, "SETTING_SUPPORT");
		}
	};
	
	private View.OnClickListener earnListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			// Server-relative pages are built through NetUtils.URL and opened with gotoWebEx,
			// while the weibo row uses gotoWeb with an absolute address.
			ActivityWeb.gotoWebEx(mContext, "赚钱攻略", NetUtils.URL("/money/earn.html?love=688"));
		}
	};
	
	private View.OnClickListener shareListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			SocialUtils.share(mContext);
			UMengUtil.click(mContext, "SETTING_SHARE");
		}
	};

	
	private View.OnClickListener feedbackListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			gotoActivityWithAnimLR(ActivityFeedback.class);
		}
	};

	private View.OnClickListener helpListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			ActivityWeb.gotoWebEx(mContext, "帮助·解答",NetUtils.URL("/money/help.html?love=688"));
		}
	};

	private View.OnClickListener aboutListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			CommonToast.showLong(mContext, "零钱宝", "  示例科技有限公司  ");
		}
	};
	
	private View.OnClickListener weiboListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			ActivityWeb.gotoWeb(mContext, "官方微博", "http://weibo.example/u/1000000000");
		}
	};
	
	private View.OnClickListener qqgroupListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			try
			{
				// The early return skips the analytics call at the end, so offline taps are not
				// counted.
				if (!NetUtils.isConncetted(mContext))
				{
					showToastForNet();
					return;
				}
				// Fires an implicit intent at the QQ join scheme. If no app handles it,
				// startActivity throws ActivityNotFoundException, which the catch turns into an
				// error toast.
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DYOUR_QQ_GROUP_KEY"));
				mContext.startActivity(intent);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				showToast("加群出错了, 请稍后重试");
			}
			// Reached after both a successful start and a caught failure, but not after the
			// offline return.
			UMengUtil.click(mContext, "SETTING_QQGROUP");
		}
	};
	
	private View.OnClickListener weixinListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			ActivityWeb.gotoWebEx(mContext, "关注微信公众号", NetUtils.URL("/guidewxgzh.html"));
			UMengUtil.click(mContext, "SETTING_WEIXIN");
		}
	};

	private TextView mBtnMianze;

	private TextView mBtnYinsi;

	private TextView mBtnXuke;

	@Override
	protected void initViews()
	{
		// The root is stored in mViewRoot, which the findViewById and click bindings below depend
		// on.
		mViewRoot = LayoutInflater.from(mContext).inflate(R.layout.activity_settings, null);
		setContentView(mViewRoot);
		
		setTitle("更多精彩");
		setDefaultBackBtn();
		
		mSettingsLayout = (LinearLayout)mViewRoot.findViewById(R.id.settings_layout);
		// Groups are added to mSettingsLayout in the order sl1, sl3, sl5, sl2, which is their
		// on-screen order; the numbering does not follow it.
		SectionLayout sl1 = SectionLayout.newSectionLayout(mContext, null);
		SectionItem earnSectionItem = SectionItem.newSectionItem(mContext, "赚钱攻略", "开启狂赚千元计划！", R.drawable.ic_earn_small,
				earnListener);
		sl1.addSubItem(earnSectionItem);
		SectionItem supportSectionItem = SectionItem.newSectionItem(mContext, "支持我们", "给个好评吧，谢谢!", R.drawable.ic_support_small,
				supportListener);
		sl1.addSubItem(supportSectionItem);
		SectionItem shareSectionItem = SectionItem.newSectionItem(mContext, "分享给好友", "分享分享, 爽爽哒!", R.drawable.ic_share_small,
				shareListener);
		sl1.addSubItem(shareSectionItem);
		mSettingsLayout.addView(sl1);
		
		
		
		SectionLayout sl3 = SectionLayout.newSectionLayout(mContext, null);
		SectionItem.newSectionItem(mContext, "官方微博", 
				"微博账号\"零钱宝\"", R.drawable.ic_weibo_small , weiboListener);
		SectionItem qqgroupSectionItem = SectionItem.newSectionItem(mContext, "QQ群聊", 
				"QQ群100000001", R.drawable.ic_qq_small, qqgroupListener);
		sl3.addSubItem(qqgroupSectionItem);
		SectionItem weixinSectionItem = SectionItem.newSectionItem(mContext, "微信公众号", 
				"公众号example_mp", R.drawable.ic_weixin_small, weixinListener);
		sl3.addSubItem(weixinSectionItem);
		mSettingsLayout.addView(sl3);
		
		SectionLayout sl5 = SectionLayout.newSectionLayout(mContext, null);
		SectionItem helpSectionItem = SectionItem.newSectionItem(mContext, "帮助·解答", 
				"客服QQ100000002", R.drawable.ic_help_small, helpListener);
		sl5.addSubItem(helpSectionItem);
		
		// 更新升级部分
		SectionItem updateSectionItem = SectionItem.newSectionItem(mContext, "更新升级",
				"当前版本V" + GUtils.getVersionName(mContext), 
				R.drawable.ic_update_small, updateListener);
		sl5.addSubItem(updateSectionItem);
		mSettingsLayout.addView(sl5);
		SectionLayout sl2 = SectionLayout.newSectionLayout(mContext, null);
		// 建议反馈部分
		SectionItem feedbackSectionItem = SectionItem.newSectionItem(mContext, "建议·反馈", "客服QQ100000002",
				R.drawable.ic_feedback_small, feedbackListener);
		sl2.addSubItem(feedbackSectionItem);
		// 关于我们部分
		SectionItem aboutSectionItem = SectionItem.newSectionItem(mContext, "关于我们",
				 "零钱宝团队", R.drawable.ic_us_small, aboutListener);
		sl2.addSubItem(aboutSectionItem);
		mSettingsLayout.addView(sl2);
		
		// The three footer buttons route to this activity's onClick rather than to dedicated
		// listeners.
		UIUtils.setOnClickLisenter(mViewRoot, R.id.btn_mianze, this);
		UIUtils.setOnClickLisenter(mViewRoot, R.id.btn_yinsi, this);
		UIUtils.setOnClickLisenter(mViewRoot, R.id.btn_xuke, this);
	}
	
	 /**
	  * Opens ActivityDes with the title and raw text resource id as extras, using the same
	  * left-right transition as the feedback screen.
	  */
	 private void startDesActivity(Context context, String title, int desRawId) 
	 {
		 Intent intent = new Intent(context, ActivityDes.class);
		 intent.putExtra("ik_title", title);
		 intent.putExtra("ik_des_rawid", desRawId);
		 gotoActivityWithAnimLR(intent);
	}

	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		// At most one branch matches per id. Ids that match none fall straight through to the
		// superclass call.
		if (id == R.id.btn_titlebar_back)
		{
			onBackPressed();
		}
		else if (id == R.id.btn_set0)
		{
			showProgressDialogDelayed();
		}
		else if (id == R.id.btn_mianze)
		{
			startDesActivity(mContext, "免责声明", R.raw.mianzeshengming);
		}
		else if (id == R.id.btn_yinsi)
		{
			startDesActivity(mContext, "隐私政策", R.raw.yinsizhengce);
		}
		else if (id == R.id.btn_xuke)
		{
			startDesActivity(mContext, "许可说明", R.raw.xukeshuoming);
		}
		
		// Runs after every branch, so the base class also sees each click, including the back
		// button.
		super.onClick(view);
	}
	
}
