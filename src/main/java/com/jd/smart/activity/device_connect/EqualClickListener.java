/*
 * Selects "==" as the comparison when its button is tapped, first ticking customerCheck if needed.
 * The chosen comparison button gets white text and its plain corner drawable, while the other two
 * get gray text and their "_h" drawables. GreaterThanClickListener and LessThanClickListener apply
 * the same scheme.
 */
package com.jd.smart.activity.device_connect;

import android.view.View;

import com.jd.smart.R;

/**
 * This is the listener to handle equal click
 */
class EqualClickListener implements View.OnClickListener {

    private final DeviceOptsAdapter adapter;
    private final DeviceOptsAdapter.DeviceOptsHolder holder;

    EqualClickListener(DeviceOptsAdapter adapter, DeviceOptsAdapter.DeviceOptsHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (!holder.customerCheck.isChecked()) {
            holder.customerCheck.setChecked(true);
        }
        adapter.setComparison("==");
        holder.equalText.setTextColor(0xFFFFFFFF);
        holder.bigText.setTextColor(adapter.context.getResources().getColor(R.color.gray));
        holder.smallText.setTextColor(adapter.context.getResources().getColor(R.color.gray));
        holder.smallText.setBackgroundResource(R.drawable.text_corner2_h);
        holder.bigText.setBackgroundResource(R.drawable.text_corner_h);
        holder.equalText.setBackgroundResource(R.drawable.text_corner1);
    }
}
