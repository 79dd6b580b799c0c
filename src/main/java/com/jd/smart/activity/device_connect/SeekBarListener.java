/*
 * Turns a finished drag on a response option row's seek bar into a value; only onStopTrackingTouch
 * acts. It checks holder.customerCheck, then, when stream has a min_value, maps the bar's progress
 * to thousandths above min_value for float streams or to whole units above the truncated min_value
 * otherwise, writing the result to holder.valueText and adapter.setSelectedValue. Without a
 * min_value it moves the bar back to adapter.progress if a value was already selected, or resets
 * the row to 0.
 */
package com.jd.smart.activity.device_connect;

import android.widget.SeekBar;

import com.jd.smart.model.device_connection.DeviceStream;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    final DeviceStream stream;
    final ResponseOptsAdapter.ResponseOptsHolder holder;
    final ResponseOptsAdapter adapter;

    SeekBarListener(ResponseOptsAdapter adapter, ResponseOptsAdapter.ResponseOptsHolder holder, DeviceStream stream)
    {
        this.adapter = adapter;
        this.holder = holder;
        this.stream = stream;
    }

    /**
     * Empty, so the text and selected value stay unchanged while the finger is still moving.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar,
                                  int progress,
                                  boolean fromUser)
    {}

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        if (! holder.customerCheck.isChecked())
        {
            holder.customerCheck.setChecked(true);
        }

        // A null min_value skips all parsing; once min_value is set, value_type and, for floats,
        // max_value must be non-null and parseable or this call throws.
        if (stream.getMin_value() != null)
        {
            if (stream.getValue_type().equals("float"))
            {
                // float values are kept on the seek bar in thousandths
                int progress = seekBar.getProgress();

                // The branch depends on whether max_value's int part is 0; the floor test in each
                // is true only for negative progress, which shows min_value as the text ("0.000"
                // when min_value is exactly "0").
                if ((int) Float.parseFloat(stream.getMax_value()) == 0)
                {
                    if ((int) (Float.parseFloat(stream.getMin_value()) * 1000) +
                            progress < (int) (Float.parseFloat(stream.getMin_value()) * 1000))
                    {
                        if (stream.getMin_value().equals("0"))
                        {
                            holder.valueText.setText("0.000");
                        }
                        else
                        {
                            holder.valueText.setText(stream.getMin_value());
                        }

                        adapter.setSelectedValue("" + stream.getMin_value());
                    }
                    else
                    {
                        // Example: min_value "2" with the bar stopped at 1250 gives (2000 + 1250)
                        // / 1000f = 3.25, passed through adapter.decimalFormat.
                        holder.valueText
                                .setText(
                                        "" + adapter.decimalFormat
                                                .format((((int) (Float.parseFloat(stream.getMin_value()) *
                                                        1000)) +
                                                        (progress)) / 1000f));
                        // The bar itself is not moved here; the drag already placed it.
                        adapter.setSelectedValue("" + adapter.decimalFormat
                                .format(((progress) +
                                        (int) (Float.parseFloat(stream.getMin_value()) * 1000)) /
                                        1000f));
                    }
                }
                else
                {
                    if ((int) Float.parseFloat(stream.getMin_value()) +
                            progress < (int) Float.parseFloat(stream.getMin_value()))
                    {
                        if (stream.getMin_value().equals("0"))
                        {
                            holder.valueText.setText("0.000");
                        }
                        else
                        {
                            holder.valueText.setText(stream.getMin_value());
                        }

                        adapter.setSelectedValue("" + stream.getMin_value());
                    }
                    else
                    {
                        holder.valueText
                                .setText(
                                        "" + adapter.decimalFormat
                                                .format((((int) (Float.parseFloat(stream.getMin_value()) *
                                                        1000)) +
                                                        (progress)) / 1000f));
                        adapter.setSelectedValue("" + adapter.decimalFormat
                                .format(((progress) +
                                        (int) (Float.parseFloat(stream.getMin_value()) * 1000)) /
                                        1000f));
                    }
                }
            }
            else
            {
                // Whole-number streams: min_value "5" with the bar at 7 shows and selects "12".
                int progress = seekBar.getProgress();
                if (((int) Float.parseFloat(stream.getMin_value()) +
                        progress) < (int) Float.parseFloat(stream.getMin_value()))
                {
                    // The floor case shows min_value as stored, without truncating it.
                    holder.valueText.setText("" + stream.getMin_value());
                    adapter.setSelectedValue(stream.getMin_value());
                }
                else
                {
                    holder.valueText
                            .setText(
                                    "" + ((int) Float.parseFloat(stream.getMin_value()) + progress));
                    adapter.setSelectedValue(
                            "" + ((progress) + (int) Float.parseFloat(stream.getMin_value())));
                }
            }
        }
        else
        {
            // adapter.progress is read directly as the bar position to restore; the value text is
            // not touched on this path.
            if (adapter.getSelectedValue() != null)
            {
                holder.valueSeekBar.setProgress(adapter.progress);
            }
            else
            {
                holder.valueText.setText("0");
                adapter.setSelectedValue("0");
                seekBar.setProgress(0);
            }
        }
    }
}
