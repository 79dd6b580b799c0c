/*
 * Click listener that opens the system Bluetooth settings screen, dismisses the popups tracked by
 * BluetoothPopupUtil and empties the activity's device list.
 */
package com.jd.smart.activity.ble;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.jd.smart.utils.BluetoothPopupUtil;

class BluetoothSettingsClickListener implements View.OnClickListener {
    final BleListActivity activity;
    BluetoothSettingsClickListener(BleListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        activity.startActivity(intent);
        BluetoothPopupUtil.dismissAllPopups();
        activity.devices.clear();
    }
}
