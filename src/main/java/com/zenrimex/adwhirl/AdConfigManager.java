/*
 * Owns the ad config. fetchConfig does a blocking download of the app's JSON config and parses the
 * banner, splash and self arrays into Ration lists. Under the object's lock it swaps all three
 * lists in at once and resets the rollover position. Afterwards it copies the splash switches into
 * AdViewUtil's statics. The pickers read the lists under the same lock. getBannerRation draws by
 * weight and restarts the rollover. getRollover then walks the banner list in config order for
 * fallbacks.
 */
package com.zenrimex.adwhirl;

import android.content.Context;

import com.zenrimex.obj.Ration;
import com.zenrimex.util.AdViewUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Holds the last config fetched from the config server and picks rations from it.
 */
public class AdConfigManager {
	/**
	 * Static and set by every successful fetch. A config without "foreign" sets it back to false.
	 */
	public static boolean bLocationForeign = false;
	public int width; // banner width cap in pixels

	private final SoftReference<Context> contextReference;
	private final Random random = new Random();
	private List<Ration> bannerRations = new ArrayList<Ration>();
	private List<Ration> splashRations = new ArrayList<Ration>();
	private List<Ration> selfRations = new ArrayList<Ration>();
	/**
	 * Position of the next ration getRollover hands out. It is reset by each weighted pick and by
	 * each new config.
	 */
	private int rolloverIndex = 0;

	public AdConfigManager(SoftReference<Context> contextReference) {
		this.contextReference = contextReference;
		// Defaults to the full screen width. The layout's measure tests expect the banner's width
		// to be capped by this value.
		width = contextReference.get().getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Blocking GET of <config server>/<package name>.json; a failure keeps the last config.
	 */
	public void fetchConfig() {
		Context context = contextReference.get();
		if (context == null) {
			return;
		}

		try {
			// Any failure here returns before anything is assigned: a bad URL, a network error, an
			// HTTP error or malformed JSON. The previous lists and statics stay as they were.
			URL url = new URL(AdViewUtil.configServerUrl + "/" + context.getPackageName() + ".json");
			JSONObject json;
			try (InputStream in = url.openStream()) {
				json = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
			}
			List<Ration> banner = parseRations(json.optJSONArray("banner"));
			List<Ration> splash = parseRations(json.optJSONArray("splash"));
			List<Ration> self = parseRations(json.optJSONArray("self"));

			// The three lists are replaced together, so a reader never sees banner rations from
			// one config and splash rations from another.
			synchronized (this) {
				bannerRations = banner;
				splashRations = splash;
				selfRations = self;
				rolloverIndex = 0;
			}
			// Missing keys read as false or 0, so a config that leaves them out turns the splash
			// ad off.
			AdViewUtil.configIsShowSplashAd = json.optBoolean("showSplashAd");
			AdViewUtil.splash_selfweight = json.optInt("splashSelfWeight");
			bLocationForeign = json.optBoolean("foreign");
		} catch (Exception e) {
			AdViewUtil.logWarn("Could not fetch the config", e);
		}
	}

	private static List<Ration> parseRations(JSONArray array) {
		List<Ration> rations = new ArrayList<Ration>();
		// A missing array gives an empty list. Fields absent from an entry keep Ration's defaults.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			Ration ration = new Ration();
			ration.nid = item.optString("nid");
			ration.name = item.optString("name");
			ration.type = item.optInt("type");
			ration.weight = item.optInt("weight");
			ration.key = item.optString("key");
			ration.key2 = item.optString("key2");
			ration.packagename = item.optString("packagename");
			rations.add(ration);
		}
		return rations;
	}

	/**
	 * Returns null for an empty list or when all weights add to 0 or less. Entries with weight 0
	 * are never picked.
	 */
	private Ration pickByWeight(List<Ration> rations) {
		int total = 0;
		for (Ration ration : rations) {
			total += ration.weight;
		}
		if (total <= 0) {
			return null;
		}

		// Example with weights a=0, b=3, c=1: the total is 4 and draw is 0 to 3. Draws 0, 1 and 2
		// leave a's check at 0 or more and drop below 0 at b. Draw 3 leaves b's check at 0 and
		// returns c. So b wins three times in four and a never wins.
		int draw = random.nextInt(total);
		for (Ration ration : rations) {
			draw -= ration.weight;
			if (draw < 0) {
				return ration;
			}
		}
		return null;
	}

	/**
	 * Weighted pick among the banner rations; the rollover order starts again from the top.
	 */
	public synchronized Ration getBannerRation() {
		// Each new weighted pick restarts the fallback order, so a rollover after it begins again
		// at the first banner ration.
		rolloverIndex = 0;
		return pickByWeight(bannerRations);
	}

	/**
	 * The banner rations one by one in config order; null once all were handed out.
	 */
	public synchronized Ration getRollover() {
		// Includes the ration the weighted pick just chose, and entries with weight 0. With [a, b,
		// c] it returns a, b, c, then null.
		return rolloverIndex < bannerRations.size() ? bannerRations.get(rolloverIndex++) : null;
	}

	public synchronized Ration getTargetBannerRation(String nid) {
		return find(bannerRations, nid, true);
	}

	public synchronized Ration getSpcSplashAdRation(String name) {
		return find(splashRations, name, false);
	}

	public synchronized Ration getSplashSelfRation() {
		return pickByWeight(selfRations);
	}

	/**
	 * The first match wins, compared by nid or by name. No match, or an empty list, gives null.
	 */
	private static Ration find(List<Ration> rations, String value, boolean byNid) {
		for (Ration ration : rations) {
			if ((byNid ? ration.nid : ration.name).equals(value)) {
				return ration;
			}
		}
		return null;
	}
}
