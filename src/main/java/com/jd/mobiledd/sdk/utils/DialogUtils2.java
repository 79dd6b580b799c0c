package com.jd.mobiledd.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Dialogs of the chat SDK: a plain notice with an OK button.
 */
public class DialogUtils2 {

    public static void showDialog(Activity activity, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("确定", null).show();
    }
}
