/*
 * A banner strip that fetches a list of banners from a server, shows one at a time and draws a row
 * of dots marking the current one. loadBanners sends request parameters, parses data.results into
 * mBanners and starts a Handler loop. Each loop message shows the banner at mAdIndex, points
 * clicks at its web page, tells the listener, moves the index on and schedules the next message.
 * Attaching to and detaching from the window restart and stop that loop. dispatchDraw reads the
 * same mBanners and mAdIndex to draw the dots.
 */
package com.syteza.cocos.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.syteza.cocos.activities.ActivityWeb;
import com.syteza.cocos.core.Banner;
import com.syteza.cocos.utils.GUtils;
import com.syteza.cocos.utils.NetUtils;
import com.syteza.cocos.utils.PDUtils;
import com.syteza.cocos.utils.UMengUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerView extends LinearLayout{

	/**
	 * One anti-aliased paint shared by every indicator dot, with its colour changed per dot.
	 */
	private Paint mPaint = null;

	/**
	 * Index of the next banner to show, not of the one on screen.
	 */
	private int mAdIndex = 0;
    /**
     * Only message what 0 is used. removeMessages and hasMessages keep at most one pending.
     */
    private Handler mHandler = null;
	public ArrayList<Banner> mBanners = new ArrayList<Banner>();
	private NetImg mAdView;
	private OnBannerChangeListener mOnBannerChangeListener;
	public BannerView(Context context) {
		super(context);
		init();
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * The handler is created here, so the network callback and the window callbacks always have
	 * one to post to.
	 */
	private void init(){
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mAdView = new NetImg(getContext());
		mAdView.setScaleType(ImageView.ScaleType.FIT_XY);
		mAdView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAdView);
		processMsgHandler();
	}

	public void setOnBannerChangeListener(OnBannerChangeListener l) {
		this.mOnBannerChangeListener = l;
	}

	/**
	 * Network errors are ignored, so banners already loaded keep rotating. posFlag goes to the
	 * server as "posflag".
	 */
	public void loadBanners(Context context, String url, final String posFlag) {
        //抛入参数
        HashMap<String, String> mapParam = new HashMap<String, String>();
        mapParam.put("love", "688");
        mapParam.put("platform", "android");
        mapParam.put("version", GUtils.getVersionCode(context));
        mapParam.put("appflag", GUtils.getAppFlag(context));
        mapParam.put("channel", UMengUtil.UMENGCHANNEL);
        mapParam.put("posflag", posFlag);
        mapParam.put("uuid", GUtils.getDeviceID(context, true));

		NetUtils.NetRequest(NetUtils.URL(url), mapParam, false, true,
                new NetUtils.NetListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // sucess
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject root = new JSONObject(response);
                                JSONObject dataObj = root.optJSONObject("data");
                                // A missing data object or results array throws into the outer
                                // catch, so the old banner list and rotation are left untouched.
                                JSONArray results = dataObj.getJSONArray("results");
                                // Each answer replaces the banners and stops the running
                                // rotation. A bad entry is skipped without aborting the rest.
                                mBanners.clear();
                                mHandler.removeMessages(0);
                                for (int i = 0; i < results.length(); i++) {
                                    try {
                                        JSONObject objDet = results.optJSONObject(i);
                                        String title = objDet.optString("title", "").trim();
                                        String icon = objDet.optString("icon", "").trim();
                                        String url = objDet.optString("url", "").trim();
                                        String imgurl = objDet.optString("imgurl", "").trim();
                                        // Entries without a url are dropped, while title, icon and
                                        // imgurl may be empty.
                                        if (!TextUtils.isEmpty(url)) {
                                            mBanners.add(new Banner(title, url, icon, imgurl));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }//end of for

                                // The first banner appears after 2000 ms. If no entry survives,
                                // the list stays empty and no rotation runs.
                                if (mBanners.size() > 0) {
                                    mAdIndex = 0;
                                    mHandler.sendEmptyMessageDelayed(0, 2000);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new NetUtils.NetErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // net error
            }
        });
	}

	/**
	 * Each message shows mBanners[mAdIndex], advances the index modulo the list size and schedules
	 * the next one 3750 ms later. With 3 banners the order is 0, 1, 2, 0, and so on. Messages are
	 * only posted when the list is non-empty, so the modulo never divides by zero.
	 */
	private void processMsgHandler(){
		mHandler = new Handler()
        {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);

				// Captured as final, so a click opens the banner shown at that moment even after
				// the index moves on.
				final Banner curBanner = mBanners.get(mAdIndex);
				mAdView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						 ActivityWeb.gotoWeb(getContext(), curBanner.mTitle,curBanner.mUrl);
					}
				});
				mAdView.mIsNeedFadeAnimate = true;
				// The image comes from the banner's icon field.
				mAdView.loadImg(curBanner.mIcon);
				// Redraws the dots so the highlight follows the new banner.
				invalidate();
				requestLayout();

				if(mOnBannerChangeListener != null) {
					// The listener gets the index just shown, before the increment.
					mOnBannerChangeListener.onBannerChange(mAdIndex);
				}

				mAdIndex ++;
				mAdIndex = mAdIndex % mBanners.size();
                mHandler.sendEmptyMessageDelayed(0, 3750);
            }
        };
	}

	public static interface OnBannerChangeListener {
		  void onBannerChange(int index);
	}

	public int getBannerCount() {
		return mBanners.size();
	}

	public int getBannerIndex() {
		return mAdIndex;
	}

	// Rotation stops while the view is off the window and goes on when it is back.
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The hasMessages check stops a second loop from starting. Rotation resumes from the kept
		// index after 3750 ms.
		if (mBanners.size() > 0 && !mHandler.hasMessages(0)) {
			mHandler.sendEmptyMessageDelayed(0, 3750);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mHandler.removeMessages(0);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		int nCount = getBannerCount();
		int radius = PDUtils.VBS(getContext(), 12);
		// The dots are centred, spaced 4 radii apart. For example, with width 1000, radius 10 and
		// 3 banners, posX0 = 500 − 2·20 = 460, so the dots sit at 460, 500 and 540, and posY =
		// height − 32.
		int posX0 = getMeasuredWidth()/2 - (nCount - 1) * 2 * radius;
		int posY  = getMeasuredHeight() - (int)(3.25f * radius);

		// With no banners the loop does not run, so the modulo below is never taken by zero.
		for(int i = 0; i < nCount; i ++) {
			int posX = posX0 + i * 4 * radius;
			// The handler moves the index on right after showing a banner, so the one on screen
			// is the one before it.
			if((getBannerIndex() + nCount - 1) % nCount == i) {
				// Example: with 3 banners just after banner 2 is shown, mAdIndex is 0 and (0 + 3 −
				// 1) % 3 = 2 is drawn opaque white. Before the first message, the last dot is the
				// highlighted one.
				mPaint.setColor(0xffffffff);
			}else {
				// The other dots use the same white at alpha 0x99.
				mPaint.setColor(0x99ffffff);
			}

			canvas.drawCircle(posX, posY, radius, mPaint);
		}
	}
}
