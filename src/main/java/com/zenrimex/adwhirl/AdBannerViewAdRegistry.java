/*
 * Lazily created singleton that maps integer network type codes to adapter classes. The first
 * getInstance call builds the map and runs each adapter's static load, which registers itself
 * here. Later lookups by type return the registered class.
 */
package com.zenrimex.adwhirl;

import android.util.SparseArray;

import com.zenrimex.adapters.AdOfAdmobAdapter;
import com.zenrimex.adapters.AdOfBaiduAdapter;
import com.zenrimex.adapters.AdOfGdtAdapter;
import com.zenrimex.adapters.AdViewAdapter;
import com.zenrimex.adapters.EventAdapter;

public class AdBannerViewAdRegistry {

	private static AdBannerViewAdRegistry mInstance = null;
	private SparseArray<Class<? extends AdViewAdapter>> sparseArray = null;
	
	private AdBannerViewAdRegistry() {
		sparseArray = new SparseArray<Class<? extends AdViewAdapter>>();
	}
	
	public static AdBannerViewAdRegistry getInstance() {
		if (mInstance != null) {
			return mInstance;
		}
		mInstance = new AdBannerViewAdRegistry();
		mInstance.loadAdapters();
		return mInstance;
	}
	
	// Adapters whose SDK is missing at runtime are skipped
	private void loadAdapters() {
		// Catching Error lets this continue when a load fails, for example with
		// NoClassDefFoundError.
		try { EventAdapter.load(this); } catch (Error e) {}
		try { AdOfAdmobAdapter.load(this); } catch (Error e) {}
        try { AdOfGdtAdapter.load(this); } catch (Error e) {}
        try { AdOfBaiduAdapter.load(this); } catch (Error e) {}
	}
	
	public void registerClass(Integer adType, Class<? extends AdViewAdapter> adapterClass) {
		// Registering a type that is already present replaces the earlier class.
		sparseArray.put(adType, adapterClass);
	}
	
	public Class<? extends AdViewAdapter> adapterClassForAdType(Integer adType) {
		// Returns null for a type nobody registered; 999 gives EventAdapter.
		return sparseArray.get(adType);
	}
	
}
