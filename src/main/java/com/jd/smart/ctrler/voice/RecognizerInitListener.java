/*
 * Receives the speech recognizer's initialization result and logs the code at debug level. On any
 * non-success code it also shows that code as a short toast, using the owning recognizer's
 * context.
 */
package com.jd.smart.ctrler.voice;

import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.jd.smart.log.JdLog;

class RecognizerInitListener implements InitListener {

    final VoiceRecognizer owner;

    RecognizerInitListener(VoiceRecognizer recognizer) {
        owner = recognizer;
    }

    @Override
    public void onInit(int code) {
        JdLog.logDebug(owner.className, "SpeechRecognizer init() code = " + code);
        if (code != ErrorCode.SUCCESS) {
            // 初始化失败
        	  Toast.makeText(owner.context, code + "", Toast.LENGTH_SHORT).show();
        }
    }
}
