/*
 * Switches a stream's comparison and value controls on or off when customerCheck changes. Checking
 * it clears the background of the view from getCachedSectionCount, makes the comparison and step
 * buttons clickable, enables the seek bar, sets check mode and valueChecked, and refreshes the
 * list. Otherwise check mode goes off, those buttons stop responding, and the bar returns to 0
 * while staying enabled.
 */
package com.jd.smart.activity.device_connect;

import android.widget.CompoundButton;

/**
 * This is the listener to handle the opts check change
 */
class OptsCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    private final DeviceOptsAdapter adapter;
    private final DeviceOptsAdapter.DeviceOptsHolder holder;

    OptsCheckedChangeListener(DeviceOptsAdapter adapter, DeviceOptsAdapter.DeviceOptsHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Because of the clickable test, a checked box that isn't clickable still takes the off
        // branch.
        if (compoundButton.isChecked() && compoundButton.isClickable()) {
            if (adapter.getCachedSectionCount() != null) {
                // Resource id 0 removes the view's background.
                adapter.getCachedSectionCount().setBackgroundResource(0);
            }
            if (!holder.bigText.isClickable()) {
                holder.bigText.setClickable(true);
            }
            if (!holder.equalText.isClickable()) {
                holder.equalText.setClickable(true);
            }
            if (!holder.smallText.isClickable()) {
                holder.smallText.setClickable(true);
            }
            if (!holder.subButton.isClickable()) {
                holder.subButton.setClickable(true);
            }
            if (!holder.addButton.isClickable()) {
                holder.addButton.setClickable(true);
            }
            if (!holder.valueSeekBar.isEnabled()) {
                holder.valueSeekBar.setEnabled(true);
            }
            adapter.setCheckMode(true);
            adapter.setValueChecked(true);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setCheckMode(false);
            holder.bigText.setClickable(false);
            holder.equalText.setClickable(false);
            holder.smallText.setClickable(false);
            holder.subButton.setClickable(false);
            holder.addButton.setClickable(false);
            holder.valueSeekBar.setProgress(0);
        }
    }
}
