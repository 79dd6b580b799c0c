/*
 * Logs the synthesizer's initialization result code at debug level. When the code is not a
 * success, it also persists the code through the log helper.
 */
package com.jd.smart.ctrler.voice;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.jd.smart.log.JdLog;

class SynthesizerInitListener implements InitListener {

    final SpeechPlayer owner;

    SynthesizerInitListener(SpeechPlayer player) {
        owner = player;
    }

    @Override
    public void onInit(int code) {
        JdLog.logDebug(owner.className, "InitListener init() code = " + code);
        if (code != ErrorCode.SUCCESS) {
            // 初始化失败
            JdLog.logAndPersist(owner.className, code + "");
        }
    }
}
