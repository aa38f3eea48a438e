package com.bralefen.videorender.videorenderlib;

public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "com.bralefen.videorender.videorenderlib";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "";
	public static final int VERSION_CODE = 305012;
	public static final String VERSION_NAME = "3.5.1";
}
