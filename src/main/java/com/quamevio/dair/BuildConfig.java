package com.quamevio.dair;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quamevio.loein";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "qn_1016_googlePlay";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "1.0.4";
}
