/*
 * JUnit rule shared by the tests. It starts an HTTP server on a temporary folder, points both
 * server URLs at it and resets the statics the ad code keeps between tests. It also sets up a
 * connected Wi-Fi network. After each test it stops the server and the banner and splash
 * schedulers. waitFor lets the tests advance the paused main looper while background threads work.
 */
package com.zenrimex.adwhirl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zenrimex.util.AdViewUtil;

import org.cocos2dx.cpp.SplashActivity;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * The tests' host, as a rule: a device set up as a phone, and the stubs/ server serving a
 * temporary folder on a free port that the server settings point at.
 */
public class Host extends TemporaryFolder {
	private HttpServer server;

	@Override
	protected void before() throws Throwable {
		super.before();
		// Port 0 lets the system choose a free port. The real port is then read back from the
		// server's address.
		server = StubServer.start(0, getRoot());
		AdViewUtil.configServerUrl = AdViewUtil.ossServerUrl = "http://localhost:" + server.getAddress().getPort();
		// The statics outlive a test in the same JVM. Clearing them makes each test create a new
		// manager and start from default counts, switches and a 15 s refresh.
		SuperActivity.adViewManager = null;
		AdViewUtil.common_count = 0;
		AdViewUtil.configIsShowSplashAd = false;
		AdViewUtil.splash_selfweight = 0;
		AdConfigManager.bLocationForeign = false;
		AdBannerViewLayout.refreashTime = 15000;
		setUpDevice();
	}

	/** Serves the app's config; single quotes stand for double ones. */
	public void serve(String json) throws IOException {
		// Writes the file named after the package, which is the path fetchConfig requests.
		Files.write(new File(getRoot(), "com.zenrimex.adwhirl.json").toPath(), json.replace('\'', '"').getBytes("UTF-8"));
	}

	@Override
	protected void after() {
		server.stop(0);
		// shutdownNow stops scheduled rotations, so their threads cannot post to the next test's
		// layout.
		if (AdBannerViewLayout.scheduler != null) {
			AdBannerViewLayout.scheduler.shutdownNow();
		}
		if (SplashActivity.scheduler != null) {
			SplashActivity.scheduler.shutdownNow();
		}
		super.after();
	}

	/** A connected network with a type name (missing image files decode to null through ShadowDeviceBitmapFactory). */
	public static void setUpDevice() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Sets the type name the layout turns into its netType. The banner test expects "Wi-Fi".
		ReflectionHelpers.setField(info, "mTypeName", "WIFI");
		shadowOf(manager).setActiveNetworkInfo(info);
	}

	/** Runs the main looper while the schedulers' threads work, until done or 10 seconds pass. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// idle runs the tasks that background threads have posted to the main looper, such as
			// displaying an ad.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			// Fails the test with "timed out" after 10 seconds. The 10 ms sleep gives the
			// scheduler threads time to run.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}
}
