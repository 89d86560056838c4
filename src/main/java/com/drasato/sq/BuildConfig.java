package com.drasato.sq;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.drasato.sq";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "anzhuoshare";
  public static final int VERSION_CODE = 757;
  public static final String VERSION_NAME = "7.5.7";
}
