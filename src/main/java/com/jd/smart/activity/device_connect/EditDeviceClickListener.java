/*
 * Opens AddDeviceActivity to edit an existing rule, passing its DCOptions as the "data" extra
 * along with the "dc" marker, then finishes this screen. DCOptions must therefore be Serializable
 * or Parcelable.
 */
package com.jd.smart.activity.device_connect;

import android.content.Intent;
import android.view.View;

import com.jd.smart.model.device_connection.DCOptions;

/**
 * This is the listener class to handle the edit device click
 */
class EditDeviceClickListener implements View.OnClickListener {

    private final DeviceConnectActivity.DeviceAdapter holder;
    private final DCOptions options;

    EditDeviceClickListener(DeviceConnectActivity.DeviceAdapter holder, DCOptions options) {
        this.holder = holder;
        this.options = options;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(holder.activity, AddDeviceActivity.class);
        intent.putExtra("data", options);
        intent.putExtra("dc", "DC");
        holder.activity.startPage(intent);
        holder.activity.finish();
    }
}
