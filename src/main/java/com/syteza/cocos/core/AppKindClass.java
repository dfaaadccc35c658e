/*
 * Groups App entries under a title, description and kind; the constructor keeps the passed list
 * itself.
 */
package com.syteza.cocos.core;

import java.util.ArrayList;

public class AppKindClass {
	public String mTitle = "";
	public String mDes = "";
	public String mKind = "";
	public ArrayList<App> mApps = new ArrayList<App>();
	public AppKindClass(String title, String des, String kind,
			ArrayList<App> apps) {
		super();
		this.mTitle = title;
		this.mDes = des;
		this.mKind = kind;
		this.mApps = apps;
	}
}
