package com.jd.smart.dynamiclayout.view;

import android.view.View;

import org.json.JSONObject;

/**
 * 点选单选控件的一项：选中它，并把该项的值（pCtrlValue，没有时用pCurValue）发给设备。
 */
class RadioItemClickListener implements View.OnClickListener {
    final ViewGroupControlRadio radio;
    final JSONObject option;

    RadioItemClickListener(ViewGroupControlRadio radio, JSONObject option) {
        this.radio = radio;
        this.option = option;
    }

    @Override
    public void onClick(View v) {
        int index = radio.optionLayout.indexOfChild(v);
        if (index >= 0) {
            radio.selectItem(index);
        }
        String value = option.optString("pCtrlValue", option.optString("pCurValue"));
        radio.currentValue = value;
        if (radio.device != null) {
            radio.sendValue(radio.device.getFeed_id(), radio.control.streamId, value);
        }
    }
}
