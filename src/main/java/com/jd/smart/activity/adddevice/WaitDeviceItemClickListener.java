/*
 * Row click handler for the pending-device list that requests product info for the clicked
 * device's product UUID, then logs an analytics event.
 */
package com.jd.smart.activity.adddevice;

import android.view.View;
import android.widget.AdapterView;

import com.jd.smart.activity.QrCodeScanHandler;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

class WaitDeviceItemClickListener implements AdapterView.OnItemClickListener {
    final WaitAddDeviceActivity activity;

    WaitDeviceItemClickListener(WaitAddDeviceActivity waitAddDeviceActivity) {
        activity = waitAddDeviceActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Positions are shifted by one, so the row at position 1 maps to waitDevices index 0.
        QrCodeScanHandler.requestProductInfo("" + activity.waitDevices.get(position - 1).prod_uuid, activity.activity, 4);
        MobJaAgentProxy.onEvent(activity.activity, "weilian_201607053|46");
    }
}
