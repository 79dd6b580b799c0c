package com.zalnolio.smartsdk.connect;

public interface SignalCallback {

    void onConnect();

    void onDisconnect();

    void onText(String text);

    void onIndex(int index);

    void onCount(int count);

    void onPair(String name, String pass);


    void onSize(int width, int height);

    void onShareRefused();

    void onToggle(boolean toggle);

    void onCameraState(int state);

    // message
    void onMessage(String msg);

    void onCode(short code);


}
