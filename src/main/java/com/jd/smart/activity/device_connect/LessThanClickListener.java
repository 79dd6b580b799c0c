/*
 * Selects "<" as the comparison when smallText is tapped, first ticking customerCheck if needed.
 * smallText gets white text and text_corner2, while bigText and equalText turn gray with their
 * "_h" drawables, matching the scheme in EqualClickListener and GreaterThanClickListener.
 */
package com.jd.smart.activity.device_connect;

import android.view.View;

import com.jd.smart.R;

/**
 * This is the listener to handle the less_than click
 */
class LessThanClickListener implements View.OnClickListener {
    private final DeviceOptsAdapter adapter;
    private final DeviceOptsAdapter.DeviceOptsHolder holder;

    LessThanClickListener(DeviceOptsAdapter adapter, DeviceOptsAdapter.DeviceOptsHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (!holder.customerCheck.isChecked()) {
            holder.customerCheck.setChecked(true);
        }
        holder.smallText.setTextColor(0xFFFFFFFF);
        holder.equalText.setTextColor(adapter.context.getResources().getColor(R.color.gray));
        holder.bigText.setTextColor(adapter.context.getResources().getColor(R.color.gray));
        holder.bigText.setBackgroundResource(R.drawable.text_corner_h);
        holder.equalText.setBackgroundResource(R.drawable.text_corner1_h);
        holder.smallText.setBackgroundResource(R.drawable.text_corner2);
        adapter.setComparison("<");
    }
}
