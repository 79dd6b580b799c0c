/*
 * Receives debug broadcasts that change SDK settings at runtime. One action toggles DeviceInfo2's
 * debug mode. One overrides the package name and app key it reports. One switches ServerConfig to
 * the test server. Other actions are ignored.
 */
package com.zalnolio.smartsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalnolio.smartsdk.utils.DeviceInfo2;
import com.zalnolio.smartsdk.utils.SdkLog;
import com.zalnolio.smartsdk.utils.ServerConfig;

class TestActionReceiver extends BroadcastReceiver {
    final SmartSdkManager manager;

    TestActionReceiver(SmartSdkManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("devqa_eng_action".equals(action)) {
            // A missing boolean extra defaults to false, so a broadcast without it turns the
            // setting off.
            boolean isEng = intent.getBooleanExtra("devqa_eng", false);
            DeviceInfo2.setDebugMode(isEng);
            SdkLog.debug("devqa_eng_action iseng = " + isEng);
        } else if ("devqa_test_change_appinfo_action".equals(action)) {
            // getStringExtra returns null for an absent extra, and these values are passed to the
            // overrides without a check.
            String packagename = intent.getStringExtra("devqa_packagename");
            String appkey = intent.getStringExtra("devqa_appkey");
            DeviceInfo2.setPackageNameOverride(packagename);
            DeviceInfo2.setAppKeyOverride(appkey);
            SdkLog.debug("devqa_test_change_appinfo_action packagename = "
                    + packagename + ", appkey= " + appkey);
        } else if ("devqa_test_server_action".equals(action)) {
            // As with debug mode, a broadcast that lacks the extra selects the non-test server.
            boolean isTest = intent.getBooleanExtra("devqa_test_server",
                    false);
            SdkLog.debug("devqa_test_server_action isTest = " + isTest);
            ServerConfig.setTestServer(isTest);
        }
    }
}
