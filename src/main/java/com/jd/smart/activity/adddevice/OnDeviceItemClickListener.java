package com.jd.smart.activity.adddevice;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jd.smart.model.dev.add.DeviceCategoryItem;

/** A category opens its product list (the list view's first row is the scan/Bluetooth header). */
class OnDeviceItemClickListener implements AdapterView.OnItemClickListener {
    final AppendDeviceActivity activity;

    OnDeviceItemClickListener(AppendDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - ((android.widget.ListView) parent).getHeaderViewsCount();
        if (index < 0 || index >= activity.devices.size()) {
            return;
        }
        DeviceCategoryItem item = activity.devices.get(index);
        Intent intent = new Intent(activity, DeviceListActivity.class);
        intent.putExtra("dev_name", item.getCname());
        int cid = 0;
        try {
            cid = Integer.parseInt(item.getCid());
        } catch (NumberFormatException e) {
            // a category without a number lists nothing
        }
        intent.putExtra("cid", cid);
        activity.startActivity(intent);
    }
}
