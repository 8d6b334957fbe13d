package com.ralbetra.shop;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralbetra.shop";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 31;
  public static final String VERSION_NAME = "1.9.6";
  public static final String FILE_PROVIDER_AUTHORITY = "com.ralbetra.shop.provider";
  public static final String ENVIRONMENT = "prd";
  public static final String BUILD_HASH = "YOUR_APP_ID";
}
