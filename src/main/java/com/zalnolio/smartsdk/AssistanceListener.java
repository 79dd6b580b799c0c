package com.zalnolio.smartsdk;

/**
 * What the int codes for error, progress, state and warning mean is set by the caller that fires
 * them.
 */
public interface AssistanceListener {
    void onStart();

    void onError(int code);

    void onStop();

    void onProgress(int status);

    void onStateChanged(int state);

    void onWarning(int code);
}
