package com.belmevan;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belmevan";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 34;
  public static final String VERSION_NAME = "1.2.1";
  public static final String API_URL = "https://api-prod.appservice.example:4848/vers/v2";
  public static final String ENV = "PROD";
  public static final String IS_ENABLE_ANALYTICS = "true";
}
