/*
 * Runs controller work on the handler's looper, keyed by the message's what: 0 switches provider,
 * 5 shows the photo result toast chosen by arg1, and 10 connects to the server bean that
 * ConnectListener posted, passing the current switch flag and work number. Any other code is
 * ignored.
 */
package com.zalnolio.smartsdk;

import android.os.Handler;
import android.os.Message;

import com.zalnolio.smartsdk.bean.BrokerReceiveServerBean;
import com.zalnolio.smartsdk.utils.CChelperToolUtil;
import com.zalnolio.smartsdk.utils.ToastUtils;

class ServiceHandler extends Handler {
	final CCHelperController controller;

	ServiceHandler(CCHelperController controller) {
		this.controller = controller;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0: {
			controller.switchProvider();
			break;
		}
		// arg1 is 1 when the photo was saved.
		case 5: {
			ToastUtils
					.showToast(
							controller.context,
							msg.arg1 == 1 ? CChelperToolUtil
									.getResourceIdByType(controller.context,
											"cc_take_picture_success", "string")
									: CChelperToolUtil
											.getResourceIdByType(
													controller.context,
													"cc_take_picture_failed",
													"string"));
			break;
		}
		case 10: {
			controller.startConnectServer((BrokerReceiveServerBean) msg.obj, controller.switchingProvider, controller.workNumber);
		}
		default: {
		}
			break;
		}
	}
}
