package com.jd.smart.activity;

import android.widget.SeekBar;

/**
 * Shows the temperature that the seek bar's position (0–100) stands for, within the screen's
 * minTemp–maxTemp range, as the user drags it.
 */
class TemperatureChangeListener implements SeekBar.OnSeekBarChangeListener {
    final SmartAirconUI activity;

    TemperatureChangeListener(SmartAirconUI activity) {
        this.activity = activity;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int temperature = activity.minTemp + (activity.maxTemp - activity.minTemp) * progress / 100;
        activity.currentTempText.setText(temperature + "℃");
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
