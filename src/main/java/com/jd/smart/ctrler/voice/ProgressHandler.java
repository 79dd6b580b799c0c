/*
 * Drives a simulated progress bar for a pending text-command request. Each message with code 10
 * adds 20 to the owning controller's bar and queues another one 500 ms later, until the bar
 * reaches 80.
 */
package com.jd.smart.ctrler.voice;

import android.os.Handler;
import android.os.Message;

import com.jd.smart.log.JdLog;

class ProgressHandler extends Handler {

    final TextCommandController owner;

    ProgressHandler(TextCommandController controller) {
        owner = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 10:
                // 当进度不足80%时，每隔500毫秒进位20%
                if (owner.progressBar.getProgress() < 80) {
                    JdLog.logAndPersist("VoiceNetWork", "Progress = " + owner.progressBar.getProgress());
                    // Starting from 0 the bar goes 20, 40, 60, 80. At 80 the check fails, so no
                    // new message is queued and the loop ends there.
                    owner.progressBar.setProgress(owner.progressBar.getProgress() + 20);
                    // 每隔500毫秒更新一次进度
                    owner.progressHandler.sendEmptyMessageDelayed(10, 500);
                }
                break;
        }
    }
}
