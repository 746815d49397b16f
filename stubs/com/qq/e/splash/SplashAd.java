package com.qq.e.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.ads.banner.BannerView;

import standin.StandIn;

/**
 * Stand-in for the GDT splash: with both ids non-empty it shows a plain green view named "GDT"
 * in the container and is dismissed a few seconds later; otherwise it fails.
 */
public class SplashAd {
	public SplashAd(Activity activity, ViewGroup container, String appId, String posId, final SplashAdListener listener) {
		StandIn.later(() -> {
			if (StandIn.hasIds(appId, posId)) {
				StandIn.splash(container, "GDT", 0xFF2E7D32, listener::onAdPresent, listener::onAdDismissed);
			} else {
				listener.onAdFailed(BannerView.ERROR_NO_AD);
			}
		}, 0);
	}
}
