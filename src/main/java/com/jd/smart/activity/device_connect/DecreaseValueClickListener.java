/*
 * Steps a stream's value down by one seek-bar unit when the minus button is pressed, keeping the
 * label, the bar and the adapter's selected value in step. Any press first ticks customerCheck.
 * Float streams map progress p to (p + (int)(min*1000))/1000, so one step is 0.001; other types
 * map it to (int)min + p. When the bar is already at 0, the value is pinned to the stream minimum
 * instead of going lower.
 */
package com.jd.smart.activity.device_connect;

import android.view.View;

import com.jd.smart.model.device_connection.DeviceStream;

/**
 * This is the listener class to handle the decrease button click
 */
class DecreaseValueClickListener implements View.OnClickListener {
    private final DeviceOptsAdapter adapter;
    private final DeviceOptsAdapter.DeviceOptsHolder holder;
    private final DeviceStream stream;

    DecreaseValueClickListener(DeviceOptsAdapter adapter, DeviceOptsAdapter.DeviceOptsHolder holder, DeviceStream stream) {
        this.adapter = adapter;
        this.holder = holder;
        this.stream = stream;
    }

    @Override
    public void onClick(View view) {
        if (!holder.customerCheck.isChecked()) {
            holder.customerCheck.setChecked(true);
        }
        if (holder.valueSeekBar.getProgress() >= 0) {
            if (stream.getValue_type().equals("float")) {
                // exactValue is the progress after the step; the test below is true only when it
                // is -1, that is, when the bar was already at 0. Example: min "0.5" and progress
                // 10 give exactValue 9 and a label of (9 + 500) / 1000 = 0.509 before formatting.
                int exactValue = holder.valueSeekBar.getProgress() - 1;
                // The cast truncates toward zero, so this branch covers any max with magnitude
                // below 1, for example "0.8" or "-0.5".
                if ((int) Float.parseFloat(stream.getMax_value()) == 0) {
                    if (exactValue + (int) (Float.parseFloat(stream.getMin_value()) * 1000) < (int) (Float.parseFloat(stream.getMin_value()) * 1000)) {
                        if (stream.getMin_value().equals("0")) {
                            holder.valueText.setText("0.000");
                        } else {
                            holder.valueText.setText(adapter.decimalFormat.format(Float.parseFloat(stream.getMin_value())));
                        }
                        holder.valueSeekBar.setProgress(0);
                        // At the floor the selected value is the raw min string, not the formatted
                        // text shown in the label.
                        adapter.setSelectedValue(stream.getMin_value());
                    } else {
                        holder.valueText.setText(adapter.decimalFormat.format((exactValue + (int) (Float.parseFloat(stream.getMin_value()) * 1000)) / 1000f) + "");
                        holder.valueSeekBar.setProgress(holder.valueSeekBar.getProgress() - 1);
                        adapter.setSelectedValue(adapter.decimalFormat.format((exactValue + (int) (Float.parseFloat(stream.getMin_value()) * 1000)) / 1000f) + "");
                    }
                } else {
                    // The floor test here is in whole units, but above the floor the value is
                    // still built in thousandths, as in the branch above.
                    if (exactValue + (int) Float.parseFloat(stream.getMin_value()) < (int) Float.parseFloat(stream.getMin_value())) {
                        if (stream.getMin_value().equals("0")) {
                            holder.valueText.setText(adapter.decimalFormat.format(Float.parseFloat(stream.getMin_value())));
                        } else {
                            holder.valueText.setText(stream.getMin_value());
                        }
                        holder.valueSeekBar.setProgress(0);
                        adapter.setSelectedValue(stream.getMin_value());
                    } else {
                        holder.valueText.setText(adapter.decimalFormat.format((exactValue + (int) (Float.parseFloat(stream.getMin_value()) * 1000)) / 1000f) + "");
                        holder.valueSeekBar.setProgress(holder.valueSeekBar.getProgress() - 1);
                        adapter.setSelectedValue(adapter.decimalFormat.format((exactValue + (int) (Float.parseFloat(stream.getMin_value()) * 1000)) / 1000f) + "");
                    }
                }
            } else {
                // Integer example: min "16" and progress 5 give intValue 4, so the label becomes
                // "20" and the bar moves to 4.
                int intValue = holder.valueSeekBar.getProgress() - 1;
                if (intValue + (int) Float.parseFloat(stream.getMin_value()) < (int) Float.parseFloat(stream.getMin_value())) {
                    holder.valueText.setText(((int) Float.parseFloat(stream.getMin_value())) + "");
                    holder.valueSeekBar.setProgress(0);
                    adapter.setSelectedValue(((int) Float.parseFloat(stream.getMin_value())) + "");
                } else {
                    holder.valueText.setText(((int) Float.parseFloat(stream.getMin_value()) + intValue) + "");
                    holder.valueSeekBar.setProgress(holder.valueSeekBar.getProgress() - 1);
                    adapter.setSelectedValue(intValue + (int) Float.parseFloat(stream.getMin_value()) + "");
                }
            }
        } else {
            holder.valueText.setText("0");
            adapter.setSelectedValue("0");
            holder.valueSeekBar.setProgress(0);
        }
    }
}
