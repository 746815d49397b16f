package com.qq.e.splash;

/** Stand-in for the GDT splash listener. */
public interface SplashAdListener {
	void onAdDismissed();

	void onAdFailed(int errorCode);

	void onAdPresent();
}
