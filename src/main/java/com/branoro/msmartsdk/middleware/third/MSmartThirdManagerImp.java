/*
 * Runs the third-party device API of the SDK: activating, binding and configuring devices, looking
 * up device models, fetching access tokens and scanning Wi-Fi. Each public call first checks its
 * inputs (access token, QR code, serial number, Wi-Fi state) and reports the first failure through
 * the caller's listener. Otherwise it hands the work to a configure, bind or activate manager, or
 * to an HTTP client, and turns the Bundle or JSON result into a map. The constructor takes the app
 * context from the SDK singleton and builds the managers once; later start and stop calls share
 * those instances, so the SDK must be initialized before construction. Progress bundles go to an
 * optional status listener, and the final listener fires only on a bundle marked isFinished.
 */
package com.branoro.msmartsdk.middleware.third;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.configure.TcpManager;
import com.branoro.msmartsdk.common.configure.WifiConnectivityManager;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.net.http.AsyncClient;
import com.branoro.msmartsdk.common.net.http.ServerRequest;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.GetAccessTokenResult;
import com.branoro.msmartsdk.common.net.http.models.ThirdDeviceBindResult;
import com.branoro.msmartsdk.common.net.http.models.ThirdDeviceModelGetResult;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.ScanResultFilter;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.middleware.third.configure.ActiveDeviceManager;
import com.branoro.msmartsdk.middleware.third.configure.BindDeviceManager;
import com.branoro.msmartsdk.middleware.third.configure.ConfigureDeviceManager;
import com.branoro.msmartsdk.middleware.third.configure.msc.AddMSCDeviceManager;
import com.branoro.msmartsdk.middleware.third.configure.msc.ConfigureMSCDeviceManager;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;
import com.branoro.msmartsdk.openapi.third.MSmartThirdManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one set of managers per instance, and the stop methods act on the same instances the start
 * methods used, so a stop must go to the object that started the work.
 */
public class MSmartThirdManagerImp implements MSmartThirdManager {

    private static final String TAG = "MSmartThirdManager";

    /**
     * Read only in initialize, to get the application context.
     */
    private MSmartSDK sdk;

    /**
     * Application context from the SDK; it creates the TCP and Wi-Fi singletons, reads scan
     * results in routerCapabilities and stores the fetched token.
     */
    Context context;

    /**
     * Builds the request bodies for the model lookup and the token request.
     */
    ServerRequest serverRequest;

    /**
     * Runs the access-point configuration of configureDevice, and is reset by
     * stopConfigureMscDevice.
     */
    private ConfigureDeviceManager configureDeviceManager;

    /**
     * Runs the MSC configuration, and is reset with a null callback by stopConfigureMscDevice.
     */
    private ConfigureMSCDeviceManager configureMscDeviceManager;

    /**
     * Runs the binding flow of bindDevice, and is reset by stopBindDevice.
     */
    private BindDeviceManager bindDeviceManager;

    private AddMSCDeviceManager addMscDeviceManager;
    
    /**
     * Throws NullPointerException through initialize when the SDK has no application context yet,
     * so no half-built instance is returned.
     */
    public MSmartThirdManagerImp() {
        sdk = MSmartSDK.getInstance();
        initialize();
    }

    /**
     * Takes the text after the first "?", splits it on "&" and then each pair on "=", keeping only
     * the first two pieces. A key without "=" maps to "", a repeated key keeps its last value, and
     * a URL without "?" gives an empty map. Values are not URL-decoded. Example: "a?v=1&x&k=a=b"
     * gives {v=1, x="", k=a}, with the "=b" dropped.
     */
    private static Map<String, String> parseQueryParams(String url) {
        Map<String, String> map = new HashMap<>();
        if (url.contains("?")) {
            String queryString = url.substring(url.indexOf("?") + 1);
            if (queryString.length() > 0) {
                // Prints the query string to standard output on each call, including the calls
                // from requestModel.
                System.out.println(queryString);
                String[] items = queryString.split("&"); //分割&符
                for (String item : items) {
                    String[] i = item.split("="); //分割=符
                    if (i.length > 1) {
                        map.put(i[0], i[1]);
                    } else {
                        map.put(i[0], "");
                    }
                }
            }
        }
        return map;
    }

    /**
     * Parses a sample QR URL and prints characters 4 and 5 of its type parameter beside the
     * one-type-AP check. For the type "0000DA21338000724" this prints "DA".
     */
    public static void main(String[] args) {
        String str = "http://qrcode.vendor.example/index.html?v=1&type=0000DA21338000724&mode=0&tsn=0000DA2133800072468021413001";
        Map<String, String> map = parseQueryParams(str);
        String type = map.get("type");
        String id = type.substring(4, 6);
        System.out.println(id + "  :  " + type +"  "+ Util.isOneTypeApQRCode(str));
    }

    /**
     * Checks, in order, a non-empty token, a valid QR code, the device-SSID check on the SSID
     * inside the QR code, and Wi-Fi being on. The first failure reports its code and returns
     * before any network work starts.
     */
    @Override
    public void activeDevice(final String accessToken, String qrCode, final MSmartMapListener activeDeviceCallback) {
        Util.notNull(activeDeviceCallback, "activeDeviceCallback");
        
        //检测accessToken
        if (TextUtils.isEmpty(accessToken)) {
            LogUtils.e(TAG, " active device failed ");
            Util.callOnFailure(activeDeviceCallback, Code.ERROR_ARGUMENT);
            return;
        }
        //检测二维码是否有效
        if (!Util.isQRCodeValid(qrCode)) {
            LogUtils.e(TAG, " active device failed ：qrcode is invalid");
            Util.callOnFailure(activeDeviceCallback, Code.ERROR_QRCODE_INVALID);
            return;
        }
        
        String ssid = Util.getSSIDFromQRCode(qrCode);
        // A QR code whose SSID fails the device check gets the same invalid-QR code as a malformed
        // one, so the caller cannot tell the two apart.
        if (!Util.isMideaDevice(ssid)) {
            LogUtils.e(TAG, " active device failed ：qrcode is invalid");
            Util.callOnFailure(activeDeviceCallback, Code.ERROR_QRCODE_INVALID);
            return;
        }

        //检测手机是否开启Wi-Fi
        if (!WifiConnectivityManager.getInstance().isWifiEnabled()) {
            LogUtils.e(TAG, " active device failed ：wifi disabled");
            Util.callOnFailure(activeDeviceCallback, Code.ERROR_CONNECT_ROUTER_AP);
            return;
        }
       

        // A fresh manager is made for each call rather than a shared field, so none of the stop
        // methods in this class can reach it.
        ActiveDeviceManager activeDeviceManager = new ActiveDeviceManager();
        activeDeviceManager.startActiveDevice(accessToken, qrCode, new RequestCallback() {
            @Override
            public void onComplete(Object responseObj) {
                // The manager's bundle must carry a ThirdDeviceBindResult under "device"; the map
                // built from it is what the caller receives.
                Bundle ret = (Bundle) responseObj;
                ThirdDeviceBindResult bindResult = (ThirdDeviceBindResult) ret.getSerializable("device");
                LogUtils.i(TAG, "active device success");
                activeDeviceCallback.onComplete(Util.convertThirdDeviceToMap(bindResult));
            }

            @Override
            public void onError(MSmartError error) {
                LogUtils.e(TAG, "active device failed :" + error.toString());
                activeDeviceCallback.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    /**
     * Works like activeDevice, but the only device check is a non-empty serial number; its failure
     * passes the literal 4002 instead of a Code constant.
     */
    @Override
    public void activeDeviceBySN(String accessToken, String sn, final MSmartMapListener activeDeviceBySNCallback) {
        Util.notNull(activeDeviceBySNCallback, "activeDeviceBySNCallback");

        //检测accessToken
        if (TextUtils.isEmpty(accessToken)) {
            LogUtils.e(TAG, " active device by sn failed ");
            Util.callOnFailure(activeDeviceBySNCallback, Code.ERROR_ARGUMENT);
            return;
        }

        //检测sn是否有效
        if (TextUtils.isEmpty(sn)) {
            LogUtils.e(TAG, " active device by sn failed ：sn is invalid");
            Util.callOnFailure(activeDeviceBySNCallback, 4002);
            return;
        }

        //检测手机是否开启Wi-Fi
        if (!WifiConnectivityManager.getInstance().isWifiEnabled()) {
            LogUtils.e(TAG, " active device failed ：wifi disabled");
            Util.callOnFailure(activeDeviceBySNCallback, Code.ERROR_CONNECT_ROUTER_AP);
            return;
        }

        ActiveDeviceManager activeDeviceManager = new ActiveDeviceManager();
        activeDeviceManager.startActiveDeviceBySn(accessToken, sn, new RequestCallback() {
            @Override
            public void onComplete(Object responseObj) {
                Bundle ret = (Bundle) responseObj;
                ThirdDeviceBindResult bindResult = (ThirdDeviceBindResult) ret.getSerializable("device");
                LogUtils.i(TAG, "active device by sn success");
                activeDeviceBySNCallback.onComplete(Util.convertThirdDeviceToMap(bindResult));
            }

            @Override
            public void onError(MSmartError error) {
                LogUtils.e(TAG, "active device by sn failed :" + error.toString());
                activeDeviceBySNCallback.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });

    }

    /**
     * The token and the serial number must be non-empty, and the QR code must be valid with a
     * device SSID. The router ssid and wifiPasswd go to the manager unchecked.
     */
    @Override
    public void bindDevice(String accessToken, String ssid, String wifiPasswd, String qrCode, String sn, final MSmartMapListener bindDeviceCallBack, final MSmartStatusNotifyListener notifyListener) {


        Util.notNull(bindDeviceCallBack, "bindDeviceCallBack");

        //检测accessToken、sn是否有效
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(sn)) {
            LogUtils.e(TAG, " bind device failed ");
            Util.callOnFailure(bindDeviceCallBack, Code.ERROR_ARGUMENT);
            return;
        }

        //检测二维码是否有效
        if (!Util.isQRCodeValid(qrCode)) {
            LogUtils.e(TAG, " bind device failed ：qrcode is invalid");
            Util.callOnFailure(bindDeviceCallBack, Code.ERROR_QRCODE_INVALID);
            return;
        }

        String ssidFromQRCode = Util.getSSIDFromQRCode(qrCode);
        if (!Util.isMideaDevice(ssidFromQRCode)) {
            LogUtils.e(TAG, " bind device failed ：qrcode is invalid");
            Util.callOnFailure(bindDeviceCallBack, Code.ERROR_QRCODE_INVALID);
            return;
        }
       

        // Configuration needs the TcpManager singleton, so it is created lazily here with the app
        // context when none exists yet.
        if (TcpManager.getInstance() == null) {
            TcpManager.create(context);
        }

        //设置SSID过滤器
        new ScanResultFilter().addRules("SSID", ssidFromQRCode);
        // Router capabilities are passed as null here, while configureDevice looks them up from
        // the last scan. onComplete can fire many times: each progress bundle goes to
        // notifyListener, and bindDeviceCallBack hears only once isFinished is true.
        bindDeviceManager.startConfigure(ssid, wifiPasswd, null, qrCode, accessToken, new RequestCallback() {
            @Override
            public void onComplete(Object responseObj) {
                Bundle ret = (Bundle) responseObj;
                int totalStep = ret.getInt("totalStep");
                int currentStep = ret.getInt("currentStep");
                String description = ret.getString("currentStepDescription");
                boolean isFinished = ret.getBoolean("isFinished");

                Map<String, Object> map = new HashMap<>();
                map.put("totalStep", totalStep);
                map.put("currentStep", currentStep);
                map.put("description", description);

                if (notifyListener != null) {
                    notifyListener.onNotify(Code.STATUS_CONFIGURE_DEVICE, map);
                }

                ThirdDeviceBindResult bindResult = (ThirdDeviceBindResult) ret.getSerializable("device");
                LogUtils.i("isFinished " + isFinished);
                if (isFinished) {
                    LogUtils.i(TAG, "configure success");
                    Map<String, Object> ret1 = Util.convertThirdDeviceToMap(bindResult);
                    // The extra bytes are added under "SN_DUP_DATA" only when present and
                    // non-empty, so callers must treat that key as optional.
                    byte[] sl_udp_data = ret.getByteArray("sl_udp_data");
                    if (sl_udp_data != null && sl_udp_data.length > 0) {
                        ret1.put("SN_DUP_DATA", sl_udp_data);
                    }
                    bindDeviceCallBack.onComplete(ret1);
                }
            }

            @Override
            public void onError(MSmartError error) {
                LogUtils.e(TAG, "configure device failed :" + error.toString());
                bindDeviceCallBack.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
        
    }

    /**
     * The manager receives the SSID taken from the QR code, not the QR code itself, plus the
     * router's security type from the last scan. The final result is a DataDevice rather than a
     * bind result.
     */
    @Override
    public void configureDevice(String accessToken, String ssid, String wifiPasswd, String qrCode, final MSmartMapListener configureDeviceCallBack, final MSmartStatusNotifyListener notifyListener) {
        Util.notNull(configureDeviceCallBack, "configureDeviceCallBack");

        // Unlike bindDevice, a missing Wi-Fi password is rejected here, with 1002 rather than the
        // 4002 used for a bad QR code; an empty one is an open network's.
        if (TextUtils.isEmpty(accessToken) || wifiPasswd == null || TextUtils.isEmpty(qrCode)) {
            LogUtils.e(TAG, " configure device failed ");
            Util.callOnFailure(configureDeviceCallBack, Code.ERROR_ARGUMENT);
            return;
        }

        if (!Util.isQRCodeValid(qrCode)) {
            LogUtils.e(TAG, " configure device failed ：qrcode is invalid");
            Util.callOnFailure(configureDeviceCallBack, Code.ERROR_QRCODE_INVALID);
            return;
        }
        
        String ssidFromQRCode = Util.getSSIDFromQRCode(qrCode);
        if (!Util.isMideaDevice(ssidFromQRCode)) {
            LogUtils.e(TAG, " configure device failed ：qrcode is invalid");
            Util.callOnFailure(configureDeviceCallBack, Code.ERROR_QRCODE_INVALID);
            return;
        }
     
        if (TcpManager.getInstance() == null) {
            TcpManager.create(context);
        }

        // routerCapabilities runs synchronously on the calling thread before the configuration
        // starts, and gives null when the router was not in the last scan.
        configureDeviceManager.startConfigure(ssid, wifiPasswd, routerCapabilities(ssid), ssidFromQRCode, new RequestCallback() {
            @Override
            public void onComplete(Object responseObj) {
                Bundle ret = (Bundle) responseObj;
                int totalStep = ret.getInt("totalStep");
                int currentStep = ret.getInt("currentStep");
                String description = ret.getString("currentStepDescription");
                boolean isFinished = ret.getBoolean("isFinished");

                Map<String, Object> map = new HashMap<>();
                map.put("totalStep", totalStep);
                map.put("currentStep", currentStep);
                map.put("description", description);

                if (notifyListener != null) {
                    notifyListener.onNotify(Code.STATUS_CONFIGURE_DEVICE, map);
                }

                // Only the finished bundle is expected to carry the device; it is converted with
                // convertDataDeviceToMap, unlike the bind flow.
                DataDevice dataDevice1 = (DataDevice) ret.getSerializable("device");
                LogUtils.i("isFinished " +isFinished);
                if (isFinished) {
                    LogUtils.i(TAG, "configure success");
                    Map<String, Object> ret1 = Util.convertDataDeviceToMap(dataDevice1);
                    configureDeviceCallBack.onComplete(ret1);
                }
            }

            @Override
            public void onError(MSmartError error) {
                LogUtils.e(TAG, "configure device failed :" + error.toString());
                configureDeviceCallBack.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });

    }

    /** The security of the router network as the phone's last Wi-Fi scan saw it, null when not seen. */
    private String routerCapabilities(String ssid) {
        // Returns the capabilities of the first scan entry whose SSID equals the argument exactly.
        // Matching is case-sensitive, and a null scan list gives null.
        List<ScanResult> results = ((android.net.wifi.WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getScanResults();
        for (int i = 0; results != null && i < results.size(); i++) {
            if (results.get(i).SSID != null && results.get(i).SSID.equals(ssid)) {
                return results.get(i).capabilities;
            }
        }
        return null;
    }

    /**
     * Unlike the other calls, the callback is not null-checked here. Only a non-empty router SSID
     * and the device-SSID check are enforced; the password and BSSID are passed on as given.
     */
    @Override
    public void configureMscDevice(final String deviceSsid, String ssid, String wifiPassword, String wifiBSSID, final MSmartMapListener configureMscDeviceCallback, final MSmartStatusNotifyListener notifyListener) {

        // Both a bad router SSID and a failed device check report the same parameter-invalid code.
        if (TextUtils.isEmpty(ssid) || !Util.isMideaDevice(deviceSsid)) {
            LogUtils.e(TAG, " startSendMSC failed : router ssid invalid ");
            Util.callOnFailure(configureMscDeviceCallback, Code.ERROR_START_CONFIGURE_PARAMS_INVALID);
            return;
        }
        
        if (TcpManager.getInstance() == null) {
            TcpManager.create(context);
        }

        configureMscDeviceManager.startConfigure(deviceSsid, ssid, wifiPassword, wifiBSSID, new RequestCallback() {
            @Override
            public void onComplete(Object responseObj) {
                //配置设备中间状态
                Bundle ret = (Bundle) responseObj;
                int totalStep = ret.getInt("totalStep");
                int currentStep = ret.getInt("currentStep");
                String description = ret.getString("currentStepDescription");
                boolean isFinished = ret.getBoolean("isFinished");

                Map<String, Object> map = new HashMap<>();
                map.put("totalStep", totalStep);
                map.put("currentStep", currentStep);
                map.put("description", description);

                if (notifyListener != null) {
                    notifyListener.onNotify(Code.STATUS_CONFIGURE_DEVICE, map);
                }

                DataDevice dataDevice1 = (DataDevice) ret.getSerializable("device");
                LogUtils.i("isFinished " +isFinished);
                LogUtils.i("totalStep " +totalStep);
                LogUtils.i("currentStep "+currentStep);
                LogUtils.i("description "+description);
                // As in the other flows, intermediate bundles reach only notifyListener; the
                // callback's onComplete fires once, on the finished bundle.
                if (isFinished) {
                    LogUtils.i(TAG, "configure success");
                    Map<String, Object> ret1 = Util.convertDataDeviceToMap(dataDevice1);
                    configureMscDeviceCallback.onComplete(ret1);
                }
            }

            @Override
            public void onError(MSmartError error) {
                // Failures are logged at info level here, unlike the error level used by the other
                // flows.
                LogUtils.i(TAG, "onError error:"+error);
                configureMscDeviceCallback.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });

    }

    /**
     * The error code for an empty QR code comes back in the same int as the configure types. Order
     * matters: the one-type AP check runs first, then one-type MSC, then MSC. Any other non-empty
     * string, even one that is not a valid QR code, falls through to the plain AP type.
     */
    @Override
    public int getConfigureTypeByQRCode(String qrCode) {

        if (TextUtils.isEmpty(qrCode)) {
            return Code.ERROR_ARGUMENT;
        }

        if (Util.isOneTypeApQRCode(qrCode)) {
            return Code.CONFIGURE_BY_ONE_AP;
        }
        if(Util.isOneTypeMSCQRCode(qrCode)){
            return Code.CONFIGURE_BY_ONE_MSC;
        }
        if(Util.isQRCodeMSC(qrCode)){
            return Code.CONFIGURE_BY_MSC;
        }
        return Code.CONFIGURE_BY_AP;
    }

    @Override
    public String getModeByQRCode(String qrCode) {
        // Only one-type AP codes give a mode; every other input returns null.
        if (Util.isOneTypeApQRCode(qrCode)) {
            String[] strings = qrCode.split("type=");
         
            // Requires exactly one "type=" in the code. Everything after it is kept, but only its
            // first six characters are used, so trailing parameters do no harm.
            if(strings.length ==2){
                String typeString = strings[1];
                // The value needs more than six characters; "0000DA21338000724" becomes "0000.DA",
                // while exactly six characters return null.
                if(typeString.length() > 6){
                    String s1 = typeString.substring(0, 4);
                    String s2 = typeString.substring(4, 6);
                    return s1+"."+s2;
                }
            }

        }
        return null;
    }

    @Override
    public String getQRCodeFromSSID(String ssid) {
        // The SSID is inserted as is into the template's single %s, without URL encoding; a null
        // SSID becomes the text "null" through String.format.
        String s = "http://www.vendor.example/vendor_XX/index.html?cd=0000000000000000000000000000000000000000&SSID=%s";
        s  = String.format(s,ssid);
        return s;
    }

    @Override
    public String getSSIDFromQRCode(String qrCode) {
        // Gives null for an invalid code, so callers can tell a bad QR code from its SSID.
        if(!Util.isQRCodeValid(qrCode)){
            return null;
        }
        return Util.getSSIDFromQRCode(qrCode);
    }

    /**
     * Public, so a second call replaces every manager; stop methods then act on the new ones, not
     * on those still running. It throws before building anything when the app context is missing.
     */
    public void initialize() {
        context = sdk.getAppContext();
        if(context == null){
            throw new NullPointerException("SDK is not initialized!");
        }
        serverRequest = new ServerRequest();

        bindDeviceManager = new BindDeviceManager();
        configureDeviceManager = new ConfigureDeviceManager();
        addMscDeviceManager = new AddMSCDeviceManager();
        configureMscDeviceManager = new ConfigureMSCDeviceManager();
        
        // activeDevice, activeDeviceBySN and the scan methods call
        // WifiConnectivityManager.getInstance() directly, so the singleton is made here if absent.
        WifiConnectivityManager wifiConnectivityManager = WifiConnectivityManager.getInstance();
        if(wifiConnectivityManager == null){
            WifiConnectivityManager.create(context);
        }
       
    }

    /**
     * Has two request forms. A one-type AP code sends its type parameter and mode "0x" plus
     * characters 4 and 5 of it, with a final argument of 1; "0000DA21338000724" gives mode "0xDA".
     * Any other valid code sends its serial number and a mode derived from its SSID's device type,
     * with a final argument of 0.
     */
    @Override
    public void requestModel(String qrCode, String accessToken, final MSmartMapListener requestModelCallBack) {

        Util.notNull(requestModelCallBack, "requestModelCallBack");
        
        if(TextUtils.isEmpty(accessToken)){
            LogUtils.e(TAG, " request model failed accessToken is null");
            Util.callOnFailure(requestModelCallBack, Code.ERROR_ARGUMENT);
            return;
        }
        
        // This branch runs before isQRCodeValid, so one-type AP codes skip the general QR
        // validation entirely.
        if(Util.isOneTypeApQRCode(qrCode)){
            Map<String, String> map = parseQueryParams(qrCode);
            String type = map.get("type");

            String mode = "";
            if(!TextUtils.isEmpty(type)){
                String id = type.substring(4, 6);
                mode = "0x"+id;
            }

            // A non-empty type always yields a non-empty mode, so this rejects only a missing or
            // empty type parameter.
            if(TextUtils.isEmpty(type) || TextUtils.isEmpty(mode)){
                LogUtils.e(TAG, " request model failed ：qrcode = " + qrCode + " is invalid");
                Util.callOnFailure(requestModelCallBack, Code.ERROR_QRCODE_INVALID);
                return;
            }

            BaseJsonHttpResponseHandler<ThirdDeviceModelGetResult> handler = new BaseJsonHttpResponseHandler<ThirdDeviceModelGetResult>(new TypeToken<BaseResult<ThirdDeviceModelGetResult>>() {}.getType()) {
                @Override
                public void onFailure(MSmartError error) {
                    LogUtils.e(TAG, "request model failed : " + error.toString());
                    requestModelCallBack.onError(error.getErrorCode(), error.getErrorMsg());
                }

                @Override
                public void onSuccess(String response, BaseResult<ThirdDeviceModelGetResult> responseObject) {
                    LogUtils.d(TAG, "request model success");
                    requestModelCallBack.onComplete(Util.convertDeviceModelToMap(responseObject.getResult()));
                }
            };
            AsyncClient.post(Urls.command_third_open_device_model_get, serverRequest.thirdDeviceModelGet(accessToken, type, mode, 1), handler);

            return;
        }else
            if (!Util.isQRCodeValid(qrCode)) {
                LogUtils.e(TAG, " request model failed ：qrcode = " + qrCode + " is invalid");
                Util.callOnFailure(requestModelCallBack, Code.ERROR_QRCODE_INVALID);
                return;
            }

        // The serial number and the device type both come from the same valid QR code: the type
        // from its SSID, turned into the mode string.
        String sn = Util.getSNFromQRCode(qrCode);
        String mode = Util.convertDeviceTypeToString(Util.getDeviceTypeFromSSID(Util.getSSIDFromQRCode(qrCode)));
        BaseJsonHttpResponseHandler<ThirdDeviceModelGetResult> handler = new BaseJsonHttpResponseHandler<ThirdDeviceModelGetResult>(new TypeToken<BaseResult<ThirdDeviceModelGetResult>>() {}.getType()) {
            @Override
            public void onFailure(MSmartError error) {
                LogUtils.e(TAG, "request model failed : " + error.toString());
                requestModelCallBack.onError(error.getErrorCode(), error.getErrorMsg());
            }

            @Override
            public void onSuccess(String response, BaseResult<ThirdDeviceModelGetResult> responseObject) {
                LogUtils.d(TAG, "request model success");
                requestModelCallBack.onComplete(Util.convertDeviceModelToMap(responseObject.getResult()));
            }
        };
        AsyncClient.post(Urls.command_third_open_device_model_get, serverRequest.thirdDeviceModelGet(accessToken, sn, mode, 0), handler);
    }

    /**
     * Rejects an empty thirdUid at once. Otherwise doInBackground runs the synchronous post off
     * the main thread, the handler fills the task's fields, and onPostExecute reports back on the
     * main thread.
     */
    @Override
    public void requestToken(final String thirdUid, final MSmartMapListener requestTokenCallBack) {

        Util.notNull(requestTokenCallBack, "requestTokenCallBack");

        if (TextUtils.isEmpty(thirdUid)) {
            LogUtils.e(TAG, " request token failed : thirdUid invalid");
            Util.callOnFailure(requestTokenCallBack, Code.ERROR_ARGUMENT);
            return;
        }
        AsyncTask<Void, Void, MSmartError> asyncTask = new AsyncTask<Void, Void, MSmartError>() {

            // Set by the response handler and read after the post returns; a null error here is
            // treated as success in onPostExecute.
            MSmartError error = null;
            GetAccessTokenResult accessTokenResult = null;

            @Override
            protected MSmartError doInBackground(Void... params) {
                SyncClient.post(Urls.command_third_user_token_get, serverRequest.getToken(thirdUid), new BaseJsonHttpResponseHandler<GetAccessTokenResult>(new TypeToken<BaseResult<GetAccessTokenResult>>() {
                }.getType()) {
                    @Override
                    public void onFailure(MSmartError e) {
                        error = e;
                        LogUtils.e(TAG, "request token failed, error : " + e.toString());
                    }

                    @Override
                    public void onSuccess(String response, BaseResult<GetAccessTokenResult> responseObject) {
                        // The new token is saved to shared preferences under the SDK's key before
                        // the caller's callback runs.
                        SharedPreferencesUtils.setParam(context, Const.SP_KEY_THIRD_ACCESSTOKEN, responseObject.getResult().getAccessToken());
                        accessTokenResult = responseObject.getResult();
                    }
                });

                return error;
            }

            @Override
            protected void onPostExecute(MSmartError error) {
                super.onPostExecute(error);
                if (error == null) {
                    requestTokenCallBack.onComplete(Util.convertGetAccessTokenResultToMap(accessTokenResult));
                } else {
                    requestTokenCallBack.onError(error.getErrorCode(), error.getErrorMsg());
                }
            }
        };
        // AsyncTask.execute must be called from the main thread, so requestToken must be too.
        asyncTask.execute();

    }


    /**
     * Not part of the third-party interface. Each scan result in the bundle's "resultList" becomes
     * one map, in list order, and the callback gets the whole list at once.
     */
    public void startScanWifiList(final MSmartListListener scanWifiListCallBack) {


        WifiConnectivityManager.getInstance().startScan(new RequestCallback() {
            @Override
            public void onComplete(Object responseObj) {
                Bundle ret = (Bundle) responseObj;
                LogUtils.i(TAG, "scanRouterAP : scan success");

                List<ScanResult> resultList = ret.getParcelableArrayList("resultList");

                List<Map<String, Object>> list = new ArrayList<>();
                for (ScanResult scanResult : resultList) {
                    list.add(Util.convertScanResultToMap(scanResult));
                }
                scanWifiListCallBack.onComplete(list);
            }

            @Override
            public void onError(MSmartError error) {
                // Scan failures pass the MSmartError on through Util.callOnFailure instead of
                // splitting out its code and message.
                Util.callOnFailure(scanWifiListCallBack, error);
            }
        }, Integer.MAX_VALUE,null);

    }

    /**
     * Resets the shared binding manager that bindDevice started; callBack is not null-checked and
     * receives the outcome of the reset.
     */
    @Override
    public void stopBindDevice(final MSmartListener callBack) {
        LogUtils.d(TAG, "start reset");
        bindDeviceManager.reset(new RequestCallback() {
            @Override
            public void onComplete(Object responseObj) {
                LogUtils.d(TAG, "reset success");
                callBack.onComplete();
            }

            @Override
            public void onError(MSmartError error) {
                LogUtils.e(TAG, "reset failed :" + error.toString());
                callBack.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    @Override
    public void stopConfigureMscDevice() {
        // No callback is passed, so the caller gets no confirmation that the reset completed.
        // Each configuration makes the TCP manager before it starts: without one nothing runs.
        // The app's only stop ends the access-point configuration (configureDevice) as well.
        if (TcpManager.getInstance() == null) {
            return;
        }
        // The access-point manager is reset before the MSC one, and only the MSC reset takes a
        // callback argument.
        configureDeviceManager.reset();
        configureMscDeviceManager.reset(null);
    }

    /**
     * Stops the scan on the Wi-Fi singleton that startScanWifiList began; it relies on initialize
     * having created that singleton.
     */
    public void stopScanWifiList() {

        WifiConnectivityManager.getInstance().stopScan();
    }



}
