/*
 * Click handler for one row of BleScanActivity's device list. It records an event through
 * MobJaAgentProxy and asks the activity to connect to the row's device. If the request is
 * accepted, it locks the list, marks this position selected, refreshes the list and arms message
 * 400 for 30 seconds. If the request is refused, it only logs the failure.
 */
package com.jd.smart.activity.ble;

import android.view.View;

import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;
import com.jd.smart.log.JdLog;
import com.xtremeprog.sdk.ble.BluetoothLeDevice;

class AdapterConnectClickListener implements View.OnClickListener {
    final BleScanActivity.DeviceListAdapter adapter;
    final BluetoothLeDevice device;
    final int position;

    AdapterConnectClickListener(BleScanActivity.DeviceListAdapter adapter, BluetoothLeDevice device, int position) {
        this.adapter = adapter;
        this.device = device;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        MobJaAgentProxy.onEvent(adapter.activity.activity, "JDweilink_201506253|11");

        if (adapter.activity.requestConnect(device)) {
            adapter.activity.listLocked = true;
            adapter.setSelectedPosition(position);
            adapter.activity.listAdapter.notifyDataSetChanged();

            // Pending 400 messages are removed first, so a repeated tap restarts the 30 s window
            // instead of leaving an older one to fire.
            adapter.activity.handler.removeMessages(400);
            adapter.activity.handler.sendEmptyMessageDelayed(400, 30 * 1000);
        } else {
            JdLog.logAndPersist("BleScanActivity", "requestConnectBleDevice failure");
        }
    }
}
