/*
 * Declares callbacks for signaling events: connection changes, text, index and count updates,
 * provider pairing, share and camera answers, login results and session end.
 */
package com.zalnolio.smartsdk.connect;

public interface SignalCallback {

    void onConnect();

    void onDisconnect();

    void onText(String text);

    void onIndex(int index);

    void onCount(int count);

    void onPair(String providerId, String workNumber);


    void onShareAccepted(int scale, int maxSize);

    void onShareRefused();

    void onToggle(boolean toggle);

    void onCameraAccepted(int cameraId);

    // message
    void onLoginResult(String json);

    void onSessionEnd(short code);


}
