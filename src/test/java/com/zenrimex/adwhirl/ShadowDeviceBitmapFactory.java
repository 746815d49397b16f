/*
 * Overrides only decodeFile; every other BitmapFactory call keeps the behaviour of Robolectric's
 * own shadow.
 */
package com.zenrimex.adwhirl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;

/**
 * Robolectric's BitmapFactory as a device has it: a file that does not exist decodes to null.
 * (Robolectric's own switch for that, setAllowInvalidImageData(false), also makes every
 * BitmapDrawable built from a stream empty.)
 */
@Implements(BitmapFactory.class)
public class ShadowDeviceBitmapFactory extends ShadowBitmapFactory {
	@Implementation
	protected static Bitmap decodeFile(String pathName) {
		// isFile is false for a directory as well as for a missing path, so both give null; an
		// existing file goes to Robolectric's decoder unchanged.
		return new File(pathName).isFile() ? ShadowBitmapFactory.decodeFile(pathName) : null;
	}
}
