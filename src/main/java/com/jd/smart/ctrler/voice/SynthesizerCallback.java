/*
 * Receives synthesizer events for a SpeechPlayer and stores the buffer and play percentages in the
 * player's package-visible fields, so each status line can report both figures together. Play
 * progress is logged and passed to the player's current SpeakCallback. Completion, with or without
 * an error, triggers that callback's onFinished.
 */
package com.jd.smart.ctrler.voice;

import android.os.Bundle;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.jd.smart.log.JdLog;

class SynthesizerCallback implements SynthesizerListener {

    final SpeechPlayer owner;

    SynthesizerCallback(SpeechPlayer player) {
        owner = player;
    }

    @Override
    public void onBufferProgress(int percent, int beginPos, int endPos,
                                 String arg3) {
        owner.bufferPercent = percent;
        owner.showStatus(String.format("缓冲进度为%d%%，播放进度为%d%%", owner.bufferPercent, owner.playPercent));
    }

    @Override
    public void onCompleted(SpeechError error) {
        // onFinished fires whether or not an error occurred. Callers learn only that playback
        // ended, not whether it succeeded.
        if (owner.callback != null) {
            owner.callback.onFinished();
        }

        if (error == null) {
            owner.showStatus("");
        } else if (error != null) {
            owner.showStatus(error.getPlainDescription(true));
        }
    }

    @Override
    public void onEvent(int code, int arg1, int arg2, Bundle bundle) {
    }

    @Override
    public void onSpeakBegin() {
        owner.showStatus("");
    }

    @Override
    public void onSpeakPaused() {
        owner.showStatus("");
    }

    @Override
    public void onSpeakProgress(int percent, int beginPos, int endPos) {
        // The percent is stored before formatting so the status line pairs it with the latest
        // buffer figure, for example buffer 60 with play 25.
        owner.playPercent = percent;
        String result = "percent = " + percent + ",beginPos = " + beginPos + ", endPos = " + endPos;
        JdLog.logAndPersist(owner.className, result);
        owner.showStatus(String.format("缓冲进度为%d%%，播放进度为%d%%", owner.bufferPercent, owner.playPercent));
        if (owner.callback != null) {
            owner.callback.onProgress(percent);
        }
    }

    @Override
    public void onSpeakResumed() {
        owner.showStatus("");
    }
}
