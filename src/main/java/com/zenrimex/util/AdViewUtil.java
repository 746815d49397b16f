/*
 * Static values shared by the ad code: counters and splash switches that a fetched config
 * overwrites, server base URLs, and log helpers tagged with the application's tag.
 */
package com.zenrimex.util;

import android.util.Log;

import com.zenrimex.adwhirl.AdwhirlApplication;

public class AdViewUtil {
	public static int common_count = 0; // banner impressions counted
	public static boolean configIsShowSplashAd = false;
	/**
	 * Copied from the config's splashSelfWeight. It is 0 when the config leaves it out.
	 */
	public static int splash_selfweight = 0;

	// Base URLs of the config server and the OSS that holds the splash images
	public static String configServerUrl = "http://localhost:8089";
	/**
	 * Both URLs are plain statics, so the test host points them at its own server.
	 */
	public static String ossServerUrl = "http://localhost:8089";

	public static void logInfo(String msg) {
		Log.i(AdwhirlApplication.TAG, msg);
	}

	public static void logWarn(String msg, Throwable e) {
		Log.w(AdwhirlApplication.TAG, msg, e);
	}

	public static void logError(String msg, Throwable e) {
		Log.e(AdwhirlApplication.TAG, msg, e);
	}
}
