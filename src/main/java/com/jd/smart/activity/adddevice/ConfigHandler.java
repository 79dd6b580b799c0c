/*
 * Handler tied to Step21Activity that reacts to two message codes from the configuration flow: a
 * result code carried as a string, and a scan result list passed to showScanResult.
 */
package com.jd.smart.activity.adddevice;

import android.os.Handler;
import android.os.Message;

import com.jd.smart.log.JdLog;
import com.jd.smart.utils.PreferenceUtil;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import java.util.ArrayList;

class ConfigHandler extends Handler {

    final Step21Activity activity;

    ConfigHandler(Step21Activity step21Activity) {
        activity = step21Activity;
    }

    @Override
    public void handleMessage(Message msg) {

        super.handleMessage(msg);
        if (msg.what == 1001) {
            // msg.obj must be a String holding an integer. "0" passes the Wi-Fi name and password
            // to the pref_user preferences and logs the analytics event, any other number is
            // ignored, and a non-numeric string throws.
            switch (Integer.parseInt((String) msg.obj)) {
                case 0:
                    JdLog.logAndPersist("", "===================================");
                    PreferenceUtil.putValue(activity, "pref_user", activity.wifiName, activity.wifiPassword);
                    MobJaAgentProxy.onEvent(activity.activity, "JDweilink_201506261|4");
                    break;
                default:
                    break;
            }
        } else if (msg.what == 101) {
            activity.showScanResult((ArrayList) msg.obj);
        }
    }


}
