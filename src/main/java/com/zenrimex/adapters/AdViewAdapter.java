/*
 * Common base and entry point for the banner adapters. handleBanner looks up the adapter class for
 * a ration's type in the registry and builds a fresh instance. It fills in the layout reference
 * and the ration, then calls initAdapter and handle in that order. The static lastAdapter records
 * the most recent adapter, so that onClickAd can report clicks to its layout.
 */
package com.zenrimex.adapters;

import com.zenrimex.adwhirl.AdBannerViewAdRegistry;
import com.zenrimex.adwhirl.AdBannerViewLayout;
import com.zenrimex.obj.Ration;

import java.lang.ref.SoftReference;

/**
 * Base of the banner adapters; the registry maps a ration's type to its adapter class.
 */
public abstract class AdViewAdapter {
	/**
	 * Soft, so an adapter kept alive by an ad callback does not pin the layout. Every use has to
	 * handle a cleared reference.
	 */
	public SoftReference<AdBannerViewLayout> adViewLayoutReference;
	public Ration ration;

	// The adapter that handled the last banner, which receives forwarded clicks.
	private static AdViewAdapter lastAdapter;

	public abstract void initAdapter(AdBannerViewLayout adViewLayout, Ration ration);

	public abstract void handle();

	public static void handleBanner(AdBannerViewLayout adViewLayout, Ration ration) throws Exception {
		Class<? extends AdViewAdapter> adapterClass = AdBannerViewAdRegistry.getInstance()
				.adapterClassForAdType(ration.type);
		if (adapterClass == null) {
			throw new IllegalArgumentException("No adapter for type " + ration.type);
		}

		// Each registered class needs a no-argument constructor. Reflection failures leave this
		// method as the declared Exception.
		AdViewAdapter adapter = adapterClass.getDeclaredConstructor().newInstance();
		adapter.adViewLayoutReference = new SoftReference<AdBannerViewLayout>(adViewLayout);
		adapter.ration = ration;
		adapter.initAdapter(adViewLayout, ration);
		// Recorded before handle runs, so the adapter becomes the click target even if its load
		// then fails.
		lastAdapter = adapter;
		adapter.handle();
	}

	/**
	 * A press inside the banner (missTouch 0) counts a click; a miss (1) counts nothing.
	 */
	public static void onClickAd(int missTouch) {
		if (missTouch != 0 || lastAdapter == null) {
			return;
		}

		// A layout that has already been cleared simply drops the click.
		AdBannerViewLayout adViewLayout = lastAdapter.adViewLayoutReference.get();
		if (adViewLayout != null) {
			adViewLayout.reportClick();
		}
	}
}
