/*
 * Selects ">" as the comparison when bigText is tapped, first ticking customerCheck if needed.
 * bigText gets white text and text_corner, while equalText and smallText turn gray with their "_h"
 * drawables. The comparison is stored in the adapter after the styling, matching the scheme in
 * EqualClickListener and LessThanClickListener.
 */
package com.jd.smart.activity.device_connect;

import android.view.View;

import com.jd.smart.R;

/**
 * This is the click listener to handle the greater than click
 */
class GreaterThanClickListener implements View.OnClickListener {
    private final DeviceOptsAdapter adapter;
    private final DeviceOptsAdapter.DeviceOptsHolder holder;

    GreaterThanClickListener(DeviceOptsAdapter adapter, DeviceOptsAdapter.DeviceOptsHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (!holder.customerCheck.isChecked()) {
            holder.customerCheck.setChecked(true);
        }
        holder.bigText.setTextColor(0xFFFFFFFF);
        holder.equalText.setTextColor(adapter.context.getResources().getColor(R.color.gray));
        holder.smallText.setTextColor(adapter.context.getResources().getColor(R.color.gray));
        holder.smallText.setBackgroundResource(R.drawable.text_corner2_h);
        holder.equalText.setBackgroundResource(R.drawable.text_corner1_h);
        holder.bigText.setBackgroundResource(R.drawable.text_corner);
        adapter.setComparison(">");
    }
}
