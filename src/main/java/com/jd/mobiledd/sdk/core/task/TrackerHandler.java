/*
 * Repeats the tracker HTTP request on the looper that TrackerManager supplies. Only messages whose
 * what equals TRACKER_TIME_INTERVAL act, and fireTracer or cancel remove pending ones.
 */
package com.jd.mobiledd.sdk.core.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jd.mobiledd.sdk.http.base.HttpTaskExecutor;
import com.jd.mobiledd.sdk.utils.Logger2;

final class TrackerHandler extends Handler {

	final TrackerManager manager;

	TrackerHandler(TrackerManager manager, Looper looper) {
		super(looper);
		this.manager = manager;
	}

	@Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Each periodic run queues the next one, keeping the 30-minute cycle going without
        // fireTracer.
        if (msg.what == TrackerManager.TRACKER_TIME_INTERVAL) {
        	Logger2.debug(TrackerManager.TAG, "Tracker Host every TRACKER_TIME_INTERVAL_MILLISECOND");
        	
        	HttpTaskExecutor.getInstance().execute(manager.tracker);
        	
        	// The delay matches the one fireTracer uses, so both paths keep the same period.
        	sendEmptyMessageDelayed(TrackerManager.TRACKER_TIME_INTERVAL, 1800000L);
        }
    }

}
