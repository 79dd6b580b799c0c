/*
 * Keeps JPush delivery in step with login state. It resumes push when the app has login info and
 * stops it otherwise, using the application context. PushStateTask posts it to the UI thread.
 */
package com.jd.smart.activity;

import cn.jpush.android.api.JPushInterface;

import com.jd.smart.JDApplication;

class PushStateRunnable implements Runnable {
    final PushStateTask task;
    PushStateRunnable(PushStateTask task) {
        this.task = task;
    }
    
    @Override
    public void run() {
        if (JDApplication.getInstance().hasLoginInfo(task.activity.activity)) {
            JPushInterface.resumePush(task.activity.getApplicationContext());
        } else {
            JPushInterface.stopPush(task.activity.getApplicationContext());
        }
    }
}
