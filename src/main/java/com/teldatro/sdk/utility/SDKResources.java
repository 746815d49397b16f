/*
 * Resolves a string resource by name at runtime. It reflects on the host app's generated R$string
 * class, found through the context's package name, reads the named int field as the id and fetches
 * the text through the context. The class lookup is cached in a shared static field.
 */
package com.teldatro.sdk.utility;

import android.content.Context;

public class SDKResources {

	static Class<?> stringClass = null;

	// Looks up a string resource id by name through the host app's R$string class
	private static int getStringId(Context context, String stringName) {

		// The class is only looked up while the cache is empty, so a failed lookup leaves it null
		// and is retried on the next call.
		if (stringClass == null) {
			try {
				stringClass = Class
						.forName(context.getPackageName() + ".R$string");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		int i = 0;
		if (stringClass != null) {
			try {
				i = stringClass.getField(stringName).getInt(stringClass);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		// Stays 0 when the class or the field cannot be found, and that 0 is still passed on to
		// getString.
		return i;
	}

	public static String getResString(Context context, String resStringName) {
		int stringResid = getStringId(context, resStringName);
		return context.getString(stringResid);
	}
}
