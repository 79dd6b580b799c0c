/*
 * Timer task that toggles the activity's soft keyboard through its InputMethodManager, passing 0
 * as the show flags and 2 as the hide flags. It runs on the timer's thread.
 */
package com.jd.smart.activity;

import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class ShowKeyboardTask extends TimerTask {
    final ChangeCityActivity changeCityActivity;

    ShowKeyboardTask(final ChangeCityActivity changeCityActivity) {
        this.changeCityActivity = changeCityActivity;
    }
    
    @Override
    public void run() {
        ((InputMethodManager)this.changeCityActivity.getSystemService("input_method")).toggleSoftInput(0, 2);
    }
}
