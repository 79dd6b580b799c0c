package com.zalnolio.smartsdk;

/**
 * Callbacks for session progress. The meaning of the int codes is set by the sender.
 */
public interface AssistanceStateListener {
    void onReady();

    void onStatus(int status);

    void onVideoToggled(boolean isVideo);

    void onEnd();

    void onCode(int code);

    void onCancel();

    void onStateChange(int status);

    void onMessage(int code);
}
