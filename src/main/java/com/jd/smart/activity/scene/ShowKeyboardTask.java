/*
 * Timer task that asks the input method service to show the soft keyboard for SceneNameUI's name
 * field, passing no extra flags.
 */
package com.jd.smart.activity.scene;

import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class ShowKeyboardTask extends TimerTask {
    final SceneNameUI activity;

    ShowKeyboardTask(SceneNameUI ui) {
        this.activity = ui;
    }

    public void run() {
        ((InputMethodManager) this.activity.nameEdit.getContext().getSystemService("input_method")).showSoftInput(this.activity.nameEdit, 0);
    }
}
