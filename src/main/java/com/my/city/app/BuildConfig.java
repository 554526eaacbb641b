package com.my.city.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.civicapps.mycivicservices";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "live";
  public static final int VERSION_CODE = 142;
  public static final String VERSION_NAME = "2026.2.1";
  public static final boolean isPreview = true;
  public static final boolean isPreviewApp = false;
  public static final boolean isCIVIC_CITY_APP = true;
  public static final boolean isCIVIC_LIVE_APP = false;
  public static final boolean isWhiteApps = true;
  public static final String APP_VERSION = "2026.003";
  public static final String cityID = "";
  public static final String VCOUNTLY_ID = "VCOUNTLY_ID";
  public static final String VFLURRY_ID = "YOUR_FLURRY_API_KEY";
  public static final boolean isWhiteLable = false;
  public static final String containerAppId = "1";
}
