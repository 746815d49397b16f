/*
 * Static hooks the game's activities call from their lifecycle methods. onInit creates the one
 * AdConfigManager on the application context the first time it runs. The other lifecycle hooks are
 * empty. Besides these it holds the exit dialog for back presses, a download of a named file into
 * a folder on external storage, store link builders and a pixel-to-dip conversion.
 */
package com.zenrimex.adwhirl;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.View;

import com.zenrimex.util.AdViewUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Lifecycle and helper calls shared by the app's activities.
 */
public class SuperActivity {
	public static AdConfigManager adViewManager;

	public static void onInit(Activity activity) {
		// Only the first activity creates the manager. Later activities reuse it along with the
		// config it has fetched.
		if (adViewManager == null) {
			adViewManager = new AdConfigManager(new SoftReference<Context>(activity.getApplicationContext()));
		}
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	/**
	 * Shows the exit dialog: its first button finishes the activity, its second dismisses it.
	 */
	public static boolean onBackPressed(final Activity activity) {
		// Null title, message and button texts leave AlertTextDialog's defaults in place. The
		// tests expect the first button to read "Exit".
		AlertTextDialog.ShowMessage(activity, activity.getWindow().getDecorView(), null, null,
				null, new View.OnClickListener() {
					public void onClick(View v) {
						AlertTextDialog.getPw().dismiss();
						activity.finish();
					}
				}, null, new View.OnClickListener() {
					public void onClick(View v) {
						AlertTextDialog.getPw().dismiss();
					}
				});
		// Always true, so the activity never falls through to the system's default back handling.
		return true;
	}

	/**
	 * Downloads <OSS>/<name> into zenrimex.com/<name> on the external storage.
	 */
	public static void checkUpdateAppImgOnOss(String name) {
		// An empty name is skipped; otherwise it would name the folder itself.
		if (name.length() == 0) {
			return;
		}

		File dir = new File(Environment.getExternalStorageDirectory(), "zenrimex.com");
		// The result is ignored. If the folder cannot be made, the copy fails and is only logged.
		dir.mkdirs();
		try (InputStream in = new URL(AdViewUtil.ossServerUrl + "/" + name).openStream()) {
			// An existing file of the same name is overwritten.
			Files.copy(in, new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			AdViewUtil.logWarn("Could not download " + name, e);
		}
	}

	/**
	 * Web page of the package on Google Play.
	 */
	public static String getGoogleMarketUri(String packageName) {
		return "https://play.google.com/store/apps/details?id=" + packageName;
	}

	/**
	 * Web page of the package in the QQ app store.
	 */
	public static String getQQMarketUri(String packageName) {
		return "http://a.app.qq.com/o/simple.jsp?pkgname=" + packageName;
	}

	/**
	 * market: scheme, which opens whichever store app handles it.
	 */
	public static String getMarketUri(String packageName) {
		return "market://details?id=" + packageName;
	}

	public static int px2dip(Context context, float px) {
		// Adding 0.5 before the int cast rounds to the nearest value: 101 px at density 2 gives
		// 50.5 + 0.5 = 51.
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
