/*
 * The game's main activity. It sets up the shared config manager, then puts a banner layout, full
 * width and as tall as its content, at the bottom of a RelativeLayout. It makes itself the
 * banner's callback target. Every lifecycle method is forwarded to SuperActivity's matching hook
 * after the framework call.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.zenrimex.adwhirl.AdBannerViewLayout;
import com.zenrimex.adwhirl.SuperActivity;
import com.zenrimex.interfaces.AdBannerViewInterface;

/**
 * The game's main activity. The cocos2d-x engine that draws the game is not part of this shell;
 * the activity holds the banner at the bottom of its content.
 */
public class AppActivity extends Activity implements AdBannerViewInterface {
	/**
	 * Public, so the tests can reach the banner and swap its callback target.
	 */
	public AdBannerViewLayout adBannerViewLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the banner layout is built, so the config manager already exists when the
		// layout is created.
		SuperActivity.onInit(this);

		RelativeLayout content = new RelativeLayout(this);
		adBannerViewLayout = new AdBannerViewLayout(this);
		adBannerViewLayout.setAdViewInterface(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Anchors the banner to the bottom edge, whatever its measured height.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		content.addView(adBannerViewLayout, params);
		setContentView(content);
	}

	protected void onResume() {
		super.onResume();
		SuperActivity.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		SuperActivity.onPause(this);
	}

	protected void onStop() {
		super.onStop();
		SuperActivity.onStop(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		SuperActivity.onDestroy(this);
	}

	@Override
	public void onBackPressed() {
		// SuperActivity always answers true here, so the exit dialog decides whether the activity
		// finishes.
		if (!SuperActivity.onBackPressed(this))
			super.onBackPressed();
	}

	/**
	 * The host ignores display and click callbacks. The tests replace this listener with a
	 * recorder.
	 */
	public void onDisplayAd() {
	}

	public void onClickAd() {
	}
}
