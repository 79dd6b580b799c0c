package com.weltetia.cloud.jbox.utils;

import android.app.AlertDialog;

import com.jd.smart.JDBaseActivity;

/**
 * Holds a message dialog's title, message and button for an activity and shows it on request
 * (notifyUser, called on the UI thread).
 */
public class DialogController {

    protected JDBaseActivity activity;
    private CharSequence title;
    private CharSequence message;
    private String positiveButton;

    public void init(JDBaseActivity activity) {
        this.activity = activity;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setPositiveButton(String text) {
        this.positiveButton = text;
    }

    public void notifyUser() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButton, null)
                .show();
    }
}
