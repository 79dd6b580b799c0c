/*
 * Click handler for a device row's connect control. After recording an event through
 * MobJaAgentProxy, it asks BleScanActivity to connect to the device. On acceptance it locks the
 * list, moves the activity's single progressBar slot to this row's spinner and restarts the
 * 30-second EVENT_CONNECT_TIMEOUT message. On refusal it only logs the failure.
 */
package com.jd.smart.activity.ble;

import android.view.View;
import android.widget.ProgressBar;

import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;
import com.jd.smart.log.JdLog;
import com.xtremeprog.sdk.ble.BluetoothLeDevice;

class ConnectDeviceClickListener implements View.OnClickListener {
    final BleScanActivity activity;
    final BluetoothLeDevice device;
    final ProgressBar progressBar;

    ConnectDeviceClickListener(BleScanActivity activity, BluetoothLeDevice device, ProgressBar progressBar) {
        this.activity = activity;
        this.device = device;
        this.progressBar = progressBar;
    }

    @Override
    public void onClick(View v) {

        MobJaAgentProxy.onEvent(activity.activity, "JDweilink_201506253|11");

        if (activity.requestConnect(device)) {
            JdLog.logAndPersist("BleScanActivity", "requestConnectBleDevice = " + activity.deviceAddress);
            // 如果有其他的连接动画在转，需要先停止掉
            if (activity.progressBar != null) {
                // The activity holds one spinner reference, so the previous one must be hidden
                // before the reference is overwritten, or it would keep spinning unreachable.
                activity.progressBar.setVisibility(View.GONE);
            }
            activity.listLocked = true;
            activity.progressBar = progressBar;
            progressBar.setVisibility(View.VISIBLE);
            // Earlier timeout messages are removed first, so a second tap resets the 30 s deadline
            // instead of letting an older one fire.
            activity.handler.removeMessages(BleScanActivity.EVENT_CONNECT_TIMEOUT);
            activity.handler.sendEmptyMessageDelayed(BleScanActivity.EVENT_CONNECT_TIMEOUT, 30 * 1000);
        } else {
            JdLog.logAndPersist("BleScanActivity", "requestConnectBleDevice failure");
        }
    }
}
