/*
 * Confirm-button listener for the alert built in BleBridgeHandler.showAlert. It answers the page
 * with "1" when a callback exists, then dismisses the dialog.
 */
package com.jd.smart.dynamiclayout.view.html;

import android.view.View;

import com.jd.smart.activity.PromptDialog;

/**
 * PromptDialog的点击事件监听
 */
class BleDialogYesClickListener implements View.OnClickListener {
    /**
     * host
     */
    final BleBridgeHandler host;
    /**
     * callback to h5
     */
    final WebViewJavascriptBridge.ResponseCallback callback;
    /**
     * dialog
     */
    final PromptDialog dialog;

    BleDialogYesClickListener(BleBridgeHandler host, WebViewJavascriptBridge.ResponseCallback callback, PromptDialog dialog) {
        this.host = host;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // A null callback is allowed, and the dialog still closes.
        if (null != callback) {
            callback.onResponse("1");
        }
        dialog.dismiss();
    }
}
