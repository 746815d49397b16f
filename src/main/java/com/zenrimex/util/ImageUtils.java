/*
 * Stretches a bitmap to the full screen size without keeping its aspect ratio, with filtering on.
 */
package com.zenrimex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

public class ImageUtils {
	/**
	 * The bitmap scaled to the screen's size, or null when it cannot be scaled.
	 */
	public static Bitmap sacleBitmap(Context context, Bitmap bitmap) {
		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// A null bitmap or a zero screen dimension throws. The catch turns this into a logged
			// null.
			return Bitmap.createScaledBitmap(bitmap, dm.widthPixels, dm.heightPixels, true);
		} catch (Exception e) {
			AdViewUtil.logWarn("Could not scale the bitmap", e);
			return null;
		}
	}
}
