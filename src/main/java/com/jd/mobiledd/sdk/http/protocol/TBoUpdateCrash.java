/*
 * Describes a crash report posted to the gateway. init fills device and client fields from system
 * and SDK utilities, putUrlSubjoins sends those as query parameters, and putBodies sends the
 * caller-supplied body field as the post body. init has to run before the parameters are gathered,
 * or the device fields are still null.
 */
package com.jd.mobiledd.sdk.http.protocol;

import android.os.Build;
import android.provider.Settings;

import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.http.base.TBaseProtocol;
import com.jd.mobiledd.sdk.utils.DeviceInfoUtils;
import com.jd.mobiledd.sdk.utils.DisplayUtils2;
import com.jd.mobiledd.sdk.utils.NetworkUtils;

import java.lang.reflect.Type;

/**
 * @ClassName: TBoUpdateCrash
 * @Description:上传报错日记
 */
public class TBoUpdateCrash extends TBaseProtocol {

    public String functionId;
    public String uuid;
    public String clientVersion;
    public String client;
    public String d_brand;
    public String d_model;
    public String osVersion;
    public String screen;
    public String partner;
    public String area;
    public String networkType;

    public String body;

    public TBoUpdateCrash(Type type) {
        super(type);
        mUrl = "http://gateway.example/client.action?";
        mMethod = "POST";
        ptype = "update_crash";
    }

    /**
     * Any exception stops the remaining assignments and is only printed, so fields after the
     * failing step keep their earlier values. For example, if the screen lookup throws, partner,
     * area and networkType stay unset.
     */
    public void init() {
        try {
            mUpEncode = "UTF-8";
            functionId = "newcrash";
            // Built as "dd_sdk-" + device id + "-" + Android ID, so a device id of abc and an
            // Android ID of 123 give "dd_sdk-abc-123".
            uuid = "dd_sdk-" + DeviceInfoUtils.getDeviceId() + "-" + Settings.System.getString(JdImSdkWrapper.getContext().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            clientVersion = DeviceInfoUtils.getVersionName();
            client = "android_dd_sdk";
            d_brand = android.os.Build.BRAND;
            d_model = android.os.Build.MODEL;
            osVersion = String.valueOf(DeviceInfoUtils.getSdkVersion());
            // Width and height are joined with "*", so 1080 and 1920 give "1080*1920".
            screen = DisplayUtils2.getScreenWidth() + "*" + DisplayUtils2.getScreenHeight();
            partner = "jingdong";
            area = "1_0_0_0";
            // The checks run in the order Wi-Fi, 2G, 3G, LTE, and the first match wins; if none
            // matches, networkType is null.
            if (NetworkUtils.isWifi()) {
                networkType = "wifi";
            } else if (NetworkUtils.is2GNetwork()) {
                networkType = "2G";
            } else if (NetworkUtils.is3GNetwork()) {
                networkType = "3G";
            } else if (NetworkUtils.isLteNetwork()) {
                networkType = "4G";
            } else {
                networkType = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void putBodies() {
        putPostBody("body", body);
    }

    @Override
    public void putUrlSubjoins() {
        putUrlSubjoin("functionId", functionId);
        putUrlSubjoin("uuid", uuid);
        putUrlSubjoin("clientVersion", clientVersion);
        putUrlSubjoin("client", client);
        putUrlSubjoin("d_brand", d_brand);
        putUrlSubjoin("d_model", d_model);
        putUrlSubjoin("osVersion", osVersion);
        putUrlSubjoin("screen", screen);
        putUrlSubjoin("partner", partner);
        putUrlSubjoin("area", area);
        putUrlSubjoin("networkType", networkType);
    }
}
