package com.ja.analytics.status;

import com.ja.analytics.framework.ExceptionLogSender;

/**
 * Send state of the exception logs: a failed post keeps the rest of that send from deleting
 * its logs, so they go again at the next start.
 */
public class StatusTracker {

	private static final StatusTracker instance = new StatusTracker();

	public static StatusTracker getInstance() {
		return instance;
	}

	public void onExceptionSendFailed() {
		ExceptionLogSender.setSendEnabled(false);
	}
}
