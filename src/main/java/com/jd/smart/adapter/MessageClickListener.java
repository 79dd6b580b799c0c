package com.jd.smart.adapter;

import android.content.Intent;
import android.view.View;

import com.jd.smart.activity.ModelDetailActivity;
import com.jd.smart.model.dev.DevDetailModel;

/**
 * 点设备行上的消息条：打开该设备的页面，并带上这条消息。
 */
class MessageClickListener implements View.OnClickListener {
    final HomeAdapter adapter;
    final DevDetailModel model;

    MessageClickListener(HomeAdapter adapter, DevDetailModel model) {
        this.adapter = adapter;
        this.model = model;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.activity, ModelDetailActivity.class);
        intent.putExtra("feed_id", model.getFeed_id());
        intent.putExtra("url", model.getP_img_url());
        intent.putExtra("list_model", model);
        intent.putExtra("msg_id", model.getMsg_id());
        intent.putExtra("content", model.getMsg());
        adapter.activity.startPageForward(intent);
    }
}
