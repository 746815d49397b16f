package standin;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in helper shared by the ad SDK stand-ins in stubs/ (no ad network is reached here): it
 * shows a plain coloured view with the network's name and runs the SDK callbacks later on the
 * main looper, as an SDK would.
 */
public final class StandIn {
	public static final long SPLASH_MILLIS = 3000;

	public static boolean hasIds(String... ids) {
		for (String id : ids) {
			if (id == null || id.length() == 0) {
				return false;
			}
		}
		return true;
	}

	public static TextView label(TextView view, String network, int color) {
		view.setText(network);
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(color);
		view.setGravity(Gravity.CENTER);
		return view;
	}

	public static void later(Runnable callback, long delayMillis) {
		new Handler(Looper.getMainLooper()).postDelayed(callback, delayMillis);
	}

	/** A full-screen splash in the container: present now, dismissed SPLASH_MILLIS later. */
	public static void splash(ViewGroup container, String network, int color, Runnable present, Runnable dismissed) {
		container.addView(label(new TextView(container.getContext()), network, color),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		present.run();
		later(dismissed, SPLASH_MILLIS);
	}
}
