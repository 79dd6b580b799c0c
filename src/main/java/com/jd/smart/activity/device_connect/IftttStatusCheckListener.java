/*
 * Turns one rule on or off from its row checkbox. The adapter's checkedMap, the rule's
 * ifttt_status ("1" on, "0" off) and the server are updated together, and statusFlag records the
 * direction so ToggleStatusResponseHandler can pick its toast.
 */
package com.jd.smart.activity.device_connect;

import android.view.View;
import android.widget.CheckBox;

import com.jd.smart.model.device_connection.DCOptions;

/**
 * This is the listener class to handle the click to ifttt status checkbox
 */
class IftttStatusCheckListener implements View.OnClickListener {

    private final DeviceConnectActivity.DeviceAdapter holder;
    private final DCOptions options;

    IftttStatusCheckListener(DeviceConnectActivity.DeviceAdapter holder, DCOptions options) {
        this.holder = holder;
        this.options = options;
    }

    @Override
    public void onClick(View view) {
        CheckBox check = (CheckBox) view;
        // The checkbox's view id is taken as its row position, so the adapter must set each
        // checkbox id to that position.
        int position = view.getId();
        if (check.isChecked()) {
            holder.checkedMap.put(position, true);
            options.setIfttt_status("1");
            holder.activity.updateSwitch(options.getIfttt_id(), 1);
            holder.activity.statusFlag = true;
        } else {
            holder.checkedMap.put(position, false);
            options.setIfttt_status("0");
            holder.activity.updateSwitch(options.getIfttt_id(), 0);
            holder.activity.statusFlag = false;
        }
    }
}
