package com.mitatra;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.MitaTra.FreeUsefulApps";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "comMitaTra";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0";
}
