package com.renberen.time_of_israel;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.rgbmedia.toi";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.2.5";
  public static final int VERSION_CODE = 30205;
}
