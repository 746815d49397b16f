/*
 * Robolectric tests of the pieces around the banner. They cover the exit dialog reached from the
 * back key, the dialog's texts and hidden buttons, the registry's type-to-adapter map, the channel
 * read from the manifest meta-data, and resource and application lookups.
 */
package com.zenrimex.adwhirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teldatro.sdk.utility.SDKResources;
import com.zenrimex.adapters.AdOfAdmobAdapter;
import com.zenrimex.adapters.AdOfBaiduAdapter;
import com.zenrimex.adapters.AdOfGdtAdapter;
import com.zenrimex.adapters.EventAdapter;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPartsTest {
	@Rule
	public Host host = new Host();
	private AppActivity activity;

	@Before
	public void setUp() throws Exception {
		// setup() runs the activity through create, start, resume and visible, so the dialog has a
		// window to attach to.
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	/**
	 * Looks up a button in the content of the dialog that is currently showing.
	 */
	private static Button button(int id) {
		return AlertTextDialog.getPw().getContentView().findViewById(id);
	}

	@Test
	public void backShowsTheExitDialogWhoseButtonsCancelAndExit() {
		activity.onBackPressed();
		assertTrue(AlertTextDialog.getPw().isShowing());
		assertEquals("Exit", button(R.id.alertBtn1).getText().toString());
		button(R.id.alertBtn2).performClick();
		assertFalse(AlertTextDialog.getPw().isShowing());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		button(R.id.alertBtn1).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void dialogHidesTheButtonWithoutListenerAndSetsGivenText() {
		AlertTextDialog.ShowMessage(activity, activity.getWindow().getDecorView(), "Leave", "Sure?",
				"Quit", v -> { }, "Stay", null);
		View popup = AlertTextDialog.getPw().getContentView();
		assertEquals("Leave", ((TextView) popup.findViewById(R.id.alertTitle)).getText().toString());
		assertEquals("Sure?", ((TextView) popup.findViewById(R.id.alertMessage)).getText().toString());
		assertEquals("Quit", button(R.id.alertBtn1).getText().toString());
		assertEquals(View.INVISIBLE, button(R.id.alertBtn2).getVisibility());
		assertTrue(AlertTextDialog.getPw().isShowing());
	}

	@Test
	public void registryMapsEachTypeToItsAdapter() {
		AdBannerViewAdRegistry registry = AdBannerViewAdRegistry.getInstance();
		assertSame(AdOfAdmobAdapter.class, registry.adapterClassForAdType(1));
		assertSame(AdOfGdtAdapter.class, registry.adapterClassForAdType(36));
		assertSame(AdOfBaiduAdapter.class, registry.adapterClassForAdType(997));
		assertSame(EventAdapter.class, registry.adapterClassForAdType(999));
		assertNull(registry.adapterClassForAdType(2));
	}

	@Test
	public void channelIsAKnownOneOrOther() {
		assertEquals("GOOGLEMARKET", AdBannerViewLayout.getChannel(activity));
		Bundle metaData = shadowOf(activity.getPackageManager())
				.getInternalMutablePackageInfo("com.zenrimex.adwhirl").applicationInfo.metaData;
		metaData.putString("UMENG_CHANNEL", "QQ");
		assertEquals("QQ", AdBannerViewLayout.getChannel(activity));
		metaData.putString("UMENG_CHANNEL", "NOWHERE");
		assertEquals("OTHER", AdBannerViewLayout.getChannel(activity));
		metaData.remove("UMENG_CHANNEL");
		assertEquals("OTHER", AdBannerViewLayout.getChannel(activity));
	}

	@Test
	public void hostAppStringsAndApplicationAreFound() {
		assertEquals("Zenrimex", SDKResources.getResString(activity, "app_name"));
		assertSame(RuntimeEnvironment.getApplication(), AdwhirlApplication.getInstance());
	}
}
