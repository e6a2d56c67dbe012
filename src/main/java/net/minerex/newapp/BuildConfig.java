package net.minerex.newapp;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.minerex.newapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "m360";
  public static final int VERSION_CODE = 30401;
  public static final String VERSION_NAME = "3.4.1";
  public static final boolean LOG_DEBUG = false;
}
