/*
 * Tile or nav entry with a flag, title, description, tag, icon resource id and extra text. Items
 * are built either in code through the constructors, which store the uri argument in mTag, or from
 * JSON through parseToolItems.
 */
package com.syteza.cocos.core;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlockItem {
	public int mResID = 0;
	public String mFlag = "";
	public String mTitle = "";
	public String mDes = "";
	public String mTag = "";
	public String mTmp = "";
	
	public BlockItem(String title, int iconID, String uri) {
		super();
		this.mTitle = title;
		this.mResID = iconID;
		this.mTag = uri;
	}

	public BlockItem(String flag, String title, int iconID, String uri) {
		super();
		this.mFlag = flag;
		this.mTitle = title;
		this.mResID = iconID;
		this.mTag = uri;
	}

	public BlockItem(String flag, String title, int iconID, String uri, String tmp) {
		super();
		this.mFlag = flag;
		this.mTitle = title;
		this.mResID = iconID;
		this.mTag = uri;
		this.mTmp = tmp;
	}

	public BlockItem() {
		super();
	}

	// util functions
	public static ArrayList<BlockItem> parseToolItems(JSONArray ja) {
		ArrayList<BlockItem> navs = new ArrayList<BlockItem>();
		if (ja == null || ja.length() <= 0) {
			return navs;
		}
		for (int i = 0; i < ja.length(); i++) {
			// One item per array element; null or non-object elements become blank items, so
			// positions match the array.
			navs.add(parseToolItem(ja.optJSONObject(i)));
		}
		return navs;
	}

	/**
	 * Reads only flag, title, des and tag; mResID stays 0 and mTmp stays "", since the JSON
	 * carries no icon resource id.
	 */
	public static BlockItem parseToolItem(JSONObject jo) {
		BlockItem navOne = new BlockItem();
		if (jo == null) {
			return navOne;
		}
		navOne.mFlag = jo.optString("flag", "");
		navOne.mTitle = jo.optString("title", "");
		navOne.mDes = jo.optString("des", "");
		navOne.mTag = jo.optString("tag", "");
		return navOne;
	}
}
