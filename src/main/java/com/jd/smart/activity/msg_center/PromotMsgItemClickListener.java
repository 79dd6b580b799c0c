/*
 * Click listener for one promotion message row: messages of type "03", "04" or "05" with a
 * non-empty URL open SmartShopActivity with the URL in the buy_url extra; any other message does
 * nothing.
 */
package com.jd.smart.activity.msg_center;

import android.content.Intent;
import android.view.View;

import com.jd.smart.activity.SmartShopActivity;
import com.jd.smart.model.pushMsg.SMModel;

class PromotMsgItemClickListener implements View.OnClickListener {
    final PromotMsgListUI.PromotMsgAdapter adapter;
    final SMModel msg;

    PromotMsgItemClickListener(PromotMsgListUI.PromotMsgAdapter promotMsgAdapter, SMModel sMModel) {
        this.adapter = promotMsgAdapter;
        this.msg = sMModel;
    }

    @Override
    public void onClick(View view) {
        // The message type must be non-null, since equals is called on it before the URL is
        // checked.
        if ((this.msg.getMsg_type().equals("04") || this.msg.getMsg_type().equals("05") || this.msg.getMsg_type().equals("03")) && this.msg.getUrl() != null && !this.msg.getUrl().equals("")) {
            Intent intent = new Intent(this.adapter.ui, SmartShopActivity.class);
            intent.putExtra("buy_url", this.msg.getUrl());
            this.adapter.ui.startPage(intent);
        }
    }
}
