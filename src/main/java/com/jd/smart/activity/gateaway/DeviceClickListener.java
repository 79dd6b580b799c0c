/*
 * Starts adding one device when its row control is tapped. The tapped view is hidden and the row's
 * progress bar shown before the adapter's sendDeviceCommand is called, so the control cannot be
 * tapped again while the request runs.
 */
package com.jd.smart.activity.gateaway;

import android.view.View;

import com.jd.smart.model.gateaway.GetDeviceModel;

class DeviceClickListener implements View.OnClickListener {
    final DeviceAddAdapter fragment;
    final DeviceAddAdapter.DeviceAddViewHolder holder;
    final GetDeviceModel model;

    DeviceClickListener(DeviceAddAdapter deviceAddAdapter,
                        DeviceAddAdapter.DeviceAddViewHolder deviceAddViewHolder, GetDeviceModel model) {
        this.fragment = deviceAddAdapter;
        this.holder = deviceAddViewHolder;
        this.model = model;
    }

    @Override
    public void onClick(View v) {
        v.setVisibility(View.GONE);
        holder.progress.setVisibility(View.VISIBLE);
        fragment.sendDeviceCommand(this.model, this.holder);
    }
}
