package com.jd.smart.activity.adddevice;

import android.view.View;
import android.widget.AdapterView;

import com.jd.smart.activity.QrCodeScanHandler;
import com.jd.smart.model.dev.DeviceListBean;

/** A product of the list: its add step opens (looked up by uuid, source 2: the product list). */
class DeviceListItemListener implements AdapterView.OnItemClickListener {
    final DeviceListActivity activity;

    DeviceListItemListener(DeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - ((android.widget.ListView) parent).getHeaderViewsCount();
        if (index < 0 || index >= activity.devices.size()) {
            return;
        }
        DeviceListBean bean = activity.devices.get(index);
        QrCodeScanHandler.requestProductInfo(bean.getProduct_uuid(), activity, 2);
    }
}
