/*
 * Banner adapter for Baidu, registered under type 997. handle puts the ration's two keys on the
 * Baidu AdView class and creates a view for the layout's context. The view's ready callback posts
 * it to the layout's handler for display. Its failure callback rolls the layout over to the next
 * ration.
 */
package com.zenrimex.adapters;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.zenrimex.adwhirl.AdBannerViewAdRegistry;
import com.zenrimex.adwhirl.AdBannerViewLayout;
import com.zenrimex.obj.Ration;

public class AdOfBaiduAdapter extends AdViewAdapter {

	private static int networkType() {
		return 997;
	}

	public static void load(AdBannerViewAdRegistry registry) {
		registry.registerClass(networkType(), AdOfBaiduAdapter.class);
	}

	@Override
	public void initAdapter(AdBannerViewLayout adViewLayout, Ration ration) {

	}

	@Override
	public void handle() {
		final AdBannerViewLayout adViewLayout = adViewLayoutReference.get();
		// If the layout's soft reference has been cleared, neither the keys nor the view are set
		// up.
		if (adViewLayout == null) return;

		// As for the Baidu splash: key is the app secret, key2 the app id
		AdView.setAppSec(adViewLayout.getContext(), ration.key);
		AdView.setAppSid(adViewLayout.getContext(), ration.key2);
		final AdView adView = new AdView(adViewLayout.getContext());
		adView.setListener(new AdViewListener() {
			@Override
			public void onAdReady(AdView view) {
				adViewLayout.handler.post(new AdBannerViewLayout.ViewAdRunnable(adViewLayout, adView));
			}

			@Override
			public void onAdFailed(String reason) {
				adViewLayout.rollover();
			}
		});
	}
}
