package com.qq.e.ads.banner;

import android.app.Activity;
import android.widget.TextView;

import standin.StandIn;

/**
 * Stand-in for the GDT banner view: a plain green view named "GDT"; it loads when both ids are
 * non-empty and reports no ad otherwise.
 */
public class BannerView extends TextView {
	public static final int ERROR_NO_AD = 501;
	private final String appId;
	private final String posId;
	private AbstractBannerADListener listener;

	public BannerView(Activity activity, ADSize size, String appId, String posId) {
		super(activity);
		StandIn.label(this, "GDT", 0xFF2E7D32);
		this.appId = appId;
		this.posId = posId;
	}

	public void setADListener(AbstractBannerADListener listener) {
		this.listener = listener;
	}

	public void loadAD() {
		StandIn.later(() -> {
			if (StandIn.hasIds(appId, posId)) {
				listener.onADReceiv();
			} else {
				listener.onNoAD(ERROR_NO_AD);
			}
		}, 0);
	}
}
