/*
 * Work posted by SmartLinkCallback after a successful link: passes the entered Wi-Fi name and
 * password to the pref_user preferences and sends the same analytics event as ConfigHandler's
 * success case.
 */
package com.jd.smart.activity.adddevice;

import com.jd.smart.utils.PreferenceUtil;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

class ConfigSuccessRunnable implements Runnable {
    final SmartLinkCallback owner;

    ConfigSuccessRunnable(SmartLinkCallback smartLinkCallback) {
        owner = smartLinkCallback;
    }

    @Override
    public void run() {
        PreferenceUtil.putValue(owner.activity, "pref_user", owner.activity.wifiName, owner.activity.wifiPassword);
        MobJaAgentProxy.onEvent(owner.activity.activity, "JDweilink_201506261|4");
    }
}
