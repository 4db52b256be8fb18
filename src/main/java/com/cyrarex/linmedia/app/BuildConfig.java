package com.cyrarex.linmedia.app;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.linmedia.newstouch.wthi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wthi";
  public static final int VERSION_CODE = 3114;
  public static final String VERSION_NAME = "5.20.1";
}
