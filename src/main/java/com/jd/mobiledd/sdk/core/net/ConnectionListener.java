package com.jd.mobiledd.sdk.core.net;

/**
 * Hears how the chat connection goes.
 */
public interface ConnectionListener {

    void onConnectionSuccessful();

    void onConnectionFailed();

    void onConnectionClosed();

    void onConnectionClosedOnError(Exception e);
}
