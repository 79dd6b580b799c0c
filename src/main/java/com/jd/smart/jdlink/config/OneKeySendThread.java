/*
 * Repeatedly hands the task's payload and its length to JDLink's OneStepConfig, back to back with
 * no delay, until the task is paused or cancelled; one such thread is started for each sending
 * phase.
 */
package com.jd.smart.jdlink.config;

import com.jd.smart.jdlink.JDLink;
import com.jd.smart.log.JdLog;

class OneKeySendThread extends Thread{
    final OneKeyConfigTask task;

    OneKeySendThread(OneKeyConfigTask task){
        this.task = task;
    }

    @Override
    public void run() {
        while (!task.paused && !task.cancelled) {
            task.owner.log("发送一键配置：OneStepConfig");

            JdLog.logAndPersist("oneKeyTimer===", "JDLink.getInstance().OneStepConfig");
            JDLink.getInstance().OneStepConfig(task.data, task.data.length);
            JdLog.logAndPersist("oneKeyTimer===", "one time over");
        }
    }
}
