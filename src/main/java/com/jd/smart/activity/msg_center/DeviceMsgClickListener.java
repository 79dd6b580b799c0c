/*
 * Handles a tap on one device message row. When the list screen is not in binding mode, it only
 * shows a short toast. Otherwise the message's subtype code picks the page to open: 107 opens the
 * main screen, and 101, 106, 108, 109 and 110 open the detail screen with the message's feed id as
 * the "feed_id" extra. Any other subtype does nothing.
 */
package com.jd.smart.activity.msg_center;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.activity.ModelDetailActivity;
import com.jd.smart.model.pushMsg.SMModel;

class DeviceMsgClickListener implements View.OnClickListener {
    final DeviceMsgListUI.DeviceMsgListAdapter adapter;
    final SMModel msg;

    DeviceMsgClickListener(DeviceMsgListUI.DeviceMsgListAdapter adapter, SMModel msg) {
        this.adapter = adapter;
        this.msg = msg;
    }

    @Override
    public void onClick(View v) {
        if (!adapter.ui.bindingMode) {
            Toast.makeText(adapter.context, "设备已解绑", Toast.LENGTH_SHORT).show();
        } else {
            // The subtype checks are exact string matches, so a code with extra spaces or other
            // text falls through every branch and the tap opens nothing.
            if (msg.getMsg_subtype().equals("107")) {
                Intent intent = new Intent(adapter.context, MainFragmentActivity.class);
                adapter.ui.startPage(intent);
            } else if (msg.getMsg_subtype().equals("101")
                    || msg.getMsg_subtype().equals("106")
                    || msg.getMsg_subtype().equals("108")) {
                Intent intentDetail = new Intent(adapter.context,
                        ModelDetailActivity.class);
                String feed_id = msg.getFeed_id();
                intentDetail.putExtra("feed_id", feed_id);
                adapter.ui.startPage(intentDetail);
            } else if (msg.getMsg_subtype().equals("109")
                    || msg.getMsg_subtype().equals("110")) {
                // Opens the same screen with the same extra as the branch above.
                Intent intentDetail = new Intent(adapter.context,
                        ModelDetailActivity.class);
                String feed_id = msg.getFeed_id();
                intentDetail.putExtra("feed_id", feed_id);
                adapter.ui.startPage(intentDetail);
            }
        }
    }
}
