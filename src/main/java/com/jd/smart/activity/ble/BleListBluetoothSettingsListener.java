/*
 * Click listener that opens the system Bluetooth settings screen by starting an activity for the
 * android.settings.BLUETOOTH_SETTINGS action, the value of Settings.ACTION_BLUETOOTH_SETTINGS.
 */
package com.jd.smart.activity.ble;

import android.content.Intent;
import android.view.View;

class BleListBluetoothSettingsListener implements View.OnClickListener {
    final BleListActivity activity;
    
    BleListBluetoothSettingsListener(BleListActivity bleListActivity) {
        super();
        activity = bleListActivity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
        activity.startActivity(intent);
    }
}
