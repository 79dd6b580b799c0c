/*
 * Handles a tap on the topNewsLayout banner. It reports an event through MobJaAgentProxy, hides
 * the banner and stores the current formatted time under pop_time/top_new_currentTime. It then
 * opens SmartShopActivity with buyUrl as the buy_url extra, using the fragment's animated start.
 */
package com.jd.smart.fragment;

import android.content.Intent;
import android.view.View;

import com.jd.smart.activity.SmartShopActivity;
import com.jd.smart.utils.PreferenceUtil;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import java.text.SimpleDateFormat;
import java.util.Date;

class BuyUrlClickListener implements View.OnClickListener {
    final TabDeviceFragment fragment;
    final String buyUrl;

    BuyUrlClickListener(TabDeviceFragment fragment, String buyUrl) {
        this.fragment = fragment;
        this.buyUrl = buyUrl;
    }

    @Override
    public void onClick(View view) {
        MobJaAgentProxy.onEvent(fragment.activity, "JDweilink_201510163|6");
        fragment.topNewsLayout.setVisibility(View.GONE);
        Date dateTime = new Date();
        String currentTime = new SimpleDateFormat("").format(dateTime);
        // Same preference file and key that DismissPopClickListener writes, so closing the banner
        // and buying both record the time.
        PreferenceUtil.putValue(fragment.activity, "pop_time", "top_new_currentTime", currentTime);
        Intent dealIntent = new Intent(fragment.getActivity(), SmartShopActivity.class);
        dealIntent.putExtra("buy_url", buyUrl);
        fragment.startActivityWithAnimation(fragment.getActivity(), dealIntent);
    }
}
