/*
 * Click handler for an added-device row. If the model's error entry has a message equal to the
 * stored pin in the pref_user preferences, it opens the repeat-bind flow with that entry.
 * Otherwise it goes back to the detail page for the adapter's gateway feed id.
 */
package com.jd.smart.activity.gateaway;

import android.view.View;

import com.jd.smart.model.gateaway.GetDeviceModel;
import com.jd.smart.utils.PreferenceUtil;

class BindClickListener implements View.OnClickListener {
    final AddedDeviceAdapter dialog;
    final GetDeviceModel model;

    BindClickListener(AddedDeviceAdapter dialog, GetDeviceModel model) {
        this.dialog = dialog;
        this.model = model;
    }

    @Override
    public void onClick(View v) {

        if (model.getModel() != null && model.getModel().getError_msg().equals(PreferenceUtil.getValue(dialog.activity,"pref_user","pin",""))) { // 错误信息为当前用户的 pin 时
            dialog.openRepeatBind(model.getModel());
        } else {
            dialog.backToDetail(dialog.gateMsg.getFeed_id());
        }

    }
}
