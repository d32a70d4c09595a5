package com.jallenia.customera;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean isDebug = false;
  public static final boolean CUSTOM_FLAG = false;
  public static final boolean SECOND_CUSTOM_FLAG = false;
  public static final boolean THIRD_CUSTOM_FLAG = false;
  public static final String APPLICATION_ID = "com.jallenia.customera";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pro32";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
  public static final String REGISTRY_FILE_NAME = "registry.dat";
}
