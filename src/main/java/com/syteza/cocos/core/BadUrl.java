/*
 * Holder for an id, description, good and bad strings, and a time; the no-arg form leaves strings
 * empty.
 */
package com.syteza.cocos.core;

public class BadUrl {
	public String mID = "";
	public String mDes = "";
	public String mGood = "";
	public String mBad = "";
	public long mTime = 0;
	public BadUrl(String id, String des, String good, String bad, long time) {
		super();
		mID = id;
		mDes = des;
		mGood = good;
		mBad = bad;
		mTime = time;
	}
	public BadUrl() {
		super();
	}
}
