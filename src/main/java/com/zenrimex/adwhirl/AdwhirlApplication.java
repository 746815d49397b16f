/*
 * Stores the running Application in a static field in onCreate, so getInstance returns null before
 * that.
 */
package com.zenrimex.adwhirl;

import android.app.Application;

public class AdwhirlApplication extends Application {
	private static AdwhirlApplication instance;
	public static String TAG = "zenrimex";

	public static AdwhirlApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
