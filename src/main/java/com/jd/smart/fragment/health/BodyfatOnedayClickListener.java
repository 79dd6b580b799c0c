/*
 * Opens the detail page for a tapped bodyfat item, passing its title, its code and a request map
 * of device, end date, type and count to HealthMoreInfoActivity.
 */
package com.jd.smart.fragment.health;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.jd.smart.activity.HealthMoreInfoActivity;
import com.jd.smart.utils.NumberUtils;

import java.util.HashMap;

/**
 * Bodyfat item list click listener
 */
class BodyfatOnedayClickListener implements View.OnClickListener {
    final BodyfatOnedayItemFragment.BodyfatAdapter adapter;

    BodyfatOnedayClickListener(BodyfatOnedayItemFragment.BodyfatAdapter adapter) {
        this.adapter = adapter;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // Nothing opens without a device id or when the first item's value parses to 0, so items
        // must hold at least one entry.
        if (TextUtils.isEmpty(adapter.fragment.deviceId)) {
            return;
        }

        float f = NumberUtils.parseFloatSafe(adapter.items.get(0).value);
        if (f == 0.0f) {
            return;
        }

        // The clicked view's tag must hold the BodyfatItem; its key picks the detail type, and
        // end_date comes from the fragment's current record.
        BodyfatOnedayItemFragment.BodyfatItem item = (BodyfatOnedayItemFragment.BodyfatItem) v.getTag();
        Intent i = new Intent(adapter.fragment.activity, HealthMoreInfoActivity.class);
        i.putExtra("title", item.title);
        i.putExtra("type_id", item.code);
        i.putExtra("url", "https://api.health-service.example/h/service/getBodyFatDetail");
        HashMap map = new HashMap();
        map.put("deviceId", adapter.fragment.deviceId);
        map.put("end_date", adapter.fragment.detailInfo.times_tamp);
        map.put("relationship", "self");
        map.put("count", "1");
        map.put("type", item.key);
        i.putExtra("map", map);
        adapter.fragment.startPageForward(i);
    }
}
