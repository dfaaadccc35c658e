package com.syteza.cocos.core;

/**
 * One banner of BannerView: its title, the page it opens and its image.
 */
public class Banner {
	public String mTitle = "";
	public String mUrl = "";
	public String mIcon = "";
	public String mImgUrl = "";

	public Banner(String title, String url, String icon, String imgurl) {
		mTitle = title;
		mUrl = url;
		mIcon = icon;
		mImgUrl = imgurl;
	}
}
