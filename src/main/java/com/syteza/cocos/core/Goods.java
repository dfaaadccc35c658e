/*
 * Describes a product. It is parsed from JSON, checked by isGoodsOK and opened in ActivityGoods by
 * gotoGoodsPage, which passes the id, icon and name in a Bundle under the KEY_GOODS* keys. The
 * array parser runs each element through the object parser. Fields start as empty strings, zeros
 * and an empty list.
 */
package com.syteza.cocos.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.syteza.cocos.activities.ActivityGoods;
import com.syteza.cocos.utils.GUtils;
import com.syteza.cocos.utils.UIUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Goods {

    public String mID = "";
    public String mIcon = "";
    public String mName = "";
    public String mDes = "";
    public String mContent = "";
    public String mUrl = "";
    public float mMoney = 0.f;
    public float mWeight = 0.f;
    public ArrayList<String> mImgs = new ArrayList<String>();

    public Goods() {
    }

    /**
     * weight arrives as an int and is widened into the float mWeight; the imgs list is stored by
     * reference.
     */
    public Goods(String id, String icon,
                 String name, String des, String content,
                 String url, int weight, float money, ArrayList<String> imgs) {
        mID = id;
        mName = name;
        mIcon = icon;
        mDes = des;
        mContent = content;
        mUrl = url;
        mWeight = weight;
        mMoney = money;
        mImgs = imgs;
    }

    /**
     * An element that is not an object becomes a default Goods that is still added, so the list
     * length equals the array length. A null or empty array gives an empty list.
     */
    public static ArrayList<Goods> parseJSON(JSONArray ja) {
        ArrayList<Goods> goodsList = new ArrayList<Goods>();
        if (ja != null && ja.length() > 0) {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.optJSONObject(i);
                Goods goods = parseJSON(jo);
                goodsList.add(goods);
            }
        }
        return goodsList;
    }

    /**
     * weight is not read from the JSON and stays 0, and missing keys give "" or 0. A failure
     * partway leaves the fields already set in place.
     */
    public static Goods parseJSON(JSONObject jo) {
        Goods goods = new Goods();
        try {
            if (jo != null) {
                goods.mID = jo.optString("id", "");
                goods.mName = jo.optString("name", "");
                goods.mIcon = jo.optString("icon", "");
                goods.mDes = jo.optString("des", "");
                goods.mUrl = jo.optString("url", "");
                goods.mContent = jo.optString("content", "");
                goods.mMoney = (float) jo.optDouble("money", 0d);
                goods.mImgs = GUtils.parseArray(jo, "imgs");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return goods;
    }

    /**
     * True only when the id is non-blank after trimming, so an id made only of spaces fails.
     */
    public static boolean isGoodsOK(Goods go) {
        boolean isOK = false;
        if (go != null && !TextUtils.isEmpty(go.mID.trim())) {
            isOK = true;
        }
        return isOK;
    }

    /**
     * goodsOne must be non-null.
     */
    public static void gotoGoodsPage(Context context, Goods goodsOne) {
        Bundle b = new Bundle();
        b.putString(KEY_GOODSID, goodsOne.mID);
        b.putString(KEY_GOODSICON, goodsOne.mIcon);
        b.putString(KEY_GOODSNAME, goodsOne.mName);
        UIUtils.gotoActivityWithAnim(context, ActivityGoods.class, b);
    }

    /**
     * Bundle keys written by gotoGoodsPage.
     */
    public static final String KEY_GOODSID = "key_goodsid";
    public static final String KEY_GOODSICON = "key_goodsicon";
    public static final String KEY_GOODSNAME = "key_goodsname";
}
