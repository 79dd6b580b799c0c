/*
 * Runs on the scan activity's message loop and turns event codes into actions on the activity's
 * fields. The codes cover sending the next packet, reporting send success or timeout, resetting
 * the screen after a connect timeout, and starting three ring animations. Each case reads or
 * writes the activity's state directly.
 */
package com.jd.smart.activity.ble;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jd.smart.JDBaseActivity;

class ScanActivityHandler extends Handler {
	final BleScanActivity activity;
	ScanActivityHandler(BleScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case BleScanActivity.EVENT_SEND_NEXT_PACKET:
			// packetIndex is only read here. With three pending packets, indexes 0 to 2 send a
			// packet and index 3 posts code 200, while any larger index does nothing.
			if (activity.packetIndex < activity.pendingPackets.size()) {
				activity.sendBleValue(activity.pendingPackets.get(activity.packetIndex));
				// report a send timeout after 500 ms
				activity.handler.sendEmptyMessageDelayed(BleScanActivity.EVENT_SEND_TIMEOUT, 500L);
			} else if (activity.packetIndex == activity.pendingPackets.size()) {
				activity.handler.sendEmptyMessage(200);
			}
			break;
			case 200:
				activity.isSendingPackets = false;
				JDBaseActivity.showToast("发送成功");
				break;
		case BleScanActivity.EVENT_SEND_TIMEOUT:
			activity.isSendingPackets = false;
			JDBaseActivity.showToast("发送超时");
				break;
		case BleScanActivity.EVENT_CONNECT_TIMEOUT:
			// A connect timeout unlocks the list, hides the progress bar and clears the selection
			// with -1. When both the service and an address exist, it also calls b on that address
			// before the retry toast.
			activity.listLocked = false;
			if (activity.progressBar != null) {
				activity.progressBar.setVisibility(View.GONE);
			}
			if (activity.listAdapter != null) {
				activity.listAdapter.setSelectedPosition(-1);
				activity.listAdapter.notifyDataSetChanged();
			}
			if (activity.bleService != null && activity.deviceAddress != null) {
				activity.bleService.b(activity.deviceAddress);
			}
			JDBaseActivity.showToast("绑定失败，请重试");
			break;
		// The animation messages target the rings in reverse order: the first message animates
		// ring2 and the third animates ring0, each with a new animation from createRingAnimation.
		case BleScanActivity.MSG_START_ANIMATION_1:
			activity.ring2Image.startAnimation(activity.createRingAnimation());
			break;
		case BleScanActivity.MSG_START_ANIMATION_2:
			activity.ring1Image.startAnimation(activity.createRingAnimation());
			break;
		case BleScanActivity.MSG_START_ANIMATION_3:
			activity.ring0Image.startAnimation(activity.createRingAnimation());
			break;
		default:
			break;
        }
    }
}
