/*
 * Handler that logs every dispatch and delivers messages only while JDApplication reports no BLE
 * connection; otherwise they are dropped.
 */
package com.jd.smart;

import android.os.Handler;
import android.os.Message;

import com.jd.smart.log.JdLog;

final class UiMessageHandler extends Handler {
	@Override
	public void dispatchMessage(Message msg) {
		JdLog.logVerbose("UIHandler", "dispatchMessage");
		if (!JDApplication.getInstance().isBleConnected()) {
			super.dispatchMessage(msg);
		}
	}
}
