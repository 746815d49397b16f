package com.baidu.mobads;

import android.content.Context;
import android.widget.TextView;

import standin.StandIn;

/**
 * Stand-in for the Baidu banner view: a plain red view named "Baidu"; once its listener is set
 * it loads when the app id and secret are non-empty, and fails otherwise.
 */
public class AdView extends TextView {
	static String appSid;
	static String appSec;

	public AdView(Context context) {
		super(context);
		StandIn.label(this, "Baidu", 0xFFC62828);
	}

	public static void setAppSid(Context context, String sid) {
		appSid = sid;
	}

	public static void setAppSec(Context context, String sec) {
		appSec = sec;
	}

	public void setListener(AdViewListener listener) {
		StandIn.later(() -> {
			if (StandIn.hasIds(appSid, appSec)) {
				listener.onAdReady(this);
			} else {
				listener.onAdFailed("no app id");
			}
		}, 0);
	}
}
