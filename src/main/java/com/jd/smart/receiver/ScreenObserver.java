package com.jd.smart.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the screen turns on or off. It registers itself as soon as a listener
 * is set.
 */
public class ScreenObserver {

	public interface ScreenStateCallback {
		void onScreenOn();

		void onScreenOff();
	}

	private final Context context;
	private ScreenStateCallback callback;
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			if (callback == null) {
				return;
			}
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				callback.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				callback.onScreenOff();
			}
		}
	};
	private boolean registered;

	public ScreenObserver(Context context) {
		this.context = context;
	}

	public void setScreenStateListener(ScreenStateCallback callback) {
		this.callback = callback;
		if (!registered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			if (android.os.Build.VERSION.SDK_INT >= 33) {
				context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(receiver, filter);
			}
			registered = true;
		}
	}
}
