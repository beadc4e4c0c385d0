package com.zalbezo.xjhx.es;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalbezo.xjhx.es";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "xj_eyou_es";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "25.5";
}
