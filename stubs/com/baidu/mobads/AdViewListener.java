package com.baidu.mobads;

/** Stand-in for the Baidu banner listener. */
public interface AdViewListener {
	void onAdReady(AdView adView);

	void onAdFailed(String reason);
}
