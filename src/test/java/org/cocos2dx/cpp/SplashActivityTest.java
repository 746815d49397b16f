/*
 * Runs SplashActivity under Robolectric against JSON configs given to host.serve, and checks which
 * splash path each config takes and that each path ends by starting AppActivity. Tests wait for
 * the splash to show, then move the main looper's clock with idleFor past its timed steps. The
 * splash SDK classes here add a labelled view to the splash container and dismiss it three seconds
 * later, so a container with more than two children means an SDK splash is up.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrimex.adwhirl.Host;
import com.zenrimex.adwhirl.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	@Rule
	public Host host = new Host();

	/**
	 * Peeks, so the intent stays queued for later checks, and gives false for an intent without a
	 * component, such as a store link.
	 */
	private static boolean started(SplashActivity activity, Class<?> target) {
		Intent next = shadowOf(activity).peekNextStartedActivity();
		return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(target.getName());
	}

	/**
	 * Parent folders are made first so the JPEG has a folder to go into; the 8x8 black image only
	 * needs to decode.
	 */
	private static void image(File file) throws Exception {
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
	}

	@Test
	public void launcherReachesTheGame() throws Exception {
		host.serve("{'showSplashAd': true, 'splash': [{'name': 'gdt', 'weight': 100, 'key': 'a', 'key2': 'p'}]}");
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.zenrimex.adwhirl");
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		RelativeLayout container = activity.findViewById(R.id.splashcontainer);
		Host.waitFor(() -> container.getChildCount() > 2);
		// Child 2 is the view the GDT splash adds, labelled with its network name, and the game
		// must not start while it shows.
		assertEquals("GDT", ((TextView) container.getChildAt(2)).getText().toString());
		assertFalse(started(activity, AppActivity.class));

		// Three seconds reaches the GDT splash's dismissal, after which the activity must start
		// the game and finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(started(activity, AppActivity.class));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void selfSplashShowsNewestCachedImageOpensMarketAndFetchesNext() throws Exception {
		host.serve("{'showSplashAd': true, 'splashSelfWeight': 100, 'self': [{'weight': 1, 'packagename': 'com.zenrimex.game'}]}");
		File cache = new File(Environment.getExternalStorageDirectory(), "zenrimex.com");
		// One image is in the device cache folder under suffix 1 and one only under the host root
		// under suffix 2; the cached one must show, and the other must then be fetched into the
		// cache.
		image(new File(cache, "com_zenrimex_game1cn.jpg"));
		image(new File(host.getRoot(), "com_zenrimex_game2cn.jpg"));

		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ImageView background = activity.findViewById(R.id.iv_splashBg);
		Host.waitFor(() -> background.getDrawable() != null);

		background.performClick();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.zenrimex.game", market.getDataString());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertTrue(started(activity, AppActivity.class));

		File next = new File(cache, "com_zenrimex_game2cn.jpg");
		// Real time, not looper time: nothing idles the main looper here, so the copy must come
		// from another thread. After 8 seconds the assert below fails.
		long end = System.currentTimeMillis() + 8000;
		while (!next.isFile() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue(next.isFile());
	}

	@Test
	public void foreignSelfSplashOpensGooglePlayAndItsCloseButtonGoesToTheGame() throws Exception {
		host.serve("{'showSplashAd': true, 'splashSelfWeight': 100, 'foreign': true, 'self': [{'weight': 1, 'packagename': 'com.zenrimex.game'}]}");
		// With foreign set, the cached image name has index 0 and no cn part, and the click must
		// open the Play Store web page rather than a market link.
		image(new File(Environment.getExternalStorageDirectory(), "zenrimex.com/com_zenrimex_game0.jpg"));
		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ImageView background = activity.findViewById(R.id.iv_splashBg);
		Host.waitFor(() -> background.getDrawable() != null);

		background.performClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.zenrimex.game",
				shadowOf(activity).getNextStartedActivity().getDataString());
		ViewGroup content = activity.findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(1)).getChildAt(0).performClick();
		assertTrue(started(activity, AppActivity.class));
	}

	@Test
	public void baiduDismissalWithoutFocusWaitsForRestart() throws Exception {
		host.serve("{'showSplashAd': true, 'splash': [{'name': 'baidu', 'weight': 100, 'key': 's', 'key2': 'i'}]}");
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		SplashActivity activity = controller.get();
		RelativeLayout container = activity.findViewById(R.id.splashcontainer);
		Host.waitFor(() -> container.getChildCount() > 2);
		// Focus is lost before the three-second dismissal, so the dismissal must leave the game
		// unstarted and set baiduWaitingOnRestart; only the pause, stop and restart then start it.
		controller.windowFocusChanged(false);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(activity.baiduWaitingOnRestart);
		assertFalse(started(activity, AppActivity.class));

		controller.pause().stop().restart();
		assertTrue(started(activity, AppActivity.class));
	}

	@Test
	public void failedOrMissedSplashGoesStraightToTheGame() throws Exception {
		// An empty GDT key makes the splash fail, and a failed splash must go straight to the
		// game.
		host.serve("{'showSplashAd': true, 'splash': [{'name': 'gdt', 'weight': 100, 'key': ''}]}");
		SplashActivity failed = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Host.waitFor(() -> started(failed, AppActivity.class));
		shadowOf(failed).getNextStartedActivity();

		// A Baidu entry of weight 0 must give no splash at all, and Back must not be handled while
		// the activity waits to start the game.
		host.serve("{'showSplashAd': true, 'splash': [{'name': 'baidu', 'weight': 0}]}");
		SplashActivity missed = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertFalse(missed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Host.waitFor(() -> started(missed, AppActivity.class));
		shadowOf(missed).getNextStartedActivity();
		// Five more seconds must start nothing else, so the game is launched only once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(shadowOf(missed).getNextStartedActivity());
	}

	@Test
	public void splashAdsTurnedOffGoesToTheGame() throws Exception {
		// With showSplashAd false, the GDT entry must be skipped even though both of its keys are
		// set.
		host.serve("{'showSplashAd': false, 'splash': [{'name': 'gdt', 'weight': 100, 'key': 'a', 'key2': 'p'}]}");
		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Host.waitFor(() -> started(activity, AppActivity.class));
		assertTrue(activity.isFinishing());
	}
}
