/*
 * Pauses the RemoteAssistanceManager session, but only while JDApplication.isRunning is true; run
 * does not use the stored application.
 */
package com.jd.smart;

import com.zalnolio.smartsdk.RemoteAssistanceManager;

class SdkDisconnectTask implements Runnable {
	final JDApplication application;

	SdkDisconnectTask(JDApplication application) {
		this.application = application;
	}

	@Override
	public void run() {
		if (JDApplication.isRunning) {
			RemoteAssistanceManager.getInstance().pause();
		}
	}
}
