/*
 * Applies the value chosen on a stream's seek bar when the user lifts their finger. On release it
 * ticks customerCheck and sets the comparison to "==" if none is set. It then turns progress p
 * into the label and the adapter's selected value: (p + (int)(min*1000))/1000 for float streams
 * and (int)min + p otherwise, the same mapping the plus and minus buttons use.
 */
package com.jd.smart.activity.device_connect;

import android.widget.SeekBar;

import com.jd.smart.model.device_connection.DeviceStream;

/**
 * This is the listener to handle the stream seek bar
 */
class StreamSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    private final DeviceOptsAdapter adapter;
    private final DeviceOptsAdapter.DeviceOptsHolder holder;
    private final DeviceStream stream;

    StreamSeekBarListener(DeviceOptsAdapter adapter, DeviceOptsAdapter.DeviceOptsHolder holder, DeviceStream stream) {
        this.adapter = adapter;
        this.holder = holder;
        this.stream = stream;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!holder.customerCheck.isChecked()) {
            holder.customerCheck.setChecked(true);
        }
        // With no stored comparison, moving the bar on its own yields an "==" condition.
        if (adapter.getComparison() == null) {
            adapter.setComparison("==");
        }
        if (stream.getMin_value() != null) {
            if (stream.getValue_type().equals("float")) {
                // Float example: min "-1.5" and progress 250 give (250 - 1500) / 1000 = -1.25
                // before formatting.
                int progress = seekBar.getProgress();
                if ((int) Float.parseFloat(stream.getMax_value()) == 0) {
                    if (progress + (int) (Float.parseFloat(stream.getMin_value()) * 1000) < (int) (Float.parseFloat(stream.getMin_value()) * 1000)) {
                        if (stream.getMin_value().equals("0")) {
                            holder.valueText.setText(adapter.decimalFormat.format(stream.getMin_value()));
                        } else {
                            holder.valueText.setText(stream.getMin_value());
                        }
                        adapter.setSelectedValue("" + stream.getMin_value());
                    } else {
                        holder.valueText.setText((adapter.decimalFormat.format((progress + (int) (Float.parseFloat(stream.getMin_value()) * 1000)) / 1000f)) + "");
                        adapter.setSelectedValue(adapter.decimalFormat.format((progress + (int) (Float.parseFloat(stream.getMin_value()) * 1000)) / 1000f) + "");
                    }
                } else {
                    // This branch tests in whole units but still builds the value in thousandths,
                    // like the branch above.
                    if (progress + (int) Float.parseFloat(stream.getMin_value()) < (int) Float.parseFloat(stream.getMin_value())) {
                        if (stream.getMin_value().equals("0")) {
                            holder.valueText.setText("0.000");
                        } else {
                            holder.valueText.setText(stream.getMin_value());
                        }
                        adapter.setSelectedValue(stream.getMin_value() + "");
                    } else {
                        holder.valueText.setText((adapter.decimalFormat.format((progress + (int) (Float.parseFloat(stream.getMin_value()) * 1000)) / 1000f)) + "");
                        adapter.setSelectedValue(adapter.decimalFormat.format((progress + (int) (Float.parseFloat(stream.getMin_value()) * 1000)) / 1000f) + "");
                    }
                }
            } else {
                // Integer example: min "10" and progress 7 give a label and selected value of
                // "17".
                int progress = seekBar.getProgress();
                if (progress + (int) Float.parseFloat(stream.getMin_value()) < (int) Float.parseFloat(stream.getMin_value())) {
                    holder.valueText.setText(stream.getMin_value() + "");
                    adapter.setSelectedValue(stream.getMin_value());
                } else {
                    holder.valueText.setText(((int) Float.parseFloat(stream.getMin_value())) + progress + "");
                    adapter.setSelectedValue(progress + (int) Float.parseFloat(stream.getMin_value()) + "");
                }
            }
        } else {
            // A stream without a minimum can't be mapped. If a value was already chosen, the bar
            // snaps back to adapter.progress; otherwise the label, selected value and bar all
            // reset to 0.
            if (adapter.getSelectedValue() != null) {
                holder.valueSeekBar.setProgress(adapter.progress);
            } else {
                holder.valueText.setText("0");
                adapter.setSelectedValue("0");
                seekBar.setProgress(0);
            }
        }
    }
}
