/*
 * Banner adapter for AdMob, registered in the registry under type 1. When the layout hands it a
 * ration, handle builds a standard-size AdView that uses the ration's key as its ad unit id and
 * starts a load. A loaded ad is posted to the layout's handler for display. A failed load makes
 * the layout roll over to its next ration.
 */
package com.zenrimex.adapters;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zenrimex.adwhirl.AdBannerViewAdRegistry;
import com.zenrimex.adwhirl.AdBannerViewLayout;
import com.zenrimex.obj.Ration;

public class AdOfAdmobAdapter extends AdViewAdapter {

	private static int networkType() {
		return 1;
	}

	public static void load(AdBannerViewAdRegistry registry) {
		registry.registerClass(networkType(), AdOfAdmobAdapter.class);
	}

	@Override
	public void initAdapter(AdBannerViewLayout adViewLayout, Ration ration) {

	}

	@Override
	public void handle() {
		final AdBannerViewLayout adViewLayout = adViewLayoutReference.get();
		// The layout is only softly held. Once it has been cleared there is nowhere to show an ad,
		// so nothing is created or loaded.
		if (adViewLayout == null) return;

		final AdView adView = new AdView(adViewLayout.getContext());
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(ration.key);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// The view is added through the layout's handler, not inside the listener itself.
				adViewLayout.handler.post(new AdBannerViewLayout.ViewAdRunnable(adViewLayout, adView));
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				adViewLayout.rollover();
			}
		});
		adView.loadAd(new AdRequest.Builder().build());
	}
}
