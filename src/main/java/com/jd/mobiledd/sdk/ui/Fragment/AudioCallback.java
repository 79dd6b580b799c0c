package com.jd.mobiledd.sdk.ui.Fragment;

import com.jd.mobiledd.sdk.ui.audio.AudioButton;

/**
 * Hands the audio button's recording events on to the chat screen (FragmentChatBottom's
 * ChatFragmentListener): a press starts a recording, the ticks count down the 60 seconds a
 * recording may last, and the end gives the recorded file with its length in seconds.
 */
final class AudioCallback implements AudioButton.AudioButtonListener {

    private static final int RECORD_LIMIT_SECONDS = 60;

    final FragmentChatBottom fragment;

    AudioCallback(FragmentChatBottom fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancelChanged(boolean pending) {
        if (fragment.listener != null) {
            fragment.listener.onChangeUi();
        }
    }

    @Override
    public void onPressed() {
        if (fragment.listener != null) {
            fragment.listener.onTouchChange(true);
            fragment.listener.onStarted();
        }
    }

    @Override
    public void onReleased() {
        if (fragment.listener != null) {
            fragment.listener.onTouchChange(false);
        }
    }

    @Override
    public void onRecordFinished(int duration, String filePath, boolean cancelled) {
        if (fragment.listener != null) {
            fragment.listener.onEnded(duration, filePath, cancelled);
        }
    }

    @Override
    public void onTick(int second) {
        if (fragment.listener != null) {
            fragment.listener.onShowCountDown(RECORD_LIMIT_SECONDS - second);
        }
    }
}
