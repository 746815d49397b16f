/*
 * Banner adapter for GDT, registered under type 36. handle builds a banner-size BannerView from
 * the ration's two keys and starts a load. A received ad is posted to the layout's handler for
 * display. "No ad" rolls the layout over to the next ration.
 */
package com.zenrimex.adapters;

import android.app.Activity;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.zenrimex.adwhirl.AdBannerViewAdRegistry;
import com.zenrimex.adwhirl.AdBannerViewLayout;
import com.zenrimex.obj.Ration;

public class AdOfGdtAdapter extends AdViewAdapter {

	private static int networkType() {
		return 36;
	}

	public static void load(AdBannerViewAdRegistry registry) {
		registry.registerClass(networkType(), AdOfGdtAdapter.class);
	}

	@Override
	public void initAdapter(AdBannerViewLayout adViewLayout, Ration ration) {

	}

	@Override
	public void handle() {
		final AdBannerViewLayout adViewLayout = adViewLayoutReference.get();
		if (adViewLayout == null) return;
		Activity activity = adViewLayout.activityReference.get();
		// The banner view needs the activity rather than just a context, so handle also gives up
		// when the layout's activity reference has been cleared.
		if (activity == null) return;

		// key is the app id, key2 the banner's position id
		final BannerView bannerView = new BannerView(activity, ADSize.BANNER, ration.key, ration.key2);
		bannerView.setADListener(new AbstractBannerADListener() {
			@Override
			public void onADReceiv() {
				adViewLayout.handler.post(new AdBannerViewLayout.ViewAdRunnable(adViewLayout, bannerView));
			}

			@Override
			public void onNoAD(int errorCode) {
				adViewLayout.rollover();
			}
		});
		bannerView.loadAD();
	}
}
