package com.dorrinia.samepage;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dorrinia.samepage";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.20250623";
  public static final int VERSION_CODE = 15911;
}
