package br.com.calnotia.activity;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.com.calnotia.activity";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "protreino";
  public static final int VERSION_CODE = 524;
  public static final String VERSION_NAME = "5.3.1";
}
