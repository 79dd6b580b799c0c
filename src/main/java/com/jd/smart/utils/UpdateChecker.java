/*
 * Starts a version check. It posts the platform name and SDK level to the update endpoint with an
 * UpdateCheckCallback, and does nothing while UpdateApkService reports it is running. It also
 * holds the installed versionCode and a shared Gson for the callback.
 */
package com.jd.smart.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.Gson;
import com.jd.smart.JDApplication;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.update.UpdateApkService;

import java.util.HashMap;
import java.util.Map;

public class UpdateChecker {

    private static PackageInfo packageInfo;

    static {
        try {
            packageInfo = JDApplication.getInstance().getPackageManager().getPackageInfo(JDApplication.getInstance().getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The static block above assigns this; with no initializer here it keeps that value, or stays
     * 0 if the lookup fails, so any offered code looks newer.
     */
    static int versionCode;
    static Gson gson;

    public static void checkForUpdate(final Context context, String platfromPre, final String upgradeType, final boolean manualCheck){
        if(UpdateApkService.isRunning){
            return;
        }
        final Map<String,String> map = new HashMap<String, String>();

        // E.g. prefix "jd_" and type "type1" give "jd_android_type1".
        String platform = platfromPre + "android_" + upgradeType;

        map.put("platform", platform);

        map.put("osVersion", Build.VERSION.SDK_INT+"");

        HttpUtils.post(ApiUrls.findSmartByPlatformUrl, HttpUtils.buildParams(map),new UpdateCheckCallback(context,upgradeType, manualCheck));

    }
}
