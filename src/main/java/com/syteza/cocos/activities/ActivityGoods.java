/*
 * Shows one shop item whose id, icon and name arrive as intent extras. Each resume posts, after
 * 300 ms, a request for that item's details, unless a load has already succeeded. A parsed result
 * fills the title, content, price, link button and image pager. loadState is shared by onResume,
 * loadGoods and both network callbacks, so that only one request is pending at a time and a failed
 * load is retried on the next resume. The toolbar button turns the item's URL into a 2D code image
 * shown in a dialog.
 */
package com.syteza.cocos.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.android.volley.VolleyError;
import com.syteza.cocos.R;
import com.syteza.cocos.core.Goods;
import com.syteza.cocos.utils.GUtils;
import com.syteza.cocos.utils.NetUtils;
import com.syteza.cocos.utils.SPUtils;
import com.syteza.cocos.utils.UIUtils;
import com.syteza.cocos.utils.UMengUtil;
import com.syteza.cocos.utils.ValueUtils;
import com.syteza.cocos.widgets.ImgDialog;
import com.syteza.cocos.widgets.ImgPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//精品商店商品信息
public class ActivityGoods extends ActivityBase {
    /**
     * 0 means not loaded or the last attempt failed, 1 means a request is pending, and 2 means
     * loaded; onResume skips loading only at 2, and loadGoods returns early at 1.
     */
    private int loadState = 0;
    private String mGoodsID = "";
    private String mGoodsIcon = "";
    private String mGoodsName = "";
    private Goods mGoods = new Goods();
    private ImgPager mImgPager;
    private ArrayList<String> mImgs = new ArrayList<String>();


    @Override
    protected void initViews() {
        mViewRoot = LayoutInflater.from(mContext).inflate(R.layout.activity_goods, null);
        setContentView(mViewRoot);

        Intent intent = getIntent();
        // getStringExtra yields null for an absent key, so each extra goes through
        // GUtils.checkEmpty with an empty default before the later isEmpty checks.
        mGoodsID = intent.getStringExtra("key_goodsid"); mGoodsID = GUtils.checkEmpty(mGoodsID, "");
        mGoodsIcon = intent.getStringExtra("key_goodsicon"); mGoodsIcon = GUtils.checkEmpty(mGoodsIcon, "");
        mGoodsName = intent.getStringExtra("key_goodsname"); mGoodsName = GUtils.checkEmpty(mGoodsName, "");

        if (!TextUtils.isEmpty(mGoodsIcon)){
            mImgs.add(mGoodsIcon);
        }

        setDefaultBackBtn();
        // This activity is the listener, so the toolbar code button's clicks arrive in onClick
        // below.
        initSetBtn("", R.drawable.btn_tb_code, this);
        setTitle("精品商店");
        mBadTip = "未获取到数据";//设置错误提示信息
        mImgPager = (ImgPager) mViewRoot.findViewById(R.id.imgpager);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs a page-view event with the value "goods" once per creation, not per resume.
        UMengUtil.clickWithValue(mContext, "PAGES", "goods");
    }


    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs on first show and on every return, so a failed or never-started load is
        // retried each time the screen comes back.
        if (loadState != 2) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadGoods();
                }
            }, 300);
        }
    }


    private void loadGoods() {
        // An empty id leaves loadState untouched, so this toast repeats on every resume.
        if (TextUtils.isEmpty(mGoodsID)) { showToast("未知的商品"); return; }
        // Stops a second request when a resume happens while the first is still pending.
        if (loadState == 1) { return; }
        loadState = 1;

        Map<String, String> params = new HashMap<String, String>();
        params.put("id", mGoodsID);
        params.put("appflag", GUtils.getAppFlag(mContext));
        params.put("channel", UMengUtil.UMENGCHANNEL);
        params.put("platform", "android");
        params.put("version", GUtils.getVersionCode(mContext));
        // apptimes is read from shared preferences, with 0 when the key was never stored.
        params.put("apptimes", "" + SPUtils.getSPValue("spk_show_dev_new_", 0));
        params.put("uuid", GUtils.getDeviceID(mContext, true));

        // The id is sent both in the query string and as a parameter.
        NetUtils.NetRequest(
                NetUtils.URL("/shopping/shoppinggoodsone?love=688&id=" + mGoodsID),
                params,
                true, true,
                new NetUtils.NetListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any answer but a status "0", an empty or malformed one too, leaves 0, so the
                        // next resume tries again.
                        loadState = 0;
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject jo = new JSONObject(response);
                                // Only status "0" counts as success; the item is read from
                                // data.result.
                                if (jo.optString("status", "").equals("0")) {
                                    mGoods = Goods.parseJSON(jo.optJSONObject("data").optJSONObject("result"));
                                    // Set before updateGoodsInfo, so an item that fails isGoodsOK
                                    // is still not requested again on later resumes.
                                    loadState = 2;
                                    updateGoodsInfo();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new NetUtils.NetErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error resets the state, so the next resume sends a new
                        // request.
                        loadState = 0;
                    }
                }
        );
    }


    //更新数据
    private void updateGoodsInfo() {
        // When the check fails, the views keep whatever the layout or an earlier update put there.
        if (!Goods.isGoodsOK(mGoods)) {showToast("未知的商品"); return;}

        UIUtils.setText(mViewRoot, R.id.title, mGoods.mName);
        UIUtils.setText(mViewRoot, R.id.content, mGoods.mContent);
        UIUtils.setText(mViewRoot, R.id.money, "￥" + ValueUtils.FP1(mGoods.mMoney) + "元");

        // The button is hidden without a URL, and the listener checks again because mGoods can be
        // replaced by a later load.
        UIUtils.setVisibility(mViewRoot, R.id.btn_goto, TextUtils.isEmpty(mGoods.mUrl) ? View.GONE : View.VISIBLE);
        UIUtils.setOnClickLisenter(mViewRoot, R.id.btn_goto, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Goods.isGoodsOK(mGoods) && !TextUtils.isEmpty(mGoods.mUrl)) {
                    ActivityWeb.gotoWeb(mContext, mGoods.mName, mGoods.mUrl);
                }
            }
        });

        // An empty image list leaves the pager's current content in place.
        if (mGoods.mImgs.size() > 0) {
            mImgPager.setData(mGoods.mImgs);
        }
    }


    @Override
    public void onClick(View v) {
        int vid = v.getId();

        if (vid == R.id.title) {
        }else if (vid == R.id.btn_set0) {
            // A missing URL and a failed code image both end in the same toast.
            if(Goods.isGoodsOK(mGoods) && !TextUtils.isEmpty(mGoods.mUrl)) {
                Bitmap bmp = GUtils.genCode2D(mGoods.mUrl);
                if(bmp != null) {
                    ImgDialog.newImgDialog(mContext, bmp, true);
                }else{ showToast("未生成二维码 =.= "); }
            }else{ showToast("未生成二维码 =.= "); }
        }

        // Every click, including the ones handled above, is passed on to the base class.
        super.onClick(v);
    }
}
