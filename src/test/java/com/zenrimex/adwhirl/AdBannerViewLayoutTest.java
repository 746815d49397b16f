/*
 * Robolectric tests of the banner layout, run through AppActivity with configs served by the Host
 * rule. They cover the weighted pick, impression counting, rotation, rollover in config order, a
 * retry when there is no network, targeted ads, visibility and closing, measure caps, click
 * counting and event rations. Host.waitFor drives the main looper while the layout's background
 * scheduler works, until the displayed or clicked counts reach the expected values.
 */
package com.zenrimex.adwhirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrimex.interfaces.AdBannerViewInterface;
import com.zenrimex.obj.Ration;
import com.zenrimex.util.AdViewUtil;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.ScheduledExecutorService;

@RunWith(RobolectricTestRunner.class)
public class AdBannerViewLayoutTest {
	@Rule
	public Host host = new Host();
	/**
	 * Counts callbacks, so the tests can wait for a given number of displays or clicks.
	 */
	private final Recorder recorder = new Recorder();

	public static class Recorder implements AdBannerViewInterface {
		public int displayed;
		public int clicked;

		public void onDisplayAd() {
			displayed++;
		}

		public void onClickAd() {
			clicked++;
		}
	}

	/**
	 * The config is written before the activity is created. The recorder replaces the activity as
	 * listener after create but before start, resume and visible, so every display callback of
	 * this banner reaches it.
	 */
	private AdBannerViewLayout banner(String banner) throws Exception {
		host.serve("{'banner': [" + banner + "]}");
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).create();
		AdBannerViewLayout layout = controller.get().adBannerViewLayout;
		layout.setAdViewInterface(recorder);
		controller.start().resume().visible();
		return layout;
	}

	/**
	 * The test expects the shown ad view to be a TextView that carries the network's name. null
	 * means nothing is shown.
	 */
	private static String shown(AdBannerViewLayout layout) {
		return layout.getChildCount() == 0 ? null : ((TextView) layout.getChildAt(0)).getText().toString();
	}

	/**
	 * Only a down event is sent, straight to onInterceptTouchEvent, which is enough for the layout
	 * to decide about a click.
	 */
	private static void press(AdBannerViewLayout layout, float x, float y) {
		long now = SystemClock.uptimeMillis();
		layout.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/**
	 * Type 1 with the only weight is always picked, shows "AdMob" and counts one impression.
	 * Building a second activity is expected to replace the static scheduler and shut down the
	 * first one.
	 */
	@Test
	public void bannerShowsThePickedNetworkAndCountsTheImpression() throws Exception {
		AdBannerViewLayout layout = banner("{'type': 1, 'weight': 100, 'key': 'unit'}");
		Host.waitFor(() -> recorder.displayed == 1);
		assertEquals("AdMob", shown(layout));
		assertEquals(1, AdViewUtil.common_count);

		ScheduledExecutorService first = AdBannerViewLayout.scheduler;
		banner("{'type': 1, 'weight': 100, 'key': 'unit'}");
		Host.waitFor(() -> recorder.displayed == 2);
		assertTrue(first.isShutdown());
	}

	@Test
	public void rotationShowsTheNextAdAfterRefreashTime() throws Exception {
		// With a 50 ms refresh the layout rotates on its own. Each display must also be counted
		// once as an impression.
		AdBannerViewLayout.refreashTime = 50;
		banner("{'type': 1, 'weight': 100, 'key': 'unit'}");
		Host.waitFor(() -> recorder.displayed >= 2);
		assertEquals(recorder.displayed, AdViewUtil.common_count);
	}

	/**
	 * The GDT entry holds all the weight but is expected to fail. Rollover restarts at the top of
	 * the config order and reaches Baidu, which weight 0 keeps out of the weighted pick. The
	 * expected count of 0 shows that Baidu displays are not counted as impressions.
	 */
	@Test
	public void failingNetworkRollsOverInConfigOrderAndBaiduIsNotCounted() throws Exception {
		AdBannerViewLayout layout = banner("{'type': 36, 'weight': 100, 'key': 'app'},"
				+ "{'type': 997, 'weight': 0, 'key': 'sec', 'key2': 'sid'}");
		Host.waitFor(() -> recorder.displayed == 1);
		assertEquals("Baidu", shown(layout));
		assertEquals(0, AdViewUtil.common_count);
	}

	@Test
	public void withoutNetworkItRetriesFiveSecondsLater() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
		banner("{'type': 1, 'weight': 100, 'key': 'unit'}");
		Thread.sleep(1000);
		Host.waitFor(() -> true);
		assertEquals(0, recorder.displayed);

		Host.setUpDevice();
		Host.waitFor(() -> recorder.displayed == 1);
	}

	@Test
	public void refetchedConfigServesTheTargetAd() throws Exception {
		AdBannerViewLayout layout = banner("{'type': 1, 'weight': 100, 'key': 'unit'}");
		Host.waitFor(() -> recorder.displayed == 1);

		host.serve("{'banner': [{'nid': 'g', 'type': 36, 'key': 'app', 'key2': 'pos'}]}");
		layout.fetchConfigThreadedDelayed(0);
		Host.waitFor(() -> SuperActivity.adViewManager.getTargetBannerRation("g") != null);
		layout.setTargetAd("g");
		Host.waitFor(() -> recorder.displayed == 2);
		assertEquals("GDT", shown(layout));
	}

	@Test
	public void goneStopsVisibleRestartsAndClosedStops() throws Exception {
		AdBannerViewLayout layout = banner("{'type': 1, 'weight': 100, 'key': 'unit'}");
		Host.waitFor(() -> recorder.displayed == 1);

		layout.setVisibility(View.GONE);
		layout.rotateAd();
		Host.waitFor(() -> true);
		assertEquals(1, recorder.displayed);

		layout.setVisibility(View.VISIBLE);
		Host.waitFor(() -> recorder.displayed == 2);

		layout.setClosed(true);
		assertEquals(0, layout.getChildCount());
		layout.rotateAd();
		Host.waitFor(() -> true);
		assertEquals(2, recorder.displayed);
	}

	@Test
	public void measureIsCappedByManagerWidthThenMaxWidthAndMaxHeight() throws Exception {
		AdBannerViewLayout layout = banner("");
		layout.addView(new View(layout.getContext()), new RelativeLayout.LayoutParams(1000, 1000));
		SuperActivity.adViewManager.width = 480;
		int exactly720 = MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY);

		layout.measure(exactly720, exactly720);
		assertEquals(480, layout.getMeasuredWidth());
		assertEquals(720, layout.getMeasuredHeight());

		layout.setMaxWidth(400);
		layout.setMaxHeight(50);
		layout.measure(exactly720, exactly720);
		assertEquals(400, layout.getMeasuredWidth());
		assertEquals(50, layout.getMeasuredHeight());
	}

	@Test
	public void pressCountsClicksByTypeAndMissTouch() throws Exception {
		AdBannerViewLayout layout = banner("{'type': 997, 'weight': 100, 'key': 'sec', 'key2': 'sid'}");
		Host.waitFor(() -> recorder.displayed == 1);
		layout.layout(0, 0, 320, 48);

		press(layout, 160, 24); // inside, handed to the Baidu adapter
		assertEquals(1, recorder.clicked);
		press(layout, 1, 1); // a miss
		assertEquals(1, recorder.clicked);

		layout.activeRation = new Ration();
		layout.activeRation.type = 38; // a type whose clicks are not counted here
		press(layout, 160, 24);
		assertEquals(1, recorder.clicked);

		layout.activeRation.type = 1;
		press(layout, 1, 1);
		assertEquals(2, recorder.clicked);
	}

	@Test
	public void eventRationCallsTheNamedMethodRollsOverOnEmptyKeyRetriesOnMissingOne() throws Exception {
		banner("{'type': 999, 'weight': 100, 'key': 'onClickAd'}");
		Host.waitFor(() -> recorder.clicked == 1);
		assertEquals(0, recorder.displayed);

		AdBannerViewLayout empty = banner("{'type': 999, 'weight': 100, 'key': ''}, {'type': 1, 'key': 'unit'}");
		Host.waitFor(() -> recorder.displayed == 1);
		assertEquals("AdMob", shown(empty));

		AdBannerViewLayout missing = banner("{'type': 999, 'weight': 100, 'key': 'noSuchMethod'}, {'type': 1, 'key': 'unit'}");
		long start = System.currentTimeMillis();
		Host.waitFor(() -> recorder.displayed == 2);
		assertTrue(System.currentTimeMillis() - start >= 1000);
		assertEquals("AdMob", shown(missing));
	}

	@Test
	public void appInfoIsFilledFromTheDevice() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.zenrimex.adwhirl").applicationInfo.nonLocalizedLabel = "Zen Ads";
		AdBannerViewLayout layout = banner("");
		assertEquals("Zen+Ads", AdBannerViewLayout.appName);
		assertEquals(1, AdBannerViewLayout.appVersion);
		assertEquals("com.zenrimex.adwhirl", AdBannerViewLayout.bundle);
		assertEquals("Wi-Fi", layout.netType);
		assertEquals("GOOGLEMARKET", layout.channel);
		android.util.DisplayMetrics dm = layout.getResources().getDisplayMetrics();
		assertEquals(dm.widthPixels + "*" + dm.heightPixels, layout.resolution);
		assertFalse(layout.isClosed());
	}
}
