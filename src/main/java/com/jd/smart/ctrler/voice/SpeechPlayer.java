/*
 * Wraps a cloud speech synthesizer that the constructor creates with a fixed voice and speed. Text
 * is spoken through a shared SynthesizerCallback. That callback writes buffer and play percentages
 * back into this object and forwards progress and completion to the current SpeakCallback. While
 * disabled, a speak request stops playback and reports finished at once. refresh stops and
 * destroys the synthesizer, and nothing in this class creates it again.
 */
package com.jd.smart.ctrler.voice;

import android.view.View;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.jd.smart.ctrler.BaseController;

/**
 * 调用科大讯飞语音合成软件包来讲文字转换成语音
 */
public class SpeechPlayer extends BaseController {

    public interface SpeakCallback {
        /**
         * 播报进度, 0～100
         *
         */
        void onProgress(int percent);

        /**
         * 播报结束
         *
         */
        void onFinished();
    }

    /**
     * Callback for the current utterance. Every speak call replaces it, and plain speak sets it to
     * null.
     */
    SpeakCallback callback;

    // 语音合成对象
    private SpeechSynthesizer synthesizer;

    // 默认发音人
    private String voiceName = "vixy";
    int bufferPercent = 0;
    int playPercent = 0;
    private boolean enabled = true;

    private InitListener initListener = new SynthesizerInitListener(this);

    private SynthesizerListener synthListener = new SynthesizerCallback(this);

    final void showStatus(String log) {
    }


    public SpeechPlayer(View view) {
        super(view);

        synthesizer = SpeechSynthesizer.createSynthesizer(context, initListener);
        // 设置参数
        synthesizer.setParameter(SpeechConstant.ENGINE_TYPE, "cloud");
        // 设置在线合成发音人
        synthesizer.setParameter(SpeechConstant.VOICE_NAME, voiceName);
        //设置合成语速
        synthesizer.setParameter(SpeechConstant.SPEED, "80");
    }

    @Override
    public void refresh() {
        synthesizer.stopSpeaking();
        // 退出时释放连接
        synthesizer.destroy();
    }

    public void speak(String text) {
        speakWithCallback(text, null);
    }

    public void speakWithCallback(String text, SpeakCallback callback) {
        // Assigned before the enabled check so that a disabled call can still finish this callback
        // at once.
        this.callback = callback;
        if (enabled) {
            int code = synthesizer.startSpeaking(text, synthListener);

            if (code != ErrorCode.SUCCESS) {
                showStatus("" + code);
            }
        } else {
            synthesizer.stopSpeaking();
            if (callback != null) {
                callback.onFinished();
                this.callback = null;
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Disabling during an utterance ends playback and fires onFinished, so a waiting caller is
        // not left pending.
        if (!enabled) {
            synthesizer.stopSpeaking();
            if (callback != null) {
                callback.onFinished();
                callback = null;
            }
        }
    }

    public void stopSpeaking() {
        synthesizer.stopSpeaking();
    }
}
