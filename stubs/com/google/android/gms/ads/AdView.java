package com.google.android.gms.ads;

import android.content.Context;
import android.widget.TextView;

import standin.StandIn;

/**
 * Stand-in for the Google Mobile Ads banner view: a plain blue view named "AdMob"; it loads when
 * its ad unit id is non-empty and fails otherwise.
 */
public class AdView extends TextView {
	private String adUnitId;
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
		StandIn.label(this, "AdMob", 0xFF1565C0);
	}

	public void setAdSize(AdSize adSize) {
		float density = getResources().getDisplayMetrics().density;
		setMinWidth((int) (adSize.width * density));
		setMinHeight((int) (adSize.height * density));
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Google's AdView throws when the size or unit id is unset; here a missing id only fails.
	 */
	public void loadAd(AdRequest request) {
		StandIn.later(() -> {
			if (StandIn.hasIds(adUnitId)) {
				adListener.onAdLoaded();
			} else {
				adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			}
		}, 0);
	}
}
