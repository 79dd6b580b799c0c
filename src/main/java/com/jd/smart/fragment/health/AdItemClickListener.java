/*
 * Opens the shop page for the fragment's product when an ad item is tapped, passing its URL as
 * buy_url, then records a tap event whose id depends on where the ad sits.
 */
package com.jd.smart.fragment.health;

import android.content.Intent;
import android.view.View;

import com.jd.smart.activity.SmartShopActivity;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

class AdItemClickListener implements View.OnClickListener {
    final AdItemFragment fragment;

    AdItemClickListener(AdItemFragment adItemfragment) {
        this.fragment = adItemfragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        Intent i = new Intent(this.fragment.getActivity(), SmartShopActivity.class);
        i.putExtra("buy_url", this.fragment.productInfo.getUrl());
        this.fragment.getActivity().startActivity(i);
        // Only the top and bottom sources record an event; any other source records nothing, and
        // the page has already started either way.
        if ("top".equals(this.fragment.source)) {
            MobJaAgentProxy.onEvent(this.fragment.getActivity(), "JDweilink_201507225|3", this.fragment.productInfo.getUrl());
        } else if ("bottom".equals(this.fragment.source)) {
            MobJaAgentProxy.onEvent(this.fragment.getActivity(), "JDweilink_201507225|11", this.fragment.productInfo.getUrl());
        }
    }
}
