package com.selnevo.cwcenter;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.selnevo.cwcenter";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 750;
  public static final String VERSION_NAME = "7.5.0";
}
