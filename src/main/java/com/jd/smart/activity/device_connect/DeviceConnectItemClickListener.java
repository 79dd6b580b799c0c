/*
 * Dispatches taps on the activity's popup menu by row position: 0 opens AddDeviceActivity and
 * closes this screen, 1 switches the rule list in or out of edit mode, and 2 opens IFTTTMsgListUI
 * with the current rules. Each handled row first logs an event through MobJaAgentProxy and
 * dismisses the popup; other positions do nothing.
 */
package com.jd.smart.activity.device_connect;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.jd.smart.utils.ListPopupMenu;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

/**
 * This is the item click listener for the devices connected. It includes some different operations
 */
class DeviceConnectItemClickListener implements AdapterView.OnItemClickListener {

    private final DeviceConnectActivity activity;
    private final ListPopupMenu popup;

    DeviceConnectItemClickListener(DeviceConnectActivity activity, ListPopupMenu popup) {
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        switch (i) {
            case 0:
                MobJaAgentProxy.onEvent(activity.activity, "JDweilink_201506253|76");
                popup.dismiss();
                Intent addDevice = new Intent(activity, AddDeviceActivity.class);
                addDevice.putExtra("dc", "DC");
                activity.startPage(addDevice);
                // The "dc" extra is set to "DC" here, as in EditDeviceClickListener, and this
                // screen finishes after starting the next one.
                activity.finish();
                break;

            case 1:
                MobJaAgentProxy.onEvent(activity.activity, "JDweilink_201506253|77");
                popup.dismiss();
                if (activity.options != null && activity.options.size() > 0) {
                    // Every selection flag in the adapter map is cleared before the mode changes,
                    // so no row stays marked for deletion.
                    for (int j = 0; j < activity.adapter.getMap().size(); j++)
                        activity.adapter.getMap().put(j, false);
                    activity.adapter.notifyDataSetChanged();
                    // editAllowed true means edit mode is off. Entering edit mode sets it to false
                    // and empties selectedPositions; leaving sets it back to true.
                    if (activity.editAllowed) {
                        activity.editAllowed = false;
                        activity.setAdapterEditMode(true);
                        if (activity.selectedPositions != null)
                            activity.selectedPositions.clear();
                        activity.updateEditUi(true);
                    } else {
                        activity.editAllowed = true;
                        activity.setAdapterEditMode(false);
                        activity.updateEditUi(false);
                    }
                } else {
                    // With no rules loaded, edit mode is not entered, and a toast asks the user to
                    // add a device link instead.
                    Toast.makeText(activity, "请添加互联设备", Toast.LENGTH_SHORT).show();
                }
                break;

            case 2:
                MobJaAgentProxy.onEvent(activity.activity, "JDweilink_201506253|78");
                popup.dismiss();
                Intent intent = new Intent(activity, com.jd.smart.activity.msg_center.IFTTTMsgListUI.class);
                // checkedIds and names are filled in list order by LoadDeviceListResponseHandler;
                // each extra is added only when its list is non-empty.
                if (activity.checkedIds.size() > 0) {
                    intent.putIntegerArrayListExtra("ifttt_ids", activity.checkedIds);
                }
                if (activity.names.size() > 0) {
                    intent.putStringArrayListExtra("ifttt_names", activity.names);
                }
                activity.startPage(intent);
                break;

            default:
                break;
        }
    }
}
