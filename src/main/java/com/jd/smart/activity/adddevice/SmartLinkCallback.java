/*
 * Callback passed to the SmartLink library. a() posts the success work to the activity's
 * scanHandler, the module variant logs the module's IP, and b() only logs.
 */
package com.jd.smart.activity.adddevice;

import com.sollerix.smartlink.SmartLinkedModule;
import com.sollerix.smartlink.v;
import com.jd.smart.log.JdLog;

/***
 * 获取的SmartLink的信息，返回给页面
 *
 */
class SmartLinkCallback implements v {

    final Step21Activity activity;

    SmartLinkCallback(Step21Activity step21Activity) {
        activity = step21Activity;
    }

    @Override
    public void a() {
        JdLog.logAndPersist("zhangsan配置---->", "");
        // Posting moves the preference write and the analytics event onto the thread of
        // scanHandler's Looper.
        activity.scanHandler.post(new ConfigSuccessRunnable(this));
    }

    @Override
    public void a(SmartLinkedModule smartLinkedModule) {

        JdLog.logAndPersist("NEWMdule", smartLinkedModule.getModuleIP());
    }

    @Override
    public void b() {
        JdLog.logAndPersist("zhangsan配置---->", "");
    }
}
