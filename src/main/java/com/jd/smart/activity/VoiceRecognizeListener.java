/*
 * Speech playback callback that ignores progress. When playback finishes, it stops the speech
 * player and shows a short toast with a fixed prompt.
 */
package com.jd.smart.activity;

import android.widget.Toast;

import com.jd.smart.ctrler.voice.SpeechPlayer;

class VoiceRecognizeListener implements SpeechPlayer.SpeakCallback {
    final VoiceControlActivity activity;

    VoiceRecognizeListener(VoiceControlActivity activity) {
        this.activity = activity;
    }

    @Override // com.jd.smart.ctrler.voice.SpeechPlayer.SpeakCallback
    public void onProgress(int progress) {
    }

    @Override // com.jd.smart.ctrler.voice.SpeechPlayer.SpeakCallback
    public void onFinished() {
        this.activity.speechPlayer.stopSpeaking();
        Toast.makeText(this.activity.activity, "\u8bf7\u8bf4\u8bdd", Toast.LENGTH_SHORT).show();
    }
}
