/*
 * When the picker dialog is cancelled, reads the two wheels and writes the picked time into
 * LightUI.timeText.
 */
package com.jd.smart.activity.experience;

import android.content.DialogInterface;

import com.jd.smart.view.WheelView;

class TimePickerCancelListener implements DialogInterface.OnCancelListener {
    final LightUI lightUi;
    final WheelView hourWheel;
    final WheelView minuteWheel;

    TimePickerCancelListener(LightUI lightUi, WheelView hourWheel, WheelView minuteWheel) {
        this.lightUi = lightUi;
        this.hourWheel = hourWheel;
        this.minuteWheel = minuteWheel;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The item index is the hour or minute itself, because the label arrays are filled in
        // order from 0; single digits get a leading zero, so items 7 and 5 give "07:05".
        String hour = hourWheel.getCurrentItem() < 10 ? "0" + hourWheel.getCurrentItem() : hourWheel.getCurrentItem() + "";
        String min = minuteWheel.getCurrentItem() < 10 ? "0" + minuteWheel.getCurrentItem() : minuteWheel.getCurrentItem() + "";
        String current = hour + ":" + min;
        lightUi.timeText.setText(current);
    }
}
