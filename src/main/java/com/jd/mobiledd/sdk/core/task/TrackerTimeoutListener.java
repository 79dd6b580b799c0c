/*
 * Handles tracker timeouts and redirects for a TrackerManager under the same one-retry rule as
 * TrackerResultListener. When file logging is on, the code, message and result are appended to the
 * tracker log. The first failure then re-fires the request, and the second reports onTrackFailed
 * with canRetry already reset to true.
 */
package com.jd.mobiledd.sdk.core.task;

import com.jd.mobiledd.sdk.log.FileLogger;
import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;
import com.jd.mobiledd.sdk.utils.Logger2;

final class TrackerTimeoutListener implements HttpTaskRunner.OnTimeOutOrRedirectListener {

	final TrackerManager manager;

	TrackerTimeoutListener(TrackerManager trackerManager) {
			this.manager = trackerManager;
	}

	@Override
	public final void onTimeout(int code, String message, String result) {
		if (FileLogger.enabled) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("Response Code: ").append(code)
					.append(" Response Content: ").append(message)
					.append(" description: ").append(result);

			FileLogger.write(FileLogger.trackerLogPath(), buffer.toString());
		}
		// canRetry is shared with TrackerResultListener, so a timeout followed by an exception
		// counts as the two failures.
		if(manager.canRetry) {
			Logger2.debug(TAG, "onTimeout(int responseCode, String responseContent, String description) >>> retry");
			manager.canRetry = false;
			manager.fireTracer();
		} else {
			Logger2.debug(TAG, "onTimeout(int responseCode, String responseContent, String description) >>> cant retry");
			manager.canRetry = true;
			// 回调
			if (manager.listeners != null && manager.listeners.size() > 0) {
				int size = manager.listeners.size();
				for (int i = 0; i < size; i++) {
					manager.listeners.get(i).onTrackFailed(manager.canRetry);
				}
			}
		}
	}

	@Override
	public final void onRedirect(int code, String message, String result) {
		if (FileLogger.enabled) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("Response Code: ").append(code)
					.append(" Response Content: ").append(message)
					.append(" description: ").append(result);

			FileLogger.write(FileLogger.trackerLogPath(), buffer.toString());
		}
		// A redirect is not followed; it is handled exactly like a timeout, including the log
		// text.
		if(manager.canRetry) {
			Logger2.debug(TAG, "onTimeout(int responseCode, String responseContent, String description) >>> retry");
			manager.canRetry = false;
			manager.fireTracer();
		} else {
			Logger2.debug(TAG, "onTimeout(int responseCode, String responseContent, String description) >>> cant retry");
			manager.canRetry = true;
			// 回调
			if (manager.listeners != null && manager.listeners.size() > 0) {
				int size = manager.listeners.size();
				for (int i = 0; i < size; i++) {
					manager.listeners.get(i).onTrackFailed(manager.canRetry);
				}
			}
		}
	}

	static final String TAG = TrackerManager.TAG;
}
