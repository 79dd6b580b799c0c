/*
 * On click, asks the HomeAdapter to mark the device's message read for the given layout, then
 * clears the message fields on the model. The id is read before it is nulled, so this order must
 * stay.
 */
package com.jd.smart.adapter;

import android.view.View;
import android.widget.RelativeLayout;

import com.jd.smart.model.dev.DevDetailModel;

class HomeMsgClickListener implements View.OnClickListener {
    final HomeAdapter adapter;
    final DevDetailModel model;
    final RelativeLayout layout;

    HomeMsgClickListener(HomeAdapter homeAdapter, DevDetailModel model1, RelativeLayout relativeLayout) {
        adapter = homeAdapter;
        model = model1;
        layout = relativeLayout;
    }

    @Override
    public void onClick(View v) {
        adapter.markMessageRead(model.getMsg_id(), layout);
        model.setSfeed_id(null);
        model.setMsg_priority(null);
        model.setMsg(null);
        model.setMsg_type(null);
        model.setMsg_id(null);
    }
}
