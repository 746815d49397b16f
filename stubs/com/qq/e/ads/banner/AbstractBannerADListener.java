package com.qq.e.ads.banner;

/** Stand-in for the GDT banner listener. */
public abstract class AbstractBannerADListener {
	public abstract void onADReceiv();

	public abstract void onNoAD(int errorCode);
}
