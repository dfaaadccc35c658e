/*
 * Navigation entry, built either locally from a title, a resource id and a URL, or from JSON
 * through parseNavItems and parseNavItem.
 */
package com.syteza.cocos.core;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NavItem {

    public String mID = "";
    public String mType = "0";
    public String mTitle = "";
    public String mIcon = "";
    public int mResID = 0;
    public int mWeight = 0;
    public String mDes = "";
    public String mUrl = "";
    public String mColorIconBg = "";
    public String mColorTitle = "";
    public String mFlag = "";
    public String mTheory = "";

    public NavItem() {
    }

    public NavItem(String title, int resID, String url) {
        mTitle = title;
        mResID = resID;
        mUrl = url;
    }

    /**
     * Each element is mapped, and one that is not an object becomes a default entry, so the list
     * length matches the array length.
     */
    public static ArrayList<NavItem> parseNavItems(JSONArray ja) {
        ArrayList<NavItem> navs = new ArrayList<NavItem>();
        if (ja != null && ja.length() > 0) {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.optJSONObject(i);
                NavItem navOne = parseNavItem(jo);
                navs.add(navOne);
            }
        }
        return navs;
    }

    /**
     * Reads type, title, des, icon, url, flag and theory; id, resID, weight and the colors keep
     * their defaults. A missing type becomes "" rather than "0", while a null jo leaves type at
     * "0".
     */
    public static NavItem parseNavItem(JSONObject jo) {
        NavItem navOne = new NavItem();
        if (jo != null) {
            navOne.mType = jo.optString("type", "");
            navOne.mTitle = jo.optString("title", "");
            navOne.mDes = jo.optString("des", "");
            navOne.mIcon = jo.optString("icon", "");
            navOne.mUrl = jo.optString("url", "");
            navOne.mFlag = jo.optString("flag", "");
            navOne.mTheory = jo.optString("theory", "");
        }
        return navOne;
    }

}
