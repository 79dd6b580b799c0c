/*
 * Packages one bridge request so it can run later. run passes the stored message and callback to
 * the listener's handleMessageWithCallback.
 */
package com.jd.smart.dynamiclayout.view.html;

/**
 * bridge请求
 */
class BridgeRequestRunnable implements Runnable {
    /**
     * bridge
     */
    final WebViewJavascriptBridge bridge;
    /**
     * bridge handler
     */
    final WebViewJavascriptBridge.BridgeListener handler;
    /**
     * message
     */
    final String message;
    /**
     * callback to h5
     */
    final WebViewJavascriptBridge.ResponseCallback callback;

    BridgeRequestRunnable(WebViewJavascriptBridge bridge, WebViewJavascriptBridge.BridgeListener handler, String message, WebViewJavascriptBridge.ResponseCallback callback) {
        this.bridge = bridge;
        this.handler = handler;
        this.message = message;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The request is handled on whichever thread executes this Runnable.
        handler.handleMessageWithCallback(message, callback);
    }
}
