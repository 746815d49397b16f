package com.baidu.mobads;

import android.content.Context;
import android.view.ViewGroup;

import standin.StandIn;

/**
 * Stand-in for the Baidu splash: with the app id and secret non-empty it shows a plain red view
 * named "Baidu" in the container and is dismissed a few seconds later; otherwise it fails.
 */
public class SplashAd {
	public enum SplashType {
		REAL_TIME
	}

	public static void setAppSid(Context context, String sid) {
		AdView.setAppSid(context, sid);
	}

	public static void setAppSec(Context context, String sec) {
		AdView.setAppSec(context, sec);
	}

	/**
	 * adPlaceId, canClick and type are ignored here, though Baidu's SDK loads the ad for
	 * adPlaceId.
	 */
	public SplashAd(Context context, ViewGroup container, final SplashAdListener listener, String adPlaceId,
			boolean canClick, SplashType type) {
		StandIn.later(() -> {
			if (StandIn.hasIds(AdView.appSid, AdView.appSec)) {
				StandIn.splash(container, "Baidu", 0xFFC62828, listener::onAdPresent, listener::onAdDismissed);
			} else {
				listener.onAdFailed("no app id");
			}
		}, 0);
	}
}
