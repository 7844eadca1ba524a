package com.dalritor.voicesup;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.samplemaker.voicesup";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "samplemakerYingyongbao";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.3.1";
  public static final String FLAVOR_channel = "yingyongbao";
  public static final String FLAVOR_company = "samplemaker";
}
