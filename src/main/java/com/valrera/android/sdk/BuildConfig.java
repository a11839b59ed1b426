package com.valrera.android.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valrera.android.hcdgd";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "131.115";
  public static final int VERSION_CODE = 131115;
}
