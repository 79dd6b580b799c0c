package com.jd.smart.utils.bind;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.config.AppConstants;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.jdlink.model.ConfigParams;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.ActiveResult;
import com.jd.smart.model.dev.ScanDeviceModel;
import com.jd.smart.model.dev.add.Device;
import com.jd.smart.utils.AesKeyUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Takes the devices that discovery found through binding: a device the backend does not know yet
 * is activated (feed id and access key), the feed id is written to the device over the LAN, and
 * the feed is bound to the account; a device with a feed id is looked up first and then activated,
 * reported as bound, or reported as bound by someone else. The activity must be an
 * AddDeviceActivity (the handlers report each step to it).
 */
public class BindManager {
    /** Bind status query of found devices; answers {"status":"0","result":[{feed_id,bind_status,...}]}. */
    static final String URL_BIND_STATUS = "https://api.example/f/service/getDeviceBindStatus";
    private static final String PREF_BIND_RECORDS = "pref_bind_records";

    final Activity activity;
    final ConfigParams scanResult;
    final Gson gson = new Gson();
    final Set<String> activatingMacs = Collections.synchronizedSet(new HashSet<String>());
    volatile int retryCount;
    DiscoveryListener listener;

    public interface DiscoveryListener {
        void onDeviceBound(ScanDeviceModel device);

        void onDeviceBindFailed(ScanDeviceModel device);

        void onDeviceBoundByOther(ScanDeviceModel device);
    }

    public BindManager(Activity activity, ConfigParams configParams) {
        this.activity = activity;
        this.scanResult = configParams;
    }

    public void setDiscoveryListener(DiscoveryListener listener) {
        this.listener = listener;
    }

    /**
     * Devices without a feed id are activated at once; the others are looked up on the backend
     * first (DeviceStatusHandler). A device already being activated is skipped.
     */
    public void handleFoundDevices(List<ScanDeviceModel> devices) {
        ArrayList<ScanDeviceModel> known = new ArrayList<ScanDeviceModel>();
        for (ScanDeviceModel device : new ArrayList<ScanDeviceModel>(devices)) {
            if (activatingMacs.contains(device.getMac())) {
                continue;
            }
            if (TextUtils.isEmpty(device.getFeedid()) || "0".equals(device.getFeedid())) {
                activateDevice(device);
            } else {
                known.add(device);
            }
        }
        if (known.isEmpty()) {
            return;
        }
        try {
            JSONArray feeds = new JSONArray();
            for (ScanDeviceModel device : known) {
                feeds.put(new JSONObject().put("feed_id", device.getFeedid()).put("mac", device.getMac()));
            }
            JSONObject body = new JSONObject();
            body.put("product_uuid", scanResult.productModel.getProduct_uuid());
            body.put("devices", feeds);
            HttpUtils.post(URL_BIND_STATUS, body.toString(), new DeviceStatusHandler(this, known));
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
    }

    /** Asks the backend for a feed id and access key of the device. */
    void activateDevice(ScanDeviceModel device) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("product_uuid", scanResult.productModel.getProduct_uuid());
        params.put("device_id", device.getMac());
        params.put("feed_id", TextUtils.isEmpty(device.getFeedid()) ? "0" : device.getFeedid());
        if (!TextUtils.isEmpty(scanResult.feedid)) {
            params.put("old_feed_id", scanResult.feedid);
        }
        HttpUtils.post(ApiUrls.activateUrl, HttpUtils.buildEntity(params),
                new ActivateHandler(this, device, System.currentTimeMillis()));
    }

    /** After activation: the feed id, keys and servers are written to the device (cmd 3). */
    void startBindFlow(ActiveResult result, ScanDeviceModel model) {
        Device device = new Device(model.getMac(), result.getFeed_id(), result.getAccess_key(), result.getServer_ip(), null);
        device.setTcpaes(result.getAes_server_ip());
        if (result.getJoylink_server() != null) {
            device.setJoylink_server(result.getJoylink_server());
        }
        device.setLancon(model.getLancon());
        // as the older bind page does: whitelisted products keep the access key, others get its local key
        device.setLocalkey(AppConstants.PRODUCT_WHITELIST.contains(scanResult.productModel.getProduct_uuid())
                ? result.getAccess_key() : AesKeyUtil.encrypt(result.getAccess_key()));
        String raw = model.getOriginalString() != null ? model.getOriginalString() : gson.toJson(model);
        String command = String.format("{\"cmd\":3,\"device\":%s,\"data\":%s}", raw, gson.toJson(device));
        JdLog.logAndPersist("===send data", "mac=" + model.getMac() + ", feedid=" + result.getFeed_id());
        new Thread(new WriteFeedidTask(this, command, result, model, device), "write-feedid").start();
    }

    /** Once the device took its feed id, the feed is bound to the signed-in account. */
    void bindDevice(ActiveResult result, ScanDeviceModel model) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("product_uuid", scanResult.productModel.getProduct_uuid());
        params.put("device_name", TextUtils.isEmpty(model.getName()) ? scanResult.productModel.getName() : model.getName());
        params.put("feed_id", Long.parseLong(result.getFeed_id()));
        params.put("access_key", result.getAccess_key());
        HttpUtils.post(ApiUrls.bindUrl, HttpUtils.buildEntity(params), new BindResponseHandler(this, result, model));
    }

    /** Opens the page of a bound feed (its product detail decides which page). */
    public static void bindFeed(String feedId, Context context) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("feed_id", Long.parseLong(feedId));
        HttpUtils.post(ApiUrls.feedDetailUrl, HttpUtils.buildEntity(params), new ProductDetailHandler(context, feedId));
    }

    /** Keeps a local record of each bound feed: MAC, the QR text it came from, product and name. */
    public static void saveBindRecord(long feedId, String mac, String qrCode, String productUuid, String name) {
        try {
            JSONObject record = new JSONObject();
            record.put("feed_id", feedId);
            record.put("mac", mac);
            record.put("qr_code", qrCode);
            record.put("product_uuid", productUuid);
            record.put("device_name", name);
            record.put("time", System.currentTimeMillis());
            records().edit().putString(String.valueOf(feedId), record.toString()).apply();
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
    }

    /** The user named the device (by its device id / MAC): the local record takes the name. */
    public static void bindDevice(Context context, String deviceId, String deviceName) {
        SharedPreferences prefs = records();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            try {
                JSONObject record = new JSONObject(String.valueOf(e.getValue()));
                if (deviceId != null && deviceId.equalsIgnoreCase(record.optString("mac"))) {
                    record.put("device_name", deviceName);
                    prefs.edit().putString(e.getKey(), record.toString()).apply();
                }
            } catch (Exception ex) {
                JdLog.logThrowable(ex);
            }
        }
    }

    /** Keeps the product detail of a just-bound feed, which the device page reads first. */
    public static void recordProductDetail(Activity activity, String response, String feedId) {
        try {
            JSONObject result = new JSONObject(response).optJSONObject("result");
            String feed = feedId != null ? feedId : result == null ? null : result.optString("feed_id", null);
            if (feed != null) {
                activity.getSharedPreferences("pref_product_detail", Context.MODE_PRIVATE).edit()
                        .putString(feed, result.toString()).apply();
            }
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
    }

    private static SharedPreferences records() {
        return com.jd.smart.JDApplication.getInstance().getSharedPreferences(PREF_BIND_RECORDS, Context.MODE_PRIVATE);
    }
}
