package com.jd.smart.fragment;

import android.view.View;

/**
 * 关闭“未添加设备”弹窗。
 */
class DeviceDismissListener implements View.OnClickListener {
    final TabDeviceFragment fragment;

    DeviceDismissListener(TabDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.unAddDevicePopup != null) {
            fragment.unAddDevicePopup.dismiss();
        }
        fragment.lastUnAddDevice = null;
    }
}
