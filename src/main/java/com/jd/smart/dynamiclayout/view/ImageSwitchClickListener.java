package com.jd.smart.dynamiclayout.view;

import android.text.TextUtils;
import android.view.View;

import org.json.JSONObject;

/**
 * 点击图片开关：把当前状态对应的控制值（pCtrlValue）发给设备。
 */
class ImageSwitchClickListener implements View.OnClickListener {
    final ViewGroupImageSwitchControl control;

    ImageSwitchClickListener(ViewGroupImageSwitchControl control) {
        this.control = control;
    }

    @Override
    public void onClick(View v) {
        JSONObject current = control.findCase(control.currentValue);
        String ctrlValue = current == null ? null : current.optString("pCtrlValue");
        if (!TextUtils.isEmpty(ctrlValue) && control.device != null) {
            control.sendValue(control.device.getFeed_id(), control.control.streamId, ctrlValue);
        }
    }
}
