/*
 * Handles the plus button of a response option row: after checking holder.customerCheck it raises
 * the seek bar by one and writes the value derived from stream's min_value to holder.valueText and
 * adapter.setSelectedValue. Float streams read progress as thousandths above min_value; others
 * read it as whole units above min_value truncated to an int, capped at max_value.
 */
package com.jd.smart.activity.device_connect;

import android.view.View;

import com.jd.smart.model.device_connection.DeviceStream;

/**
 * Steps the row value up by one seek bar unit; the float paths stop at the seek bar's own max.
 */
class IncrementClickListener implements View.OnClickListener
{
    final ResponseOptsAdapter.ResponseOptsHolder holder;
    final DeviceStream stream;
    final ResponseOptsAdapter adapter;

    IncrementClickListener(ResponseOptsAdapter adapter, ResponseOptsAdapter.ResponseOptsHolder holder, DeviceStream stream)
    {
        this.adapter = adapter;
        this.holder = holder;
        this.stream = stream;
    }

    @Override
    public void onClick(View v)
    {
        if (! holder.customerCheck.isChecked())
        {
            holder.customerCheck.setChecked(true);
        }

        if (stream.getValue_type().equals("float"))
        {
            // The value text and selected value use this local, progress + 1. At the bar's max a
            // press changes nothing, so the text cannot run past the bar.
            int progress = holder.valueSeekBar.getProgress() + 1;
            // Example: with the bar's max at 2000 and progress already 2000, progress becomes 2001
            // and the click returns before any view or the selected value changes.
            if (progress > holder.valueSeekBar.getMax()) return;
            // Both float branches compute (int)(min_value * 1000) + progress over 1000f; e.g.
            // min_value "0.2" and new progress 35 give 0.235 before adapter.decimalFormat formats
            // it.
            if ((int) Float.parseFloat(stream.getMax_value()) == 0)
            {
                holder.valueSeekBar.setProgress(holder.valueSeekBar.getProgress() + 1);
                holder.valueText.setText(
                        "" + adapter.decimalFormat
                                .format(
                                        (((int) (Float.parseFloat(stream.getMin_value()) * 1000)) +
                                                progress) / 1000f));
                adapter.setSelectedValue(
                        "" + adapter.decimalFormat
                                .format(
                                        (progress +
                                                (int) (Float.parseFloat(stream.getMin_value()) *
                                                        1000)) / 1000f));
            }
            else
            {
                progress = holder.valueSeekBar.getProgress() + 1;
                holder.valueSeekBar.setProgress(holder.valueSeekBar.getProgress() + 1);
                holder.valueText.setText(
                        "" + adapter.decimalFormat
                                .format(
                                        (((int) (Float.parseFloat(stream.getMin_value()) * 1000)) +
                                                progress) / 1000f));
                adapter.setSelectedValue(
                        "" + adapter.decimalFormat
                                .format(
                                        (progress +
                                                (int) (Float.parseFloat(stream.getMin_value()) *
                                                        1000)) / 1000f));
            }
        }
        else
        {
            int progress = holder.valueSeekBar.getProgress() + 1;
            // Caps whole-number streams at max_value: min "10" and max "20" with the bar at 10
            // give progress 11 and 21 > 20, so the text shows 20 and the bar stays put.
            if (((int) Float.parseFloat(stream.getMin_value()) +
                    progress) > (int) Float.parseFloat(stream.getMax_value()))
            {
                holder.valueSeekBar.setProgress(holder.valueSeekBar.getProgress());
                holder.valueText.setText("" + (int) Float.parseFloat(stream.getMax_value()));
                adapter.setSelectedValue("" + (int) Float.parseFloat(stream.getMax_value()));
            }
            else
            {
                // Below the cap the bar and value move together: a bar at 4 with min "10" becomes
                // 5 and shows 15.
                holder.valueSeekBar.setProgress(holder.valueSeekBar.getProgress() + 1);
                holder.valueText
                        .setText(
                                "" + ((int) Float.parseFloat(stream.getMin_value()) + progress));
                adapter.setSelectedValue(
                        "" + (progress + (int) Float.parseFloat(stream.getMin_value())));
            }
        }
    }
}
