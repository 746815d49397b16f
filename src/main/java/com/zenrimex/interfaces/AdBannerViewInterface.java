/*
 * Callbacks from the banner layout to its host: one when an ad is displayed, one when it is
 * clicked.
 */
package com.zenrimex.interfaces;

public interface AdBannerViewInterface {
	void onDisplayAd();

	void onClickAd();
}
