package com.baidu.mobads;

/** Stand-in for the Baidu splash listener. */
public interface SplashAdListener {
	void onAdDismissed();

	void onAdFailed(String reason);

	void onAdPresent();

	void onAdClick();
}
