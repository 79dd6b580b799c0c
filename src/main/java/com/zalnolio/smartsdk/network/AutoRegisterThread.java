package com.zalnolio.smartsdk.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.zalnolio.smartsdk.RemoteAssistanceManager;
import com.zalnolio.smartsdk.utils.DesEncryptor;
import com.zalnolio.smartsdk.utils.DeviceInfo;
import com.zalnolio.smartsdk.utils.DeviceInfo2;
import com.zalnolio.smartsdk.utils.Logger;
import com.zalnolio.smartsdk.utils.ServerConfig;
import com.zalnolio.smartsdk.utils.SdkLog;
import com.zalnolio.smartsdk.utils.SharedPreferencesUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoRegisterThread extends Thread {
    private Logger logger = Logger.getInstance();
    private Context context;
    private String btMac = "";

    public AutoRegisterThread(Context context) {
        this.context = context;
        btMac = DeviceInfo.getNetworkType(context);
    }

    @Override
    public void run() {

        if (context == null) {
            return;
        }

        if (!SharedPreferencesUtils.getAutoRegister(context)) {

            DeviceInfo2 di2 = new DeviceInfo2();
            String model = DeviceInfo.getModel();
            String company = DeviceInfo.getManufacturer();
            String deviceId = di2.getDeviceId(context);
            String packageName = di2.getAppPackageName(context);
            String appName = di2.getAppName(context);
            String appKey = di2.getAppKey(context);
            String appVersion = di2.getAppVersionName(context);
            String sdkVersion = RemoteAssistanceManager.getInstance().getVersion();
            String osVersion = DeviceInfo.getOsVersion();
            String systemVersion = DeviceInfo.getDisplayVersion();
            String mobile = di2.getPhoneNumber(context);

            String extra = DesEncryptor.generateRandomString();

            String checkSign = "";
            String desKey = extra;
            String str = "";
            str = str.concat("register").concat("_").concat("check").
                    concat("_").concat("smart").concat(deviceId).concat("_")
                    .concat(appKey).concat(sdkVersion)
                    .concat(btMac).concat(extra).concat("_").concat("vendor");

            checkSign = DeviceInfo2.hashMd5(DeviceInfo2.hashMd5(str));

            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = null;

            UrlEncodedFormEntity entity = null;
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

            BasicNameValuePair modelPair = new BasicNameValuePair("model", DesEncryptor.encrypt(desKey, model));
            BasicNameValuePair companyPair = new BasicNameValuePair("company", DesEncryptor.encrypt(desKey, company));
            BasicNameValuePair deviceIdPair = new BasicNameValuePair("device_id", DesEncryptor.encrypt(desKey, deviceId));
            BasicNameValuePair btmacPair = new BasicNameValuePair("btmac", DesEncryptor.encrypt(desKey, btMac));
            BasicNameValuePair packageNamePair = new BasicNameValuePair("package_name", DesEncryptor.encrypt(desKey, packageName));
            BasicNameValuePair appNamePair = new BasicNameValuePair("app_name", DesEncryptor.encrypt(desKey, appName));
            BasicNameValuePair appKeyPair = new BasicNameValuePair("app_key", DesEncryptor.encrypt(desKey, appKey));
            BasicNameValuePair appVersionPair = new BasicNameValuePair("app_version", DesEncryptor.encrypt(desKey, appVersion));
            BasicNameValuePair sdkVersionPair = new BasicNameValuePair("sdk_version", DesEncryptor.encrypt(desKey, sdkVersion));
            BasicNameValuePair osVersionPair = new BasicNameValuePair("android", DesEncryptor.encrypt(desKey, osVersion));
            BasicNameValuePair systemVersionPair = new BasicNameValuePair("system_version", DesEncryptor.encrypt(desKey, systemVersion));
            BasicNameValuePair mobilePair = new BasicNameValuePair("mobile", DesEncryptor.encrypt(desKey, mobile));
            BasicNameValuePair osPair = new BasicNameValuePair("os", DesEncryptor.encrypt(desKey, "Android"));
            BasicNameValuePair extraPair = new BasicNameValuePair("extra",Base64.encodeToString(extra.getBytes(),Base64.DEFAULT));
            BasicNameValuePair checkKeyPair = new BasicNameValuePair("check_key", DesEncryptor.encrypt(desKey, checkSign));


            params.add(modelPair);
            params.add(companyPair);
            params.add(deviceIdPair);
            params.add(btmacPair);
            params.add(packageNamePair);
            params.add(appNamePair);
            params.add(appKeyPair);
            params.add(appVersionPair);
            params.add(sdkVersionPair);
            params.add(osVersionPair);
            params.add(systemVersionPair);
            params.add(mobilePair);
            params.add(osPair);
            params.add(extraPair);
            params.add(checkKeyPair);

            try {
                entity = new UrlEncodedFormEntity(params, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                logger.e(e1.getMessage() + "");
                return;
            }

            SdkLog.debug("AutoRegisterThread url=" + ServerConfig.registerUrl);
            HttpPost httpPost = new HttpPost(ServerConfig.registerUrl);
            httpPost.setEntity(entity);
            try {
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 6000);
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 6000);
                response = httpClient.execute(httpPost);
            } catch (Exception e) {
                e.printStackTrace();
                logger.e("AutoRegisterThread e =" + e.toString());
                return;
            }

            int code = response.getStatusLine().getStatusCode();
            if (code == HttpStatus.SC_OK) {
                String statusDesc;
                try {
                    statusDesc = EntityUtils.toString(response.getEntity());
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                logger.e("AutoRegisterThread success" + statusDesc);

                if (!TextUtils.isEmpty(statusDesc)) {
                    try {
                        JSONObject jsonObj = new JSONObject(statusDesc);
                        String result = jsonObj.optString("result");
                        if (result.equals("1") || result.equals("2")) {
                            SharedPreferencesUtils.setAutoRegister(context, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
