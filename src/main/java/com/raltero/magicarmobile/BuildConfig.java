package com.raltero.magicarmobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.raltero.magicarmobile";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 140;
  public static final String VERSION_NAME = "Ver 2.0.23";
}
