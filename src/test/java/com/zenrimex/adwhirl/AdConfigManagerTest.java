/*
 * Tests of AdConfigManager against configs served by the Host rule. One covers the weighted banner
 * pick and the rollover order and its reset. The other covers the splash settings, defaults for
 * missing fields, and keeping the last config when a fetch fails.
 */
package com.zenrimex.adwhirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenrimex.obj.Ration;
import com.zenrimex.util.AdViewUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AdConfigManagerTest {
	@Rule
	public Host host = new Host();
	private AdConfigManager manager;

	@Before
	public void setUp() throws Exception {
		manager = new AdConfigManager(new SoftReference<Context>(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void bannerPickFollowsWeightsAndRolloverGoesInConfigOrder() throws Exception {
		// Before any fetch the lists are empty, so the weighted pick is null instead of throwing.
		assertNull(manager.getBannerRation());
		host.serve("{'banner': [{'nid': 'a', 'weight': 0}, {'nid': 'b', 'weight': 3}, {'nid': 'c', 'weight': 1}]}");
		manager.fetchConfig();

		Set<String> picked = new HashSet<String>();
		// Over 200 draws with weights 0, 3 and 1, both weighted entries turn up and the weight-0
		// entry never does.
		for (int i = 0; i < 200; i++) {
			picked.add(manager.getBannerRation().nid);
		}
		assertEquals(Set.of("b", "c"), picked);

		assertEquals("a", manager.getRollover().nid);
		assertEquals("b", manager.getRollover().nid);
		// A weighted pick in the middle of the rollover sends it back to the first ration. After
		// the last entry it returns null.
		manager.getBannerRation();
		assertEquals("a", manager.getRollover().nid);
		assertEquals("b", manager.getRollover().nid);
		assertEquals("c", manager.getRollover().nid);
		assertNull(manager.getRollover());
	}

	@Test
	public void configSetsTheSplashSettingsAndAFailedFetchKeepsIt() throws Exception {
		host.serve("{'showSplashAd': true, 'splashSelfWeight': 20, 'foreign': true, 'splash': [{'name': 'gdt'}]}");
		manager.fetchConfig();
		Ration gdt = manager.getSpcSplashAdRation("gdt");
		// The entry lists only a name, so its key stays empty and its weight 0.
		assertEquals("", gdt.key);
		assertEquals(0, gdt.weight);
		assertNull(manager.getSpcSplashAdRation("baidu"));

		// Truncated JSON and then a missing file both make the fetch fail. Every setting and
		// ration from the previous config is expected to survive.
		host.serve("{'showSplashAd': ");
		manager.fetchConfig();
		new File(host.getRoot(), "com.zenrimex.adwhirl.json").delete();
		manager.fetchConfig();
		assertTrue(AdViewUtil.configIsShowSplashAd);
		assertEquals(20, AdViewUtil.splash_selfweight);
		assertTrue(AdConfigManager.bLocationForeign);
		assertEquals(gdt, manager.getSpcSplashAdRation("gdt"));

		// A valid config without those keys resets the switches to their defaults and empties the
		// splash list.
		host.serve("{'foreign': false}");
		manager.fetchConfig();
		assertFalse(AdViewUtil.configIsShowSplashAd);
		assertNull(manager.getSpcSplashAdRation("gdt"));
	}
}
