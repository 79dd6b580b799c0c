/*
 * Broker callback for the controller: status codes go straight to the controller's listener, and
 * the server bean is posted to the controller's handler as message 10, so ServiceHandler starts
 * the connection on its thread.
 */
package com.zalnolio.smartsdk;

import android.os.Message;

import com.zalnolio.smartsdk.broker.BrokerReceiveListener;
import com.zalnolio.smartsdk.bean.BrokerReceiveServerBean;

class ConnectListener implements BrokerReceiveListener {
	final CCHelperController controller;

	ConnectListener(CCHelperController controller) {
		this.controller = controller;
	}

	@Override
	public void onStatus(int state) {
		if (controller.listener != null) {
			controller.listener.onStatus(state);
		}
	}

	@Override
	public void onServerReceived(BrokerReceiveServerBean serverBean) {
		Message msg = Message.obtain(controller.handler);
		msg.what = 10;
		msg.obj = serverBean;
		msg.sendToTarget();
	}
}
