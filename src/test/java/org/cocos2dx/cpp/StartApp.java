/*
 * Each pass builds the activity that the last started intent names. It then gives the main looper
 * 100 ms of clock and the other threads 100 ms of real time, prints the screen's state when that
 * changes, and takes the next started intent.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenrimex.adwhirl.AdBannerViewLayout;
import com.zenrimex.adwhirl.Host;
import com.zenrimex.adwhirl.R;
import com.zenrimex.obj.Ration;
import com.zenrimex.util.AdViewUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URI;
import java.time.Duration;

import server.StubServer;

/**
 * The start (README), not a test: it plays Android's part. It serves stubs/www on the port of the
 * settings' defaults, builds the launcher activity from the manifest, runs the main looper beside
 * the schedulers' threads, follows each started activity into the next and prints what each
 * screen shows. It stops after three banner impressions or a minute.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		// Only the port is taken from configServerUrl; the server listens on localhost.
		HttpServer server = StubServer.start(URI.create(AdViewUtil.configServerUrl).getPort(), new File("stubs/www"));
		Host.setUpDevice();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.zenrimex.adwhirl");
		Activity activity = null;
		String seen = "";
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end && AdViewUtil.common_count < 3) {
			// An intent without a component, such as a store link, is only printed, and the
			// current activity stays in use.
			if (intent != null && intent.getComponent() != null) {
				activity = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().windowFocusChanged(true).get();
				System.out.println("Activity reached: " + activity.getClass().getSimpleName());
			} else if (intent != null) {
				System.out.println("Opens " + intent.getData());
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Lets work on other threads run between looper steps.
			Thread.sleep(100);
			String now = describe(activity);
			if (!now.equals(seen)) {
				System.out.println(seen = now);
			}
			// This removes the intent, so each one is followed once; null keeps the loop on the
			// same activity.
			intent = shadowOf(activity).getNextStartedActivity();
		}
		server.stop(0);
	}

	/**
	 * Any activity other than SplashActivity is taken to be AppActivity, and currentSplashRation
	 * is read by reflection. The splash shows an SDK ad when a TextView is the container's third
	 * child, else self-promotion if the background has an image, else the logo.
	 */
	private static String describe(Activity activity) {
		if (activity instanceof SplashActivity) {
			Ration ration = ReflectionHelpers.getField(activity, "currentSplashRation");
			RelativeLayout container = activity.findViewById(R.id.splashcontainer);
			ImageView background = activity.findViewById(R.id.iv_splashBg);
			return "  splash path: " + (ration == null ? "none yet" : ration.name) + ", showing: "
					+ (container.getChildCount() > 2 && container.getChildAt(2) instanceof TextView
							? ((TextView) container.getChildAt(2)).getText() + " splash ad"
							: background.getDrawable() != null ? "self-promotion image" : "logo");
		}
		// The banner text is the first child's label, which each banner view sets to its network
		// name.
		AdBannerViewLayout banner = ((AppActivity) activity).adBannerViewLayout;
		return "  banner: " + (banner.getChildCount() == 0 ? "none" : ((TextView) banner.getChildAt(0)).getText())
				+ ", impressions counted: " + AdViewUtil.common_count;
	}
}
