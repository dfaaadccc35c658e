package com.syteza.cocos.android.money;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.syteza.cocos.android.money";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "v20160808_tencent";
  public static final int VERSION_CODE = 20160808;
  public static final String VERSION_NAME = "4.0";
}
