/*
 * Closes topNewsLayout without opening the shop: it hides the banner, stores the current formatted
 * time under pop_time/top_new_currentTime, and reports an event through MobJaAgentProxy.
 */
package com.jd.smart.fragment;

import android.view.View;

import com.jd.smart.utils.PreferenceUtil;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import java.text.SimpleDateFormat;
import java.util.Date;

class DismissPopClickListener implements View.OnClickListener {
    final TabDeviceFragment fragment;

    DismissPopClickListener(TabDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View arg0) {
        fragment.topNewsLayout.setVisibility(View.GONE);
        Date currentTime = new Date();
        String selectTime = new SimpleDateFormat("").format(currentTime);
        PreferenceUtil.putValue(fragment.activity, "pop_time", "top_new_currentTime", selectTime);
        MobJaAgentProxy.onEvent(fragment.activity, "JDweilink_201510163|7");
        MobJaAgentProxy.onEvent(fragment.activity, "JDweilink_201510163|7");
    }
}
