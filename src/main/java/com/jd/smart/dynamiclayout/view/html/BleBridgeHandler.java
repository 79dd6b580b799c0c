/*
 * Serves the JavaScript bridge of a BLE device page: each request reaching
 * handleMessageWithCallback is routed by its JSON "type" field to a local answer, a new page, a
 * Handler message, a BLE operation or an HTTP call. Page events such as finished URL and title,
 * and requests that touch the UI, are posted as Message objects to the Handler passed in, so that
 * Handler must route them by their what codes. BLE requests post a message, then give the
 * BleLinkActivity a StatusListener that forwards the device's reply to the request's callback.
 * HTTP replies come back through response handler classes that hold this object as host.
 */
package com.jd.smart.dynamiclayout.view.html;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.jd.smart.R;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.activity.ble.BleLinkActivity;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.http.RequestParams2;
import com.jd.smart.log.JdLog;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ble h5 handler
 */
public class BleBridgeHandler implements WebViewJavascriptBridge.BridgeListener {
    /**
     * feed id
     */
    private String feedId;
    /**
     * ble link activity
     */
    BleLinkActivity activity;

    /**
     * 通知js回调时，在UI线程运行JS函数
     */
    private Handler handler;

    /**
     * All three arguments are stored as given; later calls use activity and handler without null
     * checks, so both must be non-null.
     */
    public BleBridgeHandler(String feedId, BleLinkActivity activity, Handler handler) {
        this.feedId = feedId;
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * Answers getNetworkType with the active network's type codes and names, e.g.
     * {"Type":1,"TypeName":"WIFI",...} on Wi-Fi; with no active network it returns "{}".
     */
    private String buildNetworkInfoJson() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        JSONObject jsonObject = new JSONObject();
        if (info == null) {
            return jsonObject.toString();
        }
        try {
            jsonObject.put("Type", info.getType());
            jsonObject.put("TypeName", info.getTypeName());
            jsonObject.put("SubType", info.getSubtype());
            jsonObject.put("SubTypeName", info.getSubtypeName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Sends no request params; JsonWrapResponseHandler wraps a successful body as {"data": body}
     * before the callback sees it.
     */
    private void sendGetRequest(String path, WebViewJavascriptBridge.ResponseCallback callback) {
        HttpUtils.get(path, (RequestParams2) null, new JsonWrapResponseHandler(this, callback));
    }


    @Override
    public void onReceivedError2(int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onPageFinished2(String url) {
        JdLog.logAndPersist("Html5BleAdapter", "notice - url = " + url);
        // Page-finished events reach the handler as what=1 with the URL in obj. Titles use 2,
        // config 3, loading 4, BLE snapshot and send-data 5, and local BLE control 6.
        Message message = Message.obtain();
        message.what = 1;
        message.obj = url;
        handler.sendMessage(message);
    }

    /**
     * Builds a PromptDialog from messageTitle, messageYes and messageNo; confirm answers the
     * callback with "1" and cancel with "0". Malformed JSON is only logged, so no dialog appears
     * and the callback is never answered.
     */
    @Override
    public void showAlert(String data, WebViewJavascriptBridge.ResponseCallback callback) {
        JdLog.logAndPersist("Html5BleAdapter", "alert - data = " + data);
        try {
            JSONObject jsonData = new JSONObject(data);
            PromptDialog dialog = new PromptDialog(this.activity, R.style.jdPromptDialog);
            dialog.title = jsonData.optString("messageTitle");
            dialog.show();
            // optString returns "" for a missing key, so the equals check is what keeps the
            // dialog's own button label when a text is absent.
            if (null != jsonData.optString("messageYes") && !jsonData.optString("messageYes").equals("")) {
                dialog.setConfirmText(jsonData.optString("messageYes"));
            }
            if (null != jsonData.optString("messageNo") && !jsonData.optString("messageNo").equals("")) {
                dialog.setCancelText(jsonData.optString("messageNo"));
            }
            dialog.setConfirmListener(new BleDialogYesClickListener(this, callback, dialog));
            dialog.setCancelListener(new BleDialogNoClickListener(this, callback, dialog));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceivedTitle2(String title) {
        JdLog.logAndPersist("Html5BleAdapter", "title - title = " + title);
        Message message = Message.obtain();
        message.what = 2;
        message.obj = title;
        handler.sendMessage(message);
    }

    /**
     * Routes on "type". Branches that return answer locally, open a page or post to the handler.
     * The post, getBleControl, getBleHistory, deleteBleHistory and unknown types set path and
     * stringEntity and fall through to the single POST at the end.
     */
    @Override
    public void handleMessageWithCallback(String data, WebViewJavascriptBridge.ResponseCallback callback) {
        JdLog.logAndPersist("Html5BleAdapter", "view - data = " + data);
        StringEntity stringEntity = null;
        String path = "";
        try {
            JSONObject jsonData = new JSONObject(data);
            String type = jsonData.optString("type");
            // getNetworkType is answered synchronously on the calling thread.
            if ("getNetworkType".equals(type)) {
                String result = buildNetworkInfoJson();
                if (null != callback) {
                    callback.onResponse(result);
                }
                return;
            } else if ("openUrl".equals(type)) {
                // Opens the given url in a new ModelDetailHtml5Activity carrying this page's feed
                // id; the callback gets no answer.
                Intent intent = new Intent(activity, ModelDetailHtml5Activity.class);
                intent.putExtra("url", jsonData.optString("url"));
                intent.putExtra("feed_id", feedId);
                activity.startActivity(intent);
                return;
            } else if ("config".equals(type)) {
                Message message = Message.obtain();
                message.what = 3;
                // Only the raw "data" string is forwarded, as what=3, and the callback is not
                // answered.
                message.obj = jsonData.optString("data");
                handler.sendMessage(message);
                return;
            } else if ("loading".equals(type)) {
                Message message = Message.obtain();
                message.what = 4;
                // optBoolean yields false when "show" is missing or not a boolean, so such a
                // request posts false.
                message.obj = jsonData.optBoolean("show");
                handler.sendMessage(message);
                return;
            } else if ("get".equals(type)) {
                path = jsonData.optString("url");
                Uri getUri = Uri.parse(path);
                if (!"https".equals(getUri.getScheme()) || !"gateway.example".equals(getUri.getHost())) {
                    return;
                }
                sendGetRequest(path, callback);
                return;
            } else if ("post".equals(type)) {
                // The page's url is appended under the gateway's /s/ prefix, and feed_id is added
                // to, or overwrites, its data object. getJSONObject throws if "data" is not an
                // object.
                path = "https://gateway.example/s/" + jsonData.optString("url");
                JSONObject jsonObject = jsonData.getJSONObject("data");
                jsonObject.put("feed_id", feedId);
                stringEntity = new StringEntity(jsonObject.toString(), "utf-8");
            } else if ("queryBleSnapshot".equals(type)) {
                Message message = Message.obtain();
                // arg1 selects the BLE operation within what=5: 1 here, 3 for sendDataToBle.
                message.arg1 = 1;
                message.what = 5;
                message.obj = jsonData.optString("data");
                handler.sendMessage(message);
                // Removing pending 404 messages before re-posting keeps only one delayed 404
                // queued, due 3000 ms after the latest BLE request.
                handler.removeMessages(404);
                handler.sendEmptyMessageDelayed(404, 3000L);
                // The listener carries this request's callback, so the device's status string
                // returns to the page that asked.
                activity.setListener(new BleSnapshotCallback(this, callback));
                return;
            } else if ("sendDataToBle".equals(type)) {
                Message message = Message.obtain();
                message.arg1 = 3;
                message.what = 5;
                message.obj = jsonData.optString("data");
                handler.sendMessage(message);
                handler.removeMessages(404);
                handler.sendEmptyMessageDelayed(404, 3000L);
                activity.setListener(new BleSendDataCallback(this, callback));
                return;
            } else if ("localBleControl".equals(type)) {
                Message message = Message.obtain();
                message.arg1 = 3;
                message.what = 6;
                message.obj = jsonData.optString("data");
                handler.sendMessage(message);
                handler.removeMessages(404);
                handler.sendEmptyMessageDelayed(404, 3000L);
                activity.setListener(new BleControlCallback(this, callback));
                return;
            } else if ("getBleControl".equals(type)) {
                path = "";
                stringEntity = new StringEntity("", "utf-8");
            } else if ("getBleHistory".equals(type)) {
                path = "https://gateway.example/h/service/getBleData";
                // History requests send the page's data object plus feed_id, e.g. {"x":1} becomes
                // {"x":1,"feed_id":feedId}.
                JSONObject jsonObject = jsonData.getJSONObject("data");
                jsonObject.put("feed_id", feedId);
                stringEntity = new StringEntity(jsonObject.toString(), "utf-8");
            } else if ("deleteBleHistory".equals(type)) {
                path = "https://gateway.example/h/service/deleteHistoryData";
                JSONObject jsonObject = jsonData.getJSONObject("data");
                jsonObject.put("feed_id", feedId);
                stringEntity = new StringEntity(jsonObject.toString(), "utf-8");
            } else {
                stringEntity = new StringEntity("", "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only by branches that did not return; the reply text goes to the callback
        // through BleRequestResponseHandler.
        HttpUtils.post(path, stringEntity, new BleRequestResponseHandler(this, callback));
    }

    /**
     * Hands the URI to the system as ACTION_VIEW; startActivity throws ActivityNotFoundException
     * if no app can open it.
     */
    @Override
    public void handleCustomUrl(String uri) {
        JdLog.logAndPersist("Html5BleAdapter", "view - uri = " + uri);
        Intent wayIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        activity.startActivity(wayIntent);
    }

    /**
     * Shows the JSON field "message" as a short toast. An empty or absent message shows nothing,
     * and malformed JSON is only logged.
     */
    @Override
    public void showToast(String data) {
        JdLog.logAndPersist("Html5BleAdapter", "toast - data = " + data);
        try {
            JSONObject jsonData = new JSONObject(data);
            String msg = jsonData.optString("message");
            if (!TextUtils.isEmpty(msg)) {
                Toast.makeText(this.activity, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageStarted2(String url) {

    }

}
