/*
 * Keeps a row's step buttons and seek bar in step with a check box: checking it clears the
 * subtitle background, re-enables the controls, marks all rows checked and has the adapter rebind;
 * unchecking disables them.
 */
package com.jd.smart.activity.device_connect;

import android.widget.CompoundButton;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener
{
    final ResponseOptsAdapter.ResponseOptsHolder holder;
    final ResponseOptsAdapter adapter;

    CheckedChangeListener(ResponseOptsAdapter adapter, ResponseOptsAdapter.ResponseOptsHolder holder)
    {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked)
    {
        // Reads the state from the button rather than the isChecked argument; a CompoundButton
        // reports its new state by the time this runs.
        if (buttonView.isChecked())
        {
            if (adapter.getSubtitleView() != null)
            {
                adapter.getSubtitleView().setBackgroundResource(0);
            }

            if (! holder.subButton.isClickable())
            {
                holder.subButton.setClickable(true);
            }

            if (! holder.addButton.isClickable())
            {
                holder.addButton.setClickable(true);
            }

            if (! holder.valueSeekBar.isEnabled())
            {
                holder.valueSeekBar.setEnabled(true);
            }

            adapter.setCheckedAll(true);
            adapter.notifyDataSetChanged();
        }
        else
        {
            adapter.setCheckedAll(false);
            holder.subButton.setClickable(false);
            holder.addButton.setClickable(false);
            holder.valueSeekBar.setEnabled(false);
            // Only the bar is reset; the value text and the adapter's selected value keep what
            // they held.
            holder.valueSeekBar.setProgress(0);
        }
    }
}
