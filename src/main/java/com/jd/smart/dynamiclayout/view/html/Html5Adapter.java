/*
 * Connects a device's HTML5 control page to the native screen. JsBridgeHandler receives page
 * events and typed JSON messages from WebViewJavascriptBridge and answers them through
 * ResponseCallback. Most message types become POST requests via submitStream, whose
 * BridgeResponseHandler reads and reassigns the shared snapshotStreams. controlDevice and
 * getSnapshot go to CommandTask over the local network instead when isLocalControlAvailable allows
 * it. Page and UI changes reach the owning activity as Handler messages keyed by their what codes,
 * and many branches cast context to ModelDetailActivity, so the adapter must be created with that
 * activity as its context.
 */
package com.jd.smart.dynamiclayout.view.html;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.jd.smart.JDApplication;
import com.jd.smart.R;
import com.jd.smart.activity.ModelDetailActivity;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.activity.gateaway.GateawayDevListUI;
import com.jd.smart.dynamiclayout.view.html.WebViewJavascriptBridge.BridgeListener;
import com.jd.smart.dynamiclayout.view.html.WebViewJavascriptBridge.ResponseCallback;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.http.RequestParams2;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.LanDevice;
import com.jd.smart.model.gateaway.GateMsgModel;
import com.jd.smart.utils.AsyncTaskCompat;
import com.jd.smart.utils.JsonUtil;
import com.jd.smart.utils.LanDeviceCache;
import com.jd.smart.utils.AesKeyUtil;
import com.jd.smart.utils.NetworkUtils;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.utils.StreamCacheUtils;
import com.jd.smart.view.CustomerToast;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Html5Adapter {
    Context context;
    /**
     * The current data-stream snapshot. controlDevice sends it with local commands, and it is
     * reassigned whole by the merges here and in BridgeResponseHandler rather than edited in
     * place.
     */
    JSONArray snapshotStreams = null;
    String feedId;
    /**
     * Written as a side effect of every isLocalControlAvailable call. controlDevice reads it, so
     * it relies on that check having just run.
     */
    LanDevice device;
    private String deviceId;
    private String deviceName;
    private String productUuid;
    /**
     * Changed only through setMode; the initial -1 and any value other than 0 keep all control on
     * the cloud.
     */
    private int mode = -1;//为0时才尝试局域网控制
    private long lastControlTime;
    Handler handler;
    /**
     * While true, handleMessageWithCallback ignores every typed message and never answers its
     * callback; the other bridge events still run.
     */
    public boolean paused;

    private String accessKey;
    private List<String> fesList;

    /**
     * Compared with the device's access key in controlDevice to decide whether a separate
     * sub-device key is sent.
     */
    private String localKey;
    private String productKey;

    public Html5Adapter(Context context, String feedId, Handler h, JSONArray jsonArr, String deviceId, String deviceName, String productUuid,
                        String accessKey, String localKey, String productKey, List<String> fesList) {
        super();
        this.feedId = feedId;
        this.context = context;
        this.handler = h;
        this.snapshotStreams = jsonArr;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.productUuid = productUuid;
        this.accessKey = accessKey;
        this.localKey = localKey;
        this.productKey = productKey;
        this.fesList = fesList;
    }

    /**
     * Describes the active connection as JSON with Type, TypeName, SubType and SubTypeName. With
     * no active network it returns an empty object, so the page sees {} instead of an error.
     */
    private String buildNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context
                .CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        JSONObject json = new JSONObject();
        if (networkInfo == null) {
            return json.toString();
        }
        try {
            json.put("Type", networkInfo.getType());
            json.put("TypeName", networkInfo.getTypeName());
            json.put("SubType", networkInfo.getSubtype());
            json.put("SubTypeName", networkInfo.getSubtypeName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Bridge listener that the page drives. Lifecycle events become Handler messages (2 page
     * finished, 5 title, 600 page started, 400 load error), and typed requests are dispatched in
     * handleMessageWithCallback.
     */
    public class JsBridgeHandler implements BridgeListener {
        /**
         * alert is JSON with messageTitle, messageYes and messageNo. An empty or missing label
         * hides that button. The callback gets "1" for confirm and "0" for cancel, and either
         * button closes the dialog.
         */
        @Override
        public void showAlert(String alert, ResponseCallback responseCallback) {
            JdLog.logAndPersist("GAO", "Html5Adapter alert: " + alert);
            try {
                JSONObject jsonObject = new JSONObject(alert);
                PromptDialog promptDialog = new PromptDialog(context, R.style.jdPromptDialog);
                promptDialog.title = jsonObject.optString("messageTitle");
                promptDialog.show();
                if (!TextUtils.isEmpty(jsonObject.optString("messageYes"))) {
                    promptDialog.setConfirmText(jsonObject.optString("messageYes"));
                } else {
                    promptDialog.setConfirmVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(jsonObject.optString("messageNo"))) {
                    promptDialog.setCancelText(jsonObject.optString("messageNo"));
                } else {
                    promptDialog.setCancelVisibility(View.GONE);
                }
                promptDialog.setConfirmListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (responseCallback != null) {
                            responseCallback.onResponse("1");
                        }
                        promptDialog.cancel();
                    }
                });
                promptDialog.setCancelListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (responseCallback != null) {
                            responseCallback.onResponse("0");
                        }
                        promptDialog.cancel();
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Hands the URL to whichever activity handles ACTION_VIEW for it, outside the WebView.
         */
        @Override
        public void handleCustomUrl(String url) {
            JdLog.logAndPersist("GAO", "Html5Adapter view: " + url);
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(i);
        }

        @Override
        public void onPageFinished2(String url) {
            JdLog.logAndPersist("GAO", "Html5Adapter notice: " + url);
            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.obj = url;
            handler.sendMessage(msg);
        }

        /**
         * content is JSON whose message field is shown as a short custom toast. Text that is not
         * JSON is only logged.
         */
        @Override
        public void showToast(String content) {
            JdLog.logAndPersist("GAO", "Html5Adapter toast: " + content);
            try {
                JSONObject json = new JSONObject(content);
                String message = json.optString("message");
                CustomerToast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onReceivedTitle2(String title) {
            Message msg = handler.obtainMessage();
            msg.what = 5;
            msg.obj = title;
            handler.sendMessage(msg);
        }

        /**
         * Each page start first re-merges a non-empty snapshot with true and the encrypted
         * user-name-plus-feed-id key. This is the same call BridgeResponseHandler makes for a
         * first cloud snapshot. Message 600 then tells the activity which URL started.
         */
        @Override
        public void onPageStarted2(String url) {
            if (!JsonUtil.isEmpty(snapshotStreams)) {
                String key = AesKeyUtil.encrypt(PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user", "user_name", "") + feedId);
                snapshotStreams = StreamCacheUtils.mergeStreams(snapshotStreams, null, true, key);
            }
            Message msg = handler.obtainMessage();
            msg.what = 600;
            msg.obj = url;
            handler.sendMessage(msg);
        }

        /**
         * message is JSON whose type field picks one branch. feed_id is parsed into params before
         * any branch, and an exception in any branch is only logged, leaving the callback without
         * a reply. Types not listed are silently ignored.
         */
        @Override
        public void handleMessageWithCallback(String message, ResponseCallback callback) {
            if (paused) return;
            try {
                JdLog.logAndPersist("GAO", "Html5Adapter D: " + message);
                JSONObject json = new JSONObject(message);
                String type = json.optString("type");
                JSONObject params = new JSONObject();
                params.put("feed_id", Long.parseLong(feedId));
                if ("token".equals(type)) {
                    JdLog.logAndPersist("GAO", "token D: " + message);
                    String d = params.toString();
                } else if ("controlDevice".equals(type)) {
                    JdLog.logAndPersist("HOUCD", "JS  controlDevice" );
                    JSONArray cmdArr = new JSONArray(json.optString("data"));
                    // Local control wins when the check passes. The check also refreshes device,
                    // which the next lines fill with the activity's access key and script path
                    // before CommandTask runs.
                    if (isLocalControlAvailable()) {
                        //android 端本地控制优先
                        device.accesskey = ((ModelDetailActivity) context).getAccessKey();
                        device.scriptPath = ((ModelDetailActivity) context).getScriptPath();
                        showMessage("走局域网控制");
                        lastControlTime = System.currentTimeMillis();
                        JdLog.logAndPersist("HOUCD", "Device Online" );
                        controlDevice(callback, cmdArr);
                    } else {
                        // Cloud path: the command array is sent under command next to feed_id, and
                        // BridgeResponseHandler shows the reply as a debug message.
                        showMessage("走云端控制");
                        JdLog.logAndPersist("GAO", "controlDevice D: " + cmdArr.toString());
                        params.put("command", cmdArr);
                        submitStream(callback, type, "https://gateway.example/f/service/controlDevice", params.toString());
                    }
                } else if ("getSnapshot".equals(type)) {
                    if (isLocalControlAvailable()) {
                        //android端本地控制优先
                        device.accesskey = ((ModelDetailActivity) context).getAccessKey();
                        device.scriptPath = ((ModelDetailActivity) context).getScriptPath();
                        // A null command array makes controlDevice build a query (cmd 4) instead
                        // of a control command (cmd 5).
                        controlDevice(callback, null);
                    } else {
                        // An empty digest is always sent. pullMode is forwarded only when the page
                        // supplies it inside data.
                        params.put("digest", "");
                        JSONObject data = json.optJSONObject("data");
                        if (data != null && data.has("pullMode")) {
                            params.put("pullMode", data.optInt("pullMode"));
                        }
                        submitStream(callback, type, "https://gateway.example/f/service/getStreamSnapshot", params.toString());
                    }
                } else if ("getNetworkType".equals(type)) {
                    String networkInfo = buildNetworkInfo();
                    if (callback != null) {
                        callback.onResponse(networkInfo);
                    }
                } else if ("get".equals(type)) {
                    JdLog.logAndPersist("GAO", "get G: " + message);
                    String url = json.optString("url");
                    Uri getUri = Uri.parse(url);
                    // Only https URLs on the gateway host are fetched. Any other URL is dropped,
                    // and the callback never hears back.
                    if ("https".equals(getUri.getScheme()) && "gateway.example".equals(getUri.getHost())) {
                        httpGet(url, callback);
                    }
                } else if ("post".equals(type)) {
                    JdLog.logAndPersist("GAO", "post D: " + message);
                    String url = json.optString("url");
                    // For post, url is a path appended to the service base, and feed_id is added
                    // to the page's data object. getJSONObject throws when data is missing, and
                    // the outer catch logs it.
                    url = "https://gateway.example/s/" + url;
                    JSONObject data = json.getJSONObject("data");
                    data.put("feed_id", Long.parseLong(feedId));
                    submitStream(callback, type, url, data.toString());
                } else if ("initDeviceData".equals(type)) {
                    String username = PreferenceUtil.getValue(context, "pref_user", "user_name", "");
                    JdLog.logAndPersist("GAO", username);
                    // The key is the encrypted user name plus feed id, the same key passed to
                    // mergeStreams in onPageStarted2 and BridgeResponseHandler, so the page reads
                    // the stream cache stored under that key.
                    String key = AesKeyUtil.encrypt(username + feedId);
                    String deviceData = StreamCacheUtils.loadStream(key);
                    JdLog.logAndPersist("GAO", "H5缓存加载: " + deviceData);
                    if (callback != null) {
                        callback.onResponse(deviceData);
                    }
                } else if ("openUrl".equals(type)) {
                    JdLog.logAndPersist("GAO", "跳转 U: " + message);
                    String url = json.optString("url");
                    Intent i = new Intent(context, ModelDetailHtml5Activity.class);
                    i.putExtra("url", url);
                    i.putExtra("feed_id", feedId);
                    context.startActivity(i);
                } else if ("config".equals(type)) {
                    JdLog.logAndPersist("GAO", "隐藏显示按钮,颜色等: " + message);
                    // config and loading send messages 1 and 3 to the activity's Handler. The
                    // loading payload is the show flag, which is false when absent.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = json.optString("data");
                    handler.sendMessage(msg);
                } else if ("loading".equals(type)) {
                    JdLog.logAndPersist("GAO", "加载效果: " + message);
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = json.optBoolean("show");
                    handler.sendMessage(msg);
                } else if ("getUserId".equals(type)) {
                    JdLog.logAndPersist("GAO", "获取用户USERID");
                    JSONObject obj = new JSONObject();
                    // getUserId sends only the activity's product id, not feed_id.
                    obj.put("product_id", ((ModelDetailActivity) context).getProductId());
                    String d = obj.toString();
                    submitStream(callback, type, "https://gateway.example/c/service/getUserNewUId", d);
                } else if ("getWifiHistory".equals(type)) {
                    // getWifiHistory is the only one of these data-forwarding branches that adds
                    // feed_id. The others pass the page's data object unchanged to their service
                    // path.
                    JSONObject data = json.optJSONObject("data");
                    data.put("feed_id", Long.parseLong(feedId));
                    String d = data.toString();
                    submitStream(callback, type, "https://gateway.example/f/service/getHistoryData", d);
                } else if ("getDeviceHistoryData".equals(type)) {
                    JSONObject data = json.optJSONObject("data");
                    String d = data.toString();
                    submitStream(callback, type, "https://gateway.example/c/service/getDeviceHistoryData", d);
                } else if ("getIftttInfoByDeviceInfo".equals(type)) {
                    JSONObject data = json.optJSONObject("data");
                    String d = data.toString();
                    submitStream(callback, type, "https://gateway.example/f/service/getIftttInfoByDeviceInfo", d);
                } else if ("cleanDeviceHistoryData".equals(type)) {
                    JSONObject data = json.optJSONObject("data");
                    String d = data.toString();
                    submitStream(callback, type, "https://gateway.example/c/service/cleanDeviceHistoryData", d);
                } else if("getKeyUsers".equals(type)) {
                    JSONObject data = json.optJSONObject("data");
                    String d = data.toString();
                    submitStream(callback, type, "https://gateway.example/f/service/getKeyUsers", d);
                } else if("writeAliasOfKey".equals(type)) {
                    JSONObject data = json.optJSONObject("data");
                    String d = data.toString();
                    submitStream(callback, type, "https://gateway.example/f/service/writeAliasOfKey", d);
                } else if("unbindKeys".equals(type)) {
                    JSONObject data = json.optJSONObject("data");
                    String d = data.toString();
                    submitStream(callback, type, "https://gateway.example/f/service/unbindKeys", d);
                } else if("getSmartLockRecords".equals(type)) {
                    JSONObject data = json.optJSONObject("data");
                    String d = data.toString();
                    submitStream(callback, type, "https://gateway.example/f/service/getSmartLockRecords", d);
                } else if("deleteSmartLockRecords".equals(type)) {
                    JSONObject data = json.optJSONObject("data");
                    String d = data.toString();
                    submitStream(callback, type, "https://gateway.example/f/service/deleteSmartLockRecords", d);
                } else if("clearKeysHistory".equals(type)) {
                    JSONObject data = json.optJSONObject("data");
                    String d = data.toString();
                    submitStream(callback, type, "https://gateway.example/f/service/clearKeysHistory", d);
                } else if ("addSubDevice".equals(type)) {
                    // Opens the gateway sub-device list with a GateMsgModel built from this
                    // adapter's fields, plus the device name taken from the activity's current
                    // device info.
                    Intent intent = new Intent(context, GateawayDevListUI.class);
                    GateMsgModel gate = new GateMsgModel();
                    gate.setProduct_uuid(productUuid);
                    gate.setFeed_id(feedId);
                    gate.setDevice_name(((ModelDetailActivity) context).getDeviceInfo().getDevice().getDevice_name());
                    gate.setDevice_id(deviceId);
                    gate.setmAccesskey(accessKey);
                    gate.setFes(fesList);
                    intent.putExtra("gate", gate);
                    ((ModelDetailActivity) context).launchActivity(intent);
                } else if ("jumpSubDevice".equals(type)) {
                    // data is the sub-device's product uuid. It is passed along with this device's
                    // feed id, access key and product key.
                    String sub_product_uuid = json.getString("data");
                    ((ModelDetailActivity) context).jumpSubDevice(sub_product_uuid, feedId, accessKey, productKey);
                } else if ("configActionBar".equals(type)) {
                    // configActionBar reuses what 400, the same code onReceivedError2 sends with a
                    // null payload.
                    JSONObject dataJson = json.optJSONObject("data");
                    Message msg = handler.obtainMessage();
                    msg.what = 400;
                    msg.obj = dataJson;
                    handler.sendMessage(msg);
                } else if ("closeWindow".equals(type)) {
                    Message msg = handler.obtainMessage();
                    msg.what = 500;
                    handler.sendMessage(msg);
                } else if ("jumpNativePage".equals(type)) {
                    // data.android.pageName names the native screen, and every entry of
                    // data.params becomes a string extra. Without params the bundle stays null.
                    JSONObject ret = json.optJSONObject("data");
                    String pageName = ret.optJSONObject("android").optString("pageName");
                    JSONObject param = ret.optJSONObject("params");
                    Bundle bundle = null;
                    if (param != null) {
                        bundle = new Bundle();
                        for (Iterator<String> it = param.keys(); it.hasNext(); ) {
                            String key = it.next();
                            String value = param.optString(key);
                            bundle.putString(key, value);
                        }
                    }
                    JDApplication.getInstance().startActivityByName(context, pageName, bundle);
                } else if ("toggle_title".equals(type)) {
                    JSONObject ret = json.optJSONObject("data");
                    // toggle_value defaults to -1 when missing, and is sent to the activity as
                    // message 700.
                    int switcher = ret.optInt("toggle_value", -1);
                    Message msg = handler.obtainMessage();
                    msg.what = 700;
                    msg.obj = switcher;
                    handler.sendMessage(msg);
                } else if ("getCityCodeOrLoaction".equals(type)) {
                    String cityCode = PreferenceUtil.getValue(context, "weather_cache", "cityCode", "");
                    // The location is cached as longitude and latitude joined by a dash. With no
                    // cached value, the default splits into longitude 116.50 and latitude 39.79.
                    String location = PreferenceUtil.getValue(context, "weather_cache", "location", "116.50-39.79");
					String[] loc = location.split("-");
                    
                    JSONObject obj = new JSONObject();
                    obj.put("cityCode", cityCode);
					obj.put("longitude", loc[0]);
                    obj.put("latitude", loc[1]);

                    if (callback != null) {
                        callback.onResponse(obj.toString());
                    }
                } else if ("shareSTH".equals(type)) {
                    // The page's share data object is passed untouched to the activity as message
                    // 800.
                    JSONObject shareData = json.optJSONObject("data");
                    Message msg = handler.obtainMessage();
                    msg.what = 800;
                    msg.obj = shareData;
                    handler.sendMessage(msg);
                }
            }catch (Exception e){
                JdLog.logThrowable(e);
            }
        }

        @Override
        public void onReceivedError2(int errorCode, String description, String failingUrl) {
            // A load error sends message 400 with a null payload; configActionBar sends the same
            // code carrying its data object.
            Message msg = handler.obtainMessage();
            msg.what = 400;
            msg.obj = null;
            handler.sendMessage(msg);
        }
    }

    /**
     * Only mode 0 lets isLocalControlAvailable choose local control.
     */
    public void setMode(int mode){
        this.mode = mode;
    }

    /**
     * 检查是否支持本地控制
     */

    private boolean isLocalControlAvailable() {
        // Looks up the connected LAN device for this feed and stores it in device even when the
        // check later fails.
        device = LanDeviceCache.findConnectedDevice(feedId);
        // Every condition must hold: mode 0, a found device, Wi-Fi connected, and a product lancon
        // above 0. For example, mode -1 always falls back to the cloud without checking the rest.
        boolean ret = mode == 0 && device != null && NetworkUtils.isWifiConnected()
                && ((ModelDetailActivity) context).getDeviceInfo().getProduct().getLancon() > 0;
        if (ret) {
            // Devices with trantype above 0 also need the activity's script path. Without it the
            // check fails and a debug message reports that the script has not finished
            // downloading.
            if (device.trantype > 0) {
                ret = !TextUtils.isEmpty(((ModelDetailActivity) context).getScriptPath());
                if (!ret) {
                    showMessage("脚本未下载完毕");
                }
            }
        }
        return ret;
    }

    /**
     * POSTs paramsData as a UTF-8 entity to url. The reply goes through a BridgeResponseHandler
     * tagged with methodName, which picks the side effects after the reply. The two debug messages
     * appear before the request is sent.
     */
    private void submitStream(ResponseCallback callback, String methodName, String url, String paramsData) {
        JdLog.logAndPersist("GAO", "submitStream: " + paramsData);
        StringEntity params = null;
        try {
            params = new StringEntity(paramsData, "utf-8");
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
        JdLog.logAndPersist("GAO", "submitStream url : " + url);
        if ("controlDevice".equals(methodName)) {
            showMessage("云端控制参数  "+paramsData);
        }

        if ("getSnapshot".equals(methodName)) {
            showMessage("云端快照请求中"+methodName);
        }

        HttpUtils.post(url, params, new BridgeResponseHandler(this, callback, methodName));

    }

    /**
     * Builds the local command JSON. It uses cmd 5 with the commands under data.streams, or cmd 4
     * with an empty data object when cmdArr is null. When the adapter's localKey is set and
     * differs from the device key, it is sent as localkey and the device key as sublocalkey;
     * otherwise only the device key is sent. The current snapshot goes along only for commands to
     * a device with a script path.
     */
    private void controlDevice(ResponseCallback callback, JSONArray cmdArr) {
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            json.put("cmd", cmdArr == null ? 4 : 5);
            json.put("device", device.bean2Json());
            json.put("script", device.scriptPath);
            if (localKey != null && !localKey.equals(device.accesskey)) {
                json.put("localkey", localKey);
                json.put("sublocalkey", device.accesskey);
            } else {
                json.put("localkey", device.accesskey);
            }

            if (cmdArr != null) {
                data.put("streams", cmdArr);
                if (!TextUtils.isEmpty(device.scriptPath)) {
                    data.put("snapshot", snapshotStreams);
                }
            }
            json.put("data", data);
            // JSONObject writes slashes escaped as \/, so they are turned back into plain slashes
            // before the string reaches CommandTask on the shared thread pool.
            new CommandTask(this, cmdArr, json, callback).executeOnExecutor(AsyncTaskCompat
                    .threadPool, json.toString().replaceAll("\\\\/","/"));
        } catch (JSONException e) {
            JdLog.logThrowable(e);
        }
    }

    /**
     * context must be a ModelDetailActivity; the cast fails otherwise.
     */
    void showMessage(String msg) {
        ((ModelDetailActivity) context).showDebugMessage(msg);
    }

    /**
     * Plain GET with no query parameters. JsonDataResponseHandler delivers the result to callback.
     */
    private void httpGet(String url, final ResponseCallback callback) {
        HttpUtils.get(url, (RequestParams2) null, new JsonDataResponseHandler(this, callback));
    }

    /**
     * Maps local control result codes 1 to 7 and -1 to user messages. Any other code, including 0,
     * returns the generic control-failed text.
     */
    public static String getErrorMessage(int result) {
        String msg = "控制失败";
        switch (result) {
            case 1:
                msg = "参数错误";
                break;
            case 2:
                msg = "Socket错误";
                break;
            case 3:
                msg = "无法找到MAC对应的IP";
                break;
            case 4:
                msg = "您的网络有问题噢，建议您在网络畅通的情况下重试";
                break;
            case 5:
                msg = "设备拒绝访问";
                break;
            case 6:
                msg = "设备数据格式错误";
                break;
            case 7:
                msg = "设备内部操作错误";
                break;
            case -1:
                msg = "操作失败，数据解析异常";
                break;
        }
        return msg;
    }
}
