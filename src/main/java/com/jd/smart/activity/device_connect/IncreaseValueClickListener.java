/*
 * Steps a stream's value up by one seek-bar unit when the plus button is pressed, updating the
 * label, the bar and the adapter's selected value together after ticking customerCheck. Float
 * values use (p + (int)(min*1000))/1000, so one step is 0.001. Other types use (int)min + p and
 * stop at (int)max.
 */
package com.jd.smart.activity.device_connect;

import android.view.View;

import com.jd.smart.model.device_connection.DeviceStream;

/**
 * This is the listener class to handle the increase value click
 */
class IncreaseValueClickListener implements View.OnClickListener {

    private final DeviceOptsAdapter adapter;
    private final DeviceOptsAdapter.DeviceOptsHolder holder;
    private final DeviceStream stream;

    IncreaseValueClickListener(DeviceOptsAdapter adapter, DeviceOptsAdapter.DeviceOptsHolder holder, DeviceStream stream) {
        this.adapter = adapter;
        this.holder = holder;
        this.stream = stream;
    }

    @Override
    public void onClick(View view) {
        if (!holder.customerCheck.isChecked()) {
            holder.customerCheck.setChecked(true);
        }
        // Floats stop at the seek bar's max: a press there changes nothing.
        if (stream.getValue_type().equals("float")) {
            int add = holder.valueSeekBar.getProgress() + 1;
            if (add > holder.valueSeekBar.getMax()) return;
            // Float example: min "0.5" and progress 10 give add 11, so the label becomes (11 +
            // 500) / 1000 = 0.511 before formatting.
            if ((int) Float.parseFloat(stream.getMax_value()) == 0) {
                holder.valueSeekBar.setProgress(holder.valueSeekBar.getProgress() + 1);
                holder.valueText.setText(adapter.decimalFormat.format((add + (int) (Float.parseFloat(stream.getMin_value()) * 1000)) / 1000f) + "");
                adapter.setSelectedValue(adapter.decimalFormat.format((add + (int) (Float.parseFloat(stream.getMin_value()) * 1000)) / 1000f) + "");
            } else {
                add = holder.valueSeekBar.getProgress() + 1;
                holder.valueSeekBar.setProgress(holder.valueSeekBar.getProgress() + 1);
                holder.valueText.setText(adapter.decimalFormat.format((add + (int) (Float.parseFloat(stream.getMin_value()) * 1000)) / 1000f) + "");
                adapter.setSelectedValue(adapter.decimalFormat.format((add + (int) (Float.parseFloat(stream.getMin_value()) * 1000)) / 1000f) + "");
            }
        } else {
            int progress = holder.valueSeekBar.getProgress() + 1;
            // Integer clamp: with min "16", max "30" and progress 14, the label already shows 30.
            // The next press gives 15 + 16 = 31, which is above 30, so the bar stays put and the
            // label and selected value are set to "30".
            if (progress + (int) Float.parseFloat(stream.getMin_value()) > (int) Float.parseFloat(stream.getMax_value())) {
                holder.valueSeekBar.setProgress(holder.valueSeekBar.getProgress());
                holder.valueText.setText(((int) Float.parseFloat(stream.getMax_value())) + "");
                adapter.setSelectedValue(((int) Float.parseFloat(stream.getMax_value())) + "");
            } else {
                holder.valueSeekBar.setProgress(holder.valueSeekBar.getProgress() + 1);
                holder.valueText.setText(((int) Float.parseFloat(stream.getMin_value()) + progress) + "");
                adapter.setSelectedValue(progress + (int) Float.parseFloat(stream.getMin_value()) + "");
            }
        }
    }
}
