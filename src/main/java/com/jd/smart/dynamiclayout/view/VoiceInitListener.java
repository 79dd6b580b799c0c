package com.jd.smart.dynamiclayout.view;

import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.jd.smart.log.JdLog;

/**
 * 语音控件的识别引擎初始化结果，失败时提示错误码。
 */
class VoiceInitListener implements InitListener {
    final ViewGroupVoice voice;

    VoiceInitListener(ViewGroupVoice voice) {
        this.voice = voice;
    }

    @Override
    public void onInit(int code) {
        JdLog.logAndPersist(voice.logTag, "SpeechRecognizer init code = " + code);
        if (code != ErrorCode.SUCCESS) {
            Toast.makeText(voice.context, "语音初始化失败,错误码：" + code, Toast.LENGTH_SHORT).show();
        }
    }
}
