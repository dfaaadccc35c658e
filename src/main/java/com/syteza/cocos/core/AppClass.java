/*
 * Title and flag pair, parsed from a JSON array one object per element.
 */
package com.syteza.cocos.core;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppClass {
	public String mTitle;
	public String mFlag;
	
	public AppClass() {
		super();
	}
	public AppClass(String title, String flag) {
		super();
		this.mTitle = title;
		this.mFlag = flag;
	}
	
	// util functions
	public static ArrayList<AppClass> parseJSON(JSONArray ja) {
		ArrayList<AppClass> classes = new ArrayList<AppClass>();
		if (ja == null || ja.length() <= 0) {
			return classes;
		}
		for (int i = 0; i < ja.length(); i++) {
			// The result always has one entry per array element; a null or non-object element
			// becomes an AppClass whose fields stay null.
			classes.add(parseJSON(ja.optJSONObject(i)));
		}
		return classes;
	}

	public static AppClass parseJSON(JSONObject jo) {
		AppClass aOne = new AppClass();
		if (jo == null) {
			return aOne;
		}
		try {
			aOne.mTitle = jo.optString("title", "");
			aOne.mFlag = jo.optString("flag", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aOne;
	}
}
