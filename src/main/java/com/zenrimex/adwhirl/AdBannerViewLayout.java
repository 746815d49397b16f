/*
 * Hosts one rotating banner ad and drives its refresh cycle. The constructor queues InitRunnable
 * on a single-thread scheduler. That task creates the shared config manager if needed, fetches
 * config and calls rotateAd, which picks a ration and posts handleAd to the UI handler. handleAd
 * retries after five seconds when the screen is locked or offline; otherwise it hands the ration
 * to the adapter, and views arrive through pushSubView or its variants. Each counted impression
 * queues the next rotateAd after refreashTime ms, while hasWindow, isScheduled and isTerminated
 * decide whether the chain stops, restarts or ends.
 */
package com.zenrimex.adwhirl;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenrimex.adapters.AdViewAdapter;
import com.zenrimex.interfaces.AdBannerViewInterface;
import com.zenrimex.obj.Ration;
import com.zenrimex.util.AdViewUtil;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AdBannerViewLayout extends RelativeLayout {

	public static final int CLICK = 0;// one type click
	public static final int IMPRESSION = 1;
	public static final int FAIL = 2;
	public AdBannerViewInterface adViewInterface;
	/**
	 * activeRation is the ration whose view is shown and counted; nextRation is the one chosen for
	 * the next handleAd, and it becomes active only when a view is pushed or an impression is
	 * reported.
	 */
	public Ration activeRation, nextRation;
	/**
	 * Milliseconds between a counted impression and the next rotateAd; static, so one value
	 * applies to every instance.
	 */
	public static int refreashTime = 15000;
	/**
	 * getChannel returns a channel id only if it matches one of these entries exactly; any other
	 * value becomes "OTHER".
	 */
	private static String[] mDefaultChannel = new String[] { "QQ",// 腾讯应用宝																
			"GOOGLEMARKET",// Google Play	
			"APPCHINA",// 应用汇
			"HIAPK",// 安卓市场
			"GFAN",// 机锋市场
			"GOAPK",// GOAPK市场
			"NDUOA",// N多网
			"91Store",//
			"LIQUCN",// 历趣
			"ANDROIDAI",// 安卓网
			"ANDROIDD",
			"YINGYONGSO",// 应用搜
			"IMOBILE",// 机友
			"MUMAYI",// 木蚂蚁
			"PAOJIAO",// 泡椒精品
			"AIBALA",// 安卓巴拉
			"COOLAPK", // 酷安市场
			"ANFONE",// 安丰市场
			"APKOK", // AOK电玩巴士
			"360MARKET",// 奇虎 360 应用中心
			"OTHER" };

	public static boolean isTest = false;// show test ad or not(it is usefull for test and produce levels!)
	public String typeDev = "SDK";  // device type
	/**
	 * Static and shared by all instances; getAppInfo replaces it only when the telephony service
	 * returns a non-empty id.
	 */
	public static String keyDev = "000000000000000"; // device imei
	public String osVer = "2.1-update1";  // os version
	public String resolution = "320*480"; // resolution
	public String netType = "2G/3G";  // network type
	public String channel = "unknown";  // this app's appstore channel
	public String platform = "android";
	/**
	 * Replaced by the SIM operator code only while the SIM state is ready and the code is
	 * non-empty.
	 */
	public static String servicePro = "46000";  // operator
    public static  String bundle = "";
	public static int appVersion; // app's  version
	public static String appName; // app's name
	private int imageWidth = 38; // promoter icon size
	private int imageHeight = 38;// promoter icon size

	public RelativeLayout umengView = null;

	/**
	 * get() returns null once the activity has been collected; InitRunnable checks for this and
	 * stops.
	 */
	public final SoftReference<Activity> activityReference;
	/**
	 * Points at this layout itself; the push methods add ad views into it.
	 */
	public SoftReference<RelativeLayout> superViewReference;
	/**
	 * Bound to the looper of the constructing thread, so every HandleAdRunnable runs there;
	 * handleAd and the push methods change views, so this must be the UI thread.
	 */
	public final Handler handler;
	/**
	 * Static and reassigned by every constructor, so all instances share the scheduler of the most
	 * recently created one. The previous one is shut down, after running the tasks already queued.
	 */
	public static ScheduledExecutorService scheduler;
	private boolean isClosed = false;
	private boolean isStoped = false;
	/**
	 * False after a GONE visibility change; rotation and config tasks then stop instead of showing
	 * or fetching.
	 */
	private boolean hasWindow;
	/**
	 * True while an init or rotation chain is pending, so a VISIBLE change does not start a second
	 * chain.
	 */
	private boolean isScheduled;
	/**
	 * Zero means no cap in onMeasure.
	 */
	private int maxWidth;
	private int maxHeight;

	/**
	 * Set from the display metrics in getAppInfo; it stays 0 if getAppInfo returns early.
	 */
	public double mDensity = 0;
	/**
	 * Set by closedAd; rotateAd and rotateDelayTimeAd return at once while it is true.
	 */
	public boolean isTerminated;

	/**
	 * Replaces the shared scheduler and queues InitRunnable at once, then reads device and app
	 * info on the calling thread. isScheduled is set before scheduling, so a visibility callback
	 * cannot queue a second init.
	 */
	public AdBannerViewLayout(Activity context) {
		super(context);
		activityReference = new SoftReference<Activity>(context);
		superViewReference = new SoftReference<RelativeLayout>(this);
		hasWindow = true;
		isTerminated = false;

		handler = new Handler();
		if (scheduler != null) {
			scheduler.shutdown();
		}
		scheduler = Executors.newScheduledThreadPool(1);

		isScheduled = true;
		scheduler.schedule(new InitRunnable(this), 0, TimeUnit.SECONDS);

		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);
		
		// Must follow the activityReference assignment, because getAppInfo reads the display
		// metrics through it.
		getAppInfo(context);
		
		maxWidth = 0;
		maxHeight = 0;
	}

	public boolean isClosed() {
		return isClosed;
	}

	private void closedAd() {
		this.removeAllViews();
		isTerminated = true;
	}

	public void setPauseAd(boolean isPause) {
		isStoped = isPause;
	}

	/**
	 * Also clears the pause flag. Passing true removes all child views and terminates rotation;
	 * passing false only resets the flags and leaves isTerminated as it was, so it does not
	 * restart the cycle.
	 */
	public void setClosed(boolean isClosed) {
		this.isClosed = isClosed;
		isStoped = false;

		if (isClosed) {
			closedAd();
		}
	}

	public void setMaxWidth(int width) {
		this.maxWidth = width;
	}

	public void setMaxHeight(int height) {
		this.maxHeight = height;
	}

	/**
	 * Shows a chosen ration without waiting for the timer; if the manager returns null, handleAd
	 * returns without doing anything.
	 */
	public void setTargetAd(String nid) {
		nextRation = SuperActivity.adViewManager.getTargetBannerRation(nid);
		handler.post(new HandleAdRunnable(this));
	}

	/**
	 * Width is first capped AT_MOST the manager's width, then a positive maxWidth below the
	 * offered width replaces that cap. For example, with an offer of 720, a manager width of 640
	 * and maxWidth 480 the result is AT_MOST 480; with an offer of 400 it stays AT_MOST 640.
	 * Height is capped only by maxHeight.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		if (SuperActivity.adViewManager != null) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(
					SuperActivity.adViewManager.width, MeasureSpec.AT_MOST);
		}

		if (maxWidth > 0 && width > maxWidth) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth,
					MeasureSpec.AT_MOST);
		}

		if (maxHeight > 0 && height > maxHeight) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight,
					MeasureSpec.AT_MOST);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * VISIBLE restores hasWindow and, if the chain had stopped, queues a fresh InitRunnable. GONE
	 * clears hasWindow, so the next rotate or init task ends the chain. INVISIBLE changes nothing.
	 */
	private void changeVisibility(int visibility) {
		if (visibility == View.VISIBLE) {
			hasWindow = true;
			if (!isScheduled) {
				isScheduled = true;
				scheduler
						.schedule(new InitRunnable(this), 0, TimeUnit.SECONDS);
			}
		} else if (visibility == View.GONE) {
			hasWindow = false;
		}
	}

	protected void onWindowVisibilityChanged(int visibility) {
		changeVisibility(visibility);
	}

	/**
	 * Applies the same rules as window visibility before the view's own visibility changes.
	 */
	public void setVisibility(int visibility) {
		changeVisibility(visibility);
		super.setVisibility(visibility);
	}

	/**
	 * Runs on the scheduler thread from InitRunnable or RotateAdRunnable. With a window it takes
	 * the next banner ration and posts handleAd to the UI handler; without one it clears
	 * isScheduled, ending the chain until changeVisibility restarts it.
	 */
	public void rotateAd() {
		if (isTerminated)
			return;

		if (!hasWindow) {
			isScheduled = false;
		} else {
			nextRation = SuperActivity.adViewManager.getBannerRation();
			handler.post(new HandleAdRunnable(this));
		}
	}

	/**
	 * Like rotateAd, but takes the manager's rollover ration; it is reached through
	 * rotateThreadedDelayTime.
	 */
	public void rotateDelayTimeAd() {
		if (isTerminated)
			return;

		if (!hasWindow) {
			isScheduled = false;
		} else {
			nextRation = SuperActivity.adViewManager.getRollover();
			handler.post(new HandleAdRunnable(this));
		}
	}

	/*
	 * 网络是否连接可用
	 */
	public static boolean isConnectInternet(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conn.getActiveNetworkInfo();

		// With no active network the result is false.
		return networkInfo != null ? networkInfo.isAvailable() : false;
	}

	/*
	 * 屏幕是否锁屏
	 */
	private boolean isScreenLocked() {
		KeyguardManager mKeyguardManager = (KeyguardManager) getContext()
				.getSystemService(Context.KEYGUARD_SERVICE);

		return mKeyguardManager.inKeyguardRestrictedInputMode();
	}

	/**
	 * Runs on the handler thread. The lock check comes before the network check, and either one
	 * defers the ration to a five-second retry through the scheduler. If the adapter throws,
	 * rollover posts another handleAd with the rollover ration.
	 */
	private void handleAd() {
		if (nextRation == null) {
			return;
		}

		// 屏幕不可见
		if (isScreenLocked()) {
			rotateThreadedDelayTime(5);
			return;
		}

		// 没网络
		if (!isConnectInternet(getContext())) {
			rotateThreadedDelayTime(5);
			return;
		}

		AdViewUtil.logInfo("Showing ad:\name: " + nextRation.name);

		try {
			// 展示Banner广告
			AdViewAdapter.handleBanner(this, nextRation);

		} catch (Throwable e) {
			AdViewUtil.logWarn("Caught an exception in adapter:", e);
			rollover();
		}
	}

	/**
	 * delay is in seconds; the task runs rotateDelayTimeAd on the scheduler thread.
	 */
	public void rotateThreadedDelayTime(int delay) {
		scheduler.schedule(new AdBannerViewLayout.RotateDelayTimeAdRunnable(
				this), delay, TimeUnit.SECONDS);
	}

	/**
	 * delay is in seconds; GetConfigRunnable skips the fetch while the layout has no window.
	 */
	public void fetchConfigThreadedDelayed(int delay) {
		scheduler.schedule(
				new AdBannerViewLayout.GetConfigRunnable(this),
				delay, TimeUnit.SECONDS);
	}

	/**
	 * Replaces whatever the layout shows with subView, centered. It does nothing if the layout has
	 * been collected or subView is null. If nextRation is null, the old views are still removed,
	 * but nothing is added and no impression is counted.
	 */
	public void pushSubView(View subView) {
		RelativeLayout superView = superViewReference.get();

		if (superView == null || subView == null) {
			return;
		}

		 superView.removeAllViews();

		if (nextRation != null) {
			RelativeLayout.LayoutParams layoutParams;
			// Types 28, 24 and 1 fill the width; every other type, including 33 and 46, wraps its
			// content.
			if (nextRation.type == 33 || nextRation.type == 46) {
				layoutParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			} else if (nextRation.type == 28 ||nextRation.type == 24) {
				layoutParams = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			} else if (nextRation.type == 1) {
				layoutParams = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			} else {
				layoutParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}

			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			superView.addView(subView, layoutParams);
			AdViewUtil.logInfo("Added subview");

			// nextRation becomes active only here, so countImpression counts the view just added
			// and schedules the next rotation.
			activeRation = nextRation;
			countImpression();
		}
	}

	/**
	 * Uses a fixed 320 by 48 pixel box instead of type-based sizing. If nextRation is null,
	 * countImpression does nothing, so no next rotation is scheduled.
	 */
	public void pushSubViewForIzp(ViewGroup subView) {
		RelativeLayout superView = superViewReference.get();

		if (superView == null) {
			return;
		}

		 superView.removeAllViews();

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					320, 48);

			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			superView.addView(subView, layoutParams);
			AdViewUtil.logInfo("Added subview");

			activeRation = nextRation;
			countImpression();
	}

	/**
	 * Shows the view like pushSubView but records activeRation without counting; the impression
	 * and the next rotation follow only when reportImpression is called.
	 */
	public void AddSubView(ViewGroup subView) {
		RelativeLayout superView = superViewReference.get();

		if (superView == null) {
			return;
		}

		superView.removeAllViews();

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			superView.addView(subView, layoutParams);

			activeRation = nextRation;
	}

	/**
	 * Each call counts one impression and queues one more RotateAdRunnable.
	 */
	public void reportImpression() {
		activeRation = nextRation;
		countImpression();
	}

	public void reportClick() {
		countClick();
	}

	/**
	 * Unlike rotateAd, this ignores isTerminated and hasWindow and posts at once.
	 */
	public void rollover() {
		nextRation = SuperActivity.adViewManager.getRollover();
		handler.post(new HandleAdRunnable(this));
	}

	/**
	 * Every counted impression queues the next RotateAdRunnable refreashTime ms later, which keeps
	 * the rotation going. Type 997 skips only the shared counter, not the callback or the
	 * reschedule. With a null activeRation nothing is scheduled.
	 */
	private void countImpression() {
		if (activeRation != null) {
			if (activeRation.type != 997) {
				AdViewUtil.common_count += 1;
			}

			if (adViewInterface != null) {
				adViewInterface.onDisplayAd();
			}

			scheduler.schedule(new RotateAdRunnable(this), refreashTime, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Reports to the listener only while an ad is active.
	 */
	private void countClick() {
		if (activeRation == null) {
			return;
		}

		if (adViewInterface != null) {
			adViewInterface.onClickAd();
		}
	}

	/**
	 * 取应用的渠道ID
	 */
	public static String getChannel(Context ctx) {
		String packageName = ctx.getPackageName();
		String activityName = ctx.getClass().getName();
		PackageManager pm = ctx.getPackageManager();
		ActivityInfo ai;
		String channelId = "";
		try {
			ai = pm.getActivityInfo(new ComponentName(packageName,
					activityName), PackageManager.GET_META_DATA);
			if (null != ai.metaData) {
				channelId = ai.metaData.getString("UMENG_CHANNEL");
			}
		} catch (PackageManager.NameNotFoundException e) {

		}

		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
			if (null != appInfo.metaData) {
				channelId = appInfo.metaData.getString("UMENG_CHANNEL");
			}
		} catch (PackageManager.NameNotFoundException e) {

		}

		if (channelId == null || channelId.length() == 0) {
			return "OTHER";
		}

		int i = 0;
		for (i = 0; i < mDefaultChannel.length; i++) {
			if (channelId.compareTo(mDefaultChannel[i]) == 0) {
				break;
			}
		}

		if (i == mDefaultChannel.length) {
			return "OTHER";
		}

		return channelId;
	}

	/**
	 * Returns early with the defaults kept if context or the telephony service is null. Model and
	 * OS release have their spaces removed, and resolution is width*height in pixels, e.g.
	 * 1080*1920. Any network type other than mobile, including none, is recorded as Wi-Fi.
	 */
	private void getAppInfo(Context context) {
		if (context == null) {
			return;
		}

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		if (tm == null) {
			return;
		}

		String devid = tm.getDeviceId();

		if (devid != null && devid.length() > 0) {
			keyDev = devid;
		}

		this.typeDev = Build.MODEL;
		this.typeDev = typeDev.replaceAll(" ", ""); // ddd ddd --> dddddd

		this.osVer = Build.VERSION.RELEASE;
		this.osVer = osVer.replaceAll(" ", "");

		DisplayMetrics dm = new DisplayMetrics();
		activityReference.get().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		this.mDensity = dm.density;
		this.resolution = dm.widthPixels + "*" + dm.heightPixels;

		if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
			String service = tm.getSimOperator();
			if (service != null && service.length() > 0) {
				servicePro = service;
			}
		}

		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netinfo = connectMgr.getActiveNetworkInfo();

		if (netinfo != null) {
			String type = netinfo.getTypeName();
			if (type.equalsIgnoreCase("mobile")) {
				this.netType = "2G/3G";
			} else if (type.equalsIgnoreCase("wifi")) {
				this.netType = "Wi-Fi";
			} else
				this.netType = "Wi-Fi";
		} else {
			this.netType = "Wi-Fi";
		}

		// bundle, appVersion and appName are static, so the most recently constructed layout sets
		// them for all instances.
		bundle = context.getPackageName();
		
		channel = getChannel(context);

		appVersion = getAppVersion(context);
		appName = getAppName(context);
	}

	/**
	 * Returns 0 when the package is not found.
	 */
	public static int getAppVersion(Context ctx) {
		int versionCode = 0;
		PackageManager manager = ctx.getPackageManager();
		int flags = 0;
		try {
			PackageInfo info = manager.getPackageInfo(ctx.getPackageName(),
					flags);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * The label is URL-encoded as UTF-8, so "My App" becomes "My+App"; an unsupported-encoding
	 * error gives an empty string.
	 */
	private String getAppName(Context context) {
		String appCaption = null;

		try {
			appCaption = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).applicationInfo.loadLabel(
					context.getPackageManager()).toString();
		} catch (Exception ex) {
		}

		try {
			appCaption = URLEncoder.encode(appCaption, "UTF-8");
		} catch (UnsupportedEncodingException ne) {
			ne.printStackTrace();
			appCaption = "";
		}

		return appCaption;
	}

	/**
	 * Acts only on ACTION_DOWN and always returns false, so every touch still reaches the ad view.
	 * The first listed types are left alone; types 47, 997 and 998 pass a miss flag to the
	 * adapter; any other active type counts a click here.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: // 手指压下屏幕
			if (activeRation == null) {
				break;
			}

			if (activeRation.type == 38 // 金葫芦
					|| activeRation.type == 25 // 酷果
					|| activeRation.type == 30 // 有了
					|| activeRation.type == 29// 飞赢
					|| activeRation.type == 42//	Mobclix
					|| activeRation.type == 28 // Youmi
					|| activeRation.type == 26	// 多盟
					|| activeRation.type == 35 	// 动乐盟
			) {
				break;
			} else if (	activeRation.type == 47	// 阿尔法
					|| activeRation.type == 997 // 百度轮询
					|| activeRation.type == 998 // 百度精选
			) {
				try {
					AdViewAdapter.onClickAd(isMissTouch(ev));
				} catch (Throwable e) {
					AdViewUtil.logError("onClick", e);
				}
			} else {
				countClick();
			}

			break;

		default:
			break;
		}
		return false;
	}

	/**
	 * Returns 0 for a touch inside the central area, which leaves a 1/16 margin at left and right
	 * and 1/6 at top and bottom, and 1 otherwise. On a 320 by 48 view, x from 20 to 300 with y
	 * from 8 to 40 counts as a hit.
	 */
	private int isMissTouch(MotionEvent event) {
		float cur_x = event.getX();
		float cur_y = event.getY();
		if (cur_x >= getWidth() / 16 && cur_x <= getWidth() * 15 / 16
				&& cur_y >= getHeight() / 6 && cur_y <= getHeight() * 5 / 6) {
			return 0;
		}

		return 1;
	}

	public void setAdViewInterface(AdBannerViewInterface adViewInterface) {
		this.adViewInterface = adViewInterface;
	}

	/**
	 * Lets another thread hand a view to pushSubView; it holds the layout softly and drops the
	 * view if the layout is gone.
	 */
	public static class ViewAdRunnable implements Runnable {
		private SoftReference<AdBannerViewLayout> adViewLayoutReference;
		private View nextView;

		public ViewAdRunnable(AdBannerViewLayout adViewLayout, View nextView) {
			adViewLayoutReference = new SoftReference<AdBannerViewLayout>(
					adViewLayout);
			this.nextView = nextView;
		}

		public void run() {
			AdBannerViewLayout adViewLayout = adViewLayoutReference.get();
			if (adViewLayout != null) {
				adViewLayout.pushSubView(nextView);
			}
		}
	}

	/**
	 * Starts a rotation chain on the scheduler. It stops if closed or if the layout or activity is
	 * gone, and it creates the shared config manager from the application context when none
	 * exists. It then either fetches config and rotates, or, with no window, clears isScheduled so
	 * a later VISIBLE can restart it.
	 */
	private class InitRunnable implements Runnable {
		private SoftReference<AdBannerViewLayout> adViewLayoutReference;

		public InitRunnable(AdBannerViewLayout adViewLayout) {
			this.adViewLayoutReference = new SoftReference<AdBannerViewLayout>(
					adViewLayout);
		}

		public void run() {
			Activity activity;
			AdBannerViewLayout adViewLayout;
			
			if (isClosed) {
				return;// At last close ad.
			}

			adViewLayout = adViewLayoutReference.get();
			if (adViewLayout == null) {
				return;
			}

			activity = adViewLayout.activityReference.get();
			if (activity == null) {
				return;
			}

			if (SuperActivity.adViewManager == null) {
				SuperActivity.adViewManager = new AdConfigManager(
						new SoftReference<Context>(activity
								.getApplicationContext()));
			}

			if (!adViewLayout.hasWindow) {// visibility.
				adViewLayout.isScheduled = false;
			} else {
				SuperActivity.adViewManager.fetchConfig();
				adViewLayout.rotateAd();
			}
		}
	}

	/**
	 * Scheduler task for the delayed retry; it does nothing once the layout has been collected.
	 */
	private static class RotateDelayTimeAdRunnable implements Runnable {
		private SoftReference<AdBannerViewLayout> adViewLayoutReference;

		public RotateDelayTimeAdRunnable(AdBannerViewLayout adViewLayout) {
			this.adViewLayoutReference = new SoftReference<AdBannerViewLayout>(
					adViewLayout);
		}

		public void run() {
			AdBannerViewLayout adViewLayout = adViewLayoutReference.get();
			if (adViewLayout != null) {
				adViewLayout.rotateDelayTimeAd();
			}
		}
	}

	/**
	 * Timer task queued by countImpression for the next rotation.
	 */
	private static class RotateAdRunnable implements Runnable {
		private SoftReference<AdBannerViewLayout> adViewLayoutReference;

		public RotateAdRunnable(AdBannerViewLayout adViewLayout) {
			this.adViewLayoutReference = new SoftReference<AdBannerViewLayout>(
					adViewLayout);
		}

		public void run() {
			AdBannerViewLayout adViewLayout = adViewLayoutReference.get();
			if (adViewLayout != null) {
				adViewLayout.rotateAd();
			}
		}
	}

	/**
	 * Posted to the handler so that handleAd and its view changes run on the handler's thread.
	 */
	private static class HandleAdRunnable implements Runnable {
		private SoftReference<AdBannerViewLayout> adViewLayoutReference;

		public HandleAdRunnable(AdBannerViewLayout adViewLayout) {
			this.adViewLayoutReference = new SoftReference<AdBannerViewLayout>(
					adViewLayout);
		}

		public void run() {
			AdBannerViewLayout adViewLayout = adViewLayoutReference.get();
			if (adViewLayout != null) {
				adViewLayout.handleAd();
			}
		}
	}

	/**
	 * Fetches config only while the layout has a window; unlike InitRunnable, it does not create
	 * the shared manager when none exists.
	 */
	private static class GetConfigRunnable implements Runnable {
		private SoftReference<AdBannerViewLayout> adViewLayoutReference;

		public GetConfigRunnable(AdBannerViewLayout adViewLayout) {
			this.adViewLayoutReference = new SoftReference<AdBannerViewLayout>(
					adViewLayout);
		}

		public void run() {
			AdBannerViewLayout adViewLayout = adViewLayoutReference.get();

			if (adViewLayout == null) {
				return;
			}

			if (!adViewLayout.hasWindow) {// visibility.
				return;
			}

			SuperActivity.adViewManager.fetchConfig();
		}
	}
}
