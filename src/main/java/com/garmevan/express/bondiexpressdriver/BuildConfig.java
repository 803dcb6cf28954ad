package com.garmevan.express.bondiexpressdriver;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.garmevan.express.bondiexpressdriver";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "bondicnexpress";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "3.1.0";
}
