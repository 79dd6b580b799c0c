/*
 * Confirm-button listener for a PromptDialog opened through Html5Adapter.JsBridgeHandler. It
 * answers the page's callback with "1", then dismisses the dialog.
 */
package com.jd.smart.dynamiclayout.view.html;

import android.view.View;

import com.jd.smart.activity.PromptDialog;

/**
 * PromptDialog的点击事件监听
 */
class DialogYesClickListener implements View.OnClickListener {
    /**
     * host
     */
    final Html5Adapter.JsBridgeHandler dialogHost;
    /**
     * callback to h5
     */
    final WebViewJavascriptBridge.ResponseCallback callback;
    /**
     * dialog
     */
    final PromptDialog dialog;

    DialogYesClickListener(Html5Adapter.JsBridgeHandler dialogHost, WebViewJavascriptBridge.ResponseCallback callback, PromptDialog dialog) {
        this.dialogHost = dialogHost;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // callback is used without a null check, so it must be non-null; if onResponse throws, the
        // dialog stays open.
        callback.onResponse("1");
        dialog.dismiss();
    }
}
