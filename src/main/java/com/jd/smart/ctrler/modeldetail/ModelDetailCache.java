/*
 * Caches product detail JSON for a device on disk and fetches fresh copies. fetchModel and
 * loadLocal both set cacheKey from the stored user pin, the device id and the request URL, so one
 * of them must run before loadFromCache or saveCache. Entries are kept as Base64 text in a logs
 * folder under the app cache dir, named by AesKeyUtil.encrypt of the key; script files are named
 * the same way from their URL. Results reach the owner only through Listener callbacks.
 */
package com.jd.smart.ctrler.modeldetail;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.jd.smart.JDApplication;
import com.jd.smart.activity.ModelDetailActivity;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.ctrler.BaseController;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.LanDevice;
import com.jd.smart.model.dev.circletask.Result;
import com.jd.smart.utils.AesKeyUtil;
import com.jd.smart.utils.FileUtils2;
import com.jd.smart.utils.LanDeviceCache;
import com.jd.smart.utils.NetworkUtils;
import com.jd.smart.utils.PreferenceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ModelDetailCache extends BaseController {
    public interface Listener {
        void onFileReady(String scriptPath);

        void onJsonReady(String json);

        void onResult(Result result);

        void onFailed();
    }

    /**
     * ProductInfoHandler.onStart reads url: while it is empty, the handler loads the cache before
     * the network answer arrives.
     */
    String url;
    Listener listener;
    /**
     * Set once cached JSON has been handed to the listener; ProductInfoHandler skips its retry
     * dialog while it is true.
     */
    public boolean loaded;

    ModelDetailActivity activity;

    File cacheDir;
    String cacheKey;

    public ModelDetailCache(ModelDetailActivity activity) {
        super(activity);
        this.activity = activity;
        cacheDir = new File(activity.getCacheDir().getPath(), "logs");
    }

    /**
     * showLoading only matters when no cache exists. With stopNext true, cached JSON is delivered
     * unconditionally; with false, it is delivered only when the device is connected on the LAN,
     * and otherwise the spinner is shown to wait for the network.
     */
    final void loadFromCache(boolean showLoading, boolean stopNext, String deviceId) {
        try {
            String cached = null;
            File cachedFile = new File(cacheDir.getAbsolutePath() + File.separator
                    + AesKeyUtil.encrypt(cacheKey));
            if (cachedFile.exists()) {
                cached = FileUtils2.readStream(new FileInputStream(cachedFile));
            }
            if (!TextUtils.isEmpty(cached)) {
                activity.setLoadingText("发现产品信息缓存");
                // The file holds the Base64 text written by saveCache, so decoding restores the
                // original JSON.
                byte[] bs = Base64.decode(
                        (cached).getBytes("UTF-8"), Base64.DEFAULT);
                String json = new String(bs, "UTF-8");
                JSONObject jsonObj = new JSONObject(json);
                Gson gson = new Gson();
                Result result = gson.fromJson(jsonObj.optString("result"),
                        Result.class);
                if (listener != null) {
                    listener.onResult(result);
                }

                // A connected LAN device is given the path of the cached script, so it can use a
                // script already downloaded into this directory.
                LanDevice lanDevice = LanDeviceCache
                        .findConnectedDevice(deviceId);
                if (!stopNext) {
                    if (lanDevice != null) {
                        String url = result.getProduct().getScript_url();
                        if (!TextUtils.isEmpty(url)) {
                            File script = new File(cacheDir,
                                    AesKeyUtil.encrypt(url));
                            if (script.exists()) {
                                lanDevice.scriptPath = script.getAbsolutePath();
                            }
                        }
                        loaded = true;
                        if (listener != null)
                            listener.onJsonReady(json);
                    } else {
                        ModelDetailActivity.showLoading(activity);
                    }
                } else {
                    loaded = true;
                    if (listener != null)
                        listener.onJsonReady(json);
                }

            } else {
                activity.setLoadingText("未发现缓存的产品信息");
                if (showLoading) {
                    ModelDetailActivity.showLoading(activity);
                }
            }
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
    }

    final void saveCache(String json) throws IOException {
        String str = Base64.encodeToString(json.getBytes("UTF-8"),
                Base64.DEFAULT);
        FileUtils2.writeFile(str, cacheDir.getAbsolutePath() + File.separator
                + AesKeyUtil.encrypt(cacheKey));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void fetchModel(final String deviceId) {

        String UserID = PreferenceUtil.getValue(
                JDApplication.getInstance(), "pref_user",
                "pin", "");
        // The key ties an entry to user and device; for example, pin "u1" and device "42" give
        // "u1_42_" followed by the URL.
        cacheKey = UserID + "_" + deviceId + "_" + ApiUrls.getStreamsAndH5InfoUrl;

        cacheDir.mkdirs();
        Map<String, Object> params = new HashMap<String, Object>();
        // The device id must be numeric; otherwise parseLong throws NumberFormatException before
        // any request is sent.
        params.put("feed_id", Long.parseLong(deviceId));

        HttpUtils.post(ApiUrls.getStreamsAndH5InfoUrl,
                HttpUtils.buildEntity(params),
                new ProductInfoHandler(this, deviceId));
    }

    public void downloadScript(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // An existing file skips the download; with no network, the method returns without telling
        // the listener.
        File target = new File(cacheDir, AesKeyUtil.encrypt(url));

        if (!target.exists()) {
            boolean isNetworkAvailable = NetworkUtils
                    .isNetworkAvailable(activity);
            if (!isNetworkAvailable) {
                return;
            }

            HttpUtils.get(url, null, new FileDownloadHandler(this,
                    target), false);
        } else {
            if (listener != null) {
                listener.onFileReady(target.getAbsolutePath());
            }
        }
    }

    public void loadLocal(String deviceId) {

        String UserID = PreferenceUtil.getValue(
                JDApplication.getInstance(), "pref_user",
                "pin", "");
        cacheKey = UserID + "_" + deviceId + "_" + ApiUrls.getStreamsAndH5InfoUrl;

        cacheDir.mkdirs();
        loadFromCache(true, true, deviceId);

    }
}
