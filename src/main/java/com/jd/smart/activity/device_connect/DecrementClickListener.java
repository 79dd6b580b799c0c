/*
 * Steps a response option row's value down by one seek bar unit when its minus button is pressed.
 * It first checks holder.customerCheck, which runs any listener on that box, then derives the new
 * value from the bar's progress and stream's min_value and writes it to holder.valueText, the bar
 * and adapter.setSelectedValue. Float streams count progress in thousandths above min_value; other
 * streams count whole units above min_value truncated to an int. min_value, and for floats
 * max_value, must parse with Float.parseFloat or the click throws.
 */
package com.jd.smart.activity.device_connect;

import android.view.View;

import com.jd.smart.model.device_connection.DeviceStream;

class DecrementClickListener implements View.OnClickListener
{
    final ResponseOptsAdapter.ResponseOptsHolder holder;
    final DeviceStream stream;
    final ResponseOptsAdapter adapter;

    DecrementClickListener(ResponseOptsAdapter adapter, ResponseOptsAdapter.ResponseOptsHolder holder, DeviceStream stream)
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

        // At progress 0 the step goes to -1 and is pinned at the floor below; a negative reading
        // skips stepping and takes the else branch.
        if (holder.valueSeekBar.getProgress() >= 0)
        {
            if (stream.getValue_type().equals("float"))
            {
                // float values are kept on the seek bar in thousandths
                int progress = holder.valueSeekBar.getProgress() - 1;

                // A max_value whose int part is 0, e.g. "0.5", takes this branch; the two branches
                // differ in whether the floor test scales min_value by 1000, and either test
                // reduces to progress < 0.
                if ((int) Float.parseFloat(stream.getMax_value()) == 0)
                {
                    // True only when the bar was at 0 (progress -1): the row is pinned to
                    // min_value, shown as "0.000" when min_value is exactly "0", and the bar stays
                    // at 0.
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

                        holder.valueSeekBar.setProgress(0);
                        adapter.setSelectedValue(stream.getMin_value());
                    }
                    else
                    {
                        // Example: min_value "1.5" with the bar at 250 gives progress 249, so
                        // (1500 + 249) / 1000f = 1.749 goes through adapter.decimalFormat for both
                        // the text and the selected value.
                        holder.valueText
                                .setText(
                                        "" + adapter.decimalFormat
                                                .format((((int) (Float.parseFloat(stream.getMin_value()) *
                                                        1000)) +
                                                        (progress)) / 1000f));
                        // Moves the bar back by one to match the progress already used for the
                        // text.
                        holder.valueSeekBar.setProgress(holder.valueSeekBar.getProgress() - 1);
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

                        holder.valueSeekBar.setProgress(0);
                        adapter.setSelectedValue(stream.getMin_value());
                    }
                    else
                    {
                        holder.valueText
                                .setText(
                                        "" + adapter.decimalFormat
                                                .format((((int) (Float.parseFloat(stream.getMin_value()) *
                                                        1000)) +
                                                        (progress)) / 1000f));
                        holder.valueSeekBar.setProgress(holder.valueSeekBar.getProgress() - 1);
                        adapter.setSelectedValue("" + adapter.decimalFormat
                                .format(((progress) +
                                        (int) (Float.parseFloat(stream.getMin_value()) * 1000)) /
                                        1000f));
                    }
                }
            }
            else
            {
                // Whole-number streams: min_value "10.7" truncates to 10, so a bar at 3 becomes 2
                // and shows 12.
                int progress = holder.valueSeekBar.getProgress() - 1;
                if (((int) Float.parseFloat(stream.getMin_value()) +
                        progress) < (int) Float.parseFloat(stream.getMin_value()))
                {
                    // At the floor the text and selected value both use the truncated min_value.
                    holder.valueText.setText("" + (int) Float.parseFloat(stream.getMin_value()));
                    holder.valueSeekBar.setProgress(0);
                    adapter.setSelectedValue("" + (int) Float.parseFloat(stream.getMin_value()));
                }
                else
                {
                    holder.valueText
                            .setText(
                                    "" + ((int) Float.parseFloat(stream.getMin_value()) + progress));
                    holder.valueSeekBar.setProgress(holder.valueSeekBar.getProgress() - 1);
                    adapter.setSelectedValue(
                            "" + ((progress) + (int) Float.parseFloat(stream.getMin_value())));
                }
            }
        }
        else
        {
            // Reached only for a negative bar reading; the row falls back to 0 whatever min_value
            // is.
            holder.valueText.setText("0");
            adapter.setSelectedValue("0");
            holder.valueSeekBar.setProgress(0);
        }
    }
}
