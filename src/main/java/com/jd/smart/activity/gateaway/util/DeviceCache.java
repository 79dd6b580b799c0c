/*
 * Keeps one lazily created shared instance that runs a repeating device poll. startPolling posts
 * the callback's onStart to the UI thread, then schedules a PollTask that starts at once and
 * repeats with a 10,000 ms fixed delay. stopPolling cancels the timer and nulls it.
 */
package com.jd.smart.activity.gateaway.util;

import android.app.Activity;

import java.util.Timer;
import java.util.TimerTask;

public class DeviceCache {

	private static DeviceCache instance = null;

	public static DeviceCache getInstance() {

		if (instance == null) {
			instance = new DeviceCache();
		}
		return instance;
	}

	Timer timer;

	public DeviceCache() {

	}

	// 周期轮询，结果通过回调在主线程返回
	public void startPolling(final Activity activity,
			final DeviceListCallback callback, final String productUuid) {

		// 创建一个定时器，每10秒执行一次
		timer = new Timer();
		activity.runOnUiThread(new PollStartRunnable(this, callback));

		TimerTask task = new PollTask(this, productUuid, activity, callback);
		timer.schedule(task, 0, 10*1000);
	}

	public void stopPolling() {
		if (timer != null) {
			timer.cancel();
			// PollTask checks for this null to drop a reply that returns after stopping.
			timer = null;
		}

	}
}
