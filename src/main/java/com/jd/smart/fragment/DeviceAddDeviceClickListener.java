package com.jd.smart.fragment;

import android.view.View;

import com.zbar.lib.android.CaptureActivity;
import com.jd.smart.model.UnAddDeviceModel;

/**
 * “未添加设备”弹窗的添加按钮：关闭弹窗，打开扫码添加设备。
 */
class DeviceAddDeviceClickListener implements View.OnClickListener {
    final TabDeviceFragment fragment;
    final UnAddDeviceModel model;

    DeviceAddDeviceClickListener(TabDeviceFragment fragment, UnAddDeviceModel model) {
        this.fragment = fragment;
        this.model = model;
    }

    @Override
    public void onClick(View v) {
        if (fragment.unAddDevicePopup != null) {
            fragment.unAddDevicePopup.dismiss();
        }
        fragment.startActivityIfLoggedIn(fragment.activity, CaptureActivity.class);
    }
}
