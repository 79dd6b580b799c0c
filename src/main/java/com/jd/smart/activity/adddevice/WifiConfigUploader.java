/*
 * Collects and uploads records of Wi-Fi configuration attempts. An instance holds the product
 * value, bind type, record time and spec flag, and reportError and reportErrorDetail pass these,
 * with the caller's data, to a WifiConfigReportTask given to the application's postToMainThread.
 * Separately, saveWifiConfig caches a record as a Base64 file under the folder of the pin stored
 * in pref_user. Later, uploadPending reads each file accepted by UploadFileFilter and posts it
 * with an UploadCallback, and deleteUploadedFile removes a given file.
 */
package com.jd.smart.activity.adddevice;

import android.content.Context;

import com.jd.smart.JDApplication;
import com.jd.smart.config.ApiUrls;
import android.util.Base64;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.FileUtils2;
import com.jd.smart.utils.PreferenceUtil;

import java.io.File;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * wifi配置信息上传到服务器
 */
public class WifiConfigUploader {

    private static final String WIFI_CONFIG_CACHE_DIR = "wifidata";

    private static final String WIFI_CONFIG_CACHE_EXT = ".cachedata";

    private static final String WIFI_CONFIG_CACHE_UPLOADED_EXT = ".wifidata";

    /**
     * Computed when the class loads, so JDApplication.getInstance() must already return the
     * application at that point.
     */
    private static final String cacheRoot = JDApplication.getInstance().getCacheDir().getAbsolutePath() + File.separator;

    long recTime;

    /**
     * Sent to the server as productUuid.
     */
    String wifiConfig;

    int bindType;

    int hasSpec;


    private WifiConfigUploader(String wifiConfig, int bindType) {
        this.wifiConfig = wifiConfig;
        this.bindType = bindType;
    }

    public static WifiConfigUploader create(String wifiConfig, int bindType) {
        return new WifiConfigUploader(wifiConfig, bindType);
    }

    /**
     * Writes the JSON Base64-encoded to a temporary .cachedata file and, once written, renames it
     * to .wifidata; for pin p the path is <cacheDir>/p/wifidata/<millis>.wifidata. Returns null
     * only when an exception is thrown.
     */
    public static File saveWifiConfig(String configJson) {
        File wifiDataFile;
        try {
            String pin = PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user", "pin", "");
            File dataDir = new File(cacheRoot + pin + File.separator
                    + WIFI_CONFIG_CACHE_DIR);
            if (!dataDir.exists()) {
                dataDir.mkdir();
            }
            File cacheFile = new File(dataDir, System.currentTimeMillis()
                    + WIFI_CONFIG_CACHE_EXT);
            wifiDataFile = new File(dataDir, System.currentTimeMillis()
                    + WIFI_CONFIG_CACHE_UPLOADED_EXT);
            // Base64 flag 0 is DEFAULT, which breaks lines every 76 characters; readConfigJson
            // decodes with the same flag.
            if (FileUtils2.writeFile(Base64.encodeToString(configJson.getBytes(), 0), cacheFile.getAbsolutePath())) {
                cacheFile.renameTo(wifiDataFile);
                cacheFile.delete();
                JdLog.logDebug("WifiConfigInfoUploadUtil", "上传配置信息失败，临时保存" + wifiDataFile.getName());
            }
        } catch (Exception e) {
            JdLog.logThrowable(e);
            wifiDataFile = null;
        }
        return wifiDataFile;
    }

    /**
     * 从上传文件中解析Json对象
     */
    private synchronized JSONObject readConfigJson(File uploadFile) {
        // Any read, decode or parse failure, including a missing file, yields null, which makes
        // uploadFile skip that file.
        JSONObject serverJson;
        try {
            String fileInputString = FileUtils2.readFile(uploadFile.getAbsolutePath());
            byte[] res = Base64.decode(fileInputString, 0);
            String jsonString = new String(res);
            serverJson = new JSONObject(jsonString);
            JdLog.logAndPersist("WifiConfigInfoUploadUtil", serverJson.toString());

        } catch (Throwable e) {
            JdLog.logThrowable(e);
            serverJson = null;
        }
        return serverJson;
    }

    /**
     * 删除已上传的数据文件
     *
     * @param uploadFile
     */
    final synchronized void deleteUploadedFile(File uploadFile) {
        JdLog.logDebug("WifiConfigInfoUploadUtil", uploadFile.getName() + " 上传成功,将被删除");
        uploadFile.delete();
    }


    /**
     * 上传失败的设备配置信息到服务器
     *
     * @param uploadFile
     */
    private void uploadFile(File uploadFile) {

        // The stored JSON is posted as it is, without the jsonParams wrapping used by
        // WifiConfigReportTask, and UploadCallback receives the file.
        try {
            JSONObject uploadJson = readConfigJson(uploadFile);
            if (uploadJson == null) {
                return;
            }
            String url = ApiUrls.configRecordUrl;
            StringEntity entity = new StringEntity(uploadJson.toString(), "utf-8");
            HttpUtils.post(url, entity, new UploadCallback(this, uploadFile));

        } catch (UnsupportedCharsetException e) {
            JdLog.logThrowable(e);
        }
    }

    public long getRecTime() {
        return recTime;
    }

    public void setHasSpec(int i) {
        hasSpec = i;
    }

    public void setRecTime(long recTime) {
        this.recTime = recTime;
    }

    /**
     * 配置失败的处理
     *
     * @param errorLog 错误日志
     */
    public final void reportError(Context context, String key, String value, String errorLog) {
        // Same as reportErrorDetail with no feedId, so the report has no feedId field.
        reportErrorDetail(context, key, value, errorLog, null);
    }


    /**
     * 上传配置日志以及错误日志到服务器
     */

    public final void reportErrorDetail(Context context, String key, String value, String errorLog, String feedId) {
        // Each call creates a new task that captures the arguments, while the uploader's own
        // fields are read later when the task runs.
        JDApplication.getInstance().postToMainThread(new WifiConfigReportTask(this, context, errorLog, feedId, key, value));
    }

    /**
     * 上传未上传成功的的异常日志
     */
    public synchronized void uploadPending() {
        // Runs under the uploader's lock, so two calls on one instance don't scan the folder at
        // once; the pin must match the one used when the files were saved.
        JdLog.logDebug("WifiConfigInfoUploadUtil", "检查是否有设备数据");
        String pin = PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user", "pin", "");
        File dataDir = new File(cacheRoot + pin + File.separator
                + WIFI_CONFIG_CACHE_DIR);
        if (dataDir.exists()) {
            File[] waitForUploadFiles = dataDir
                    .listFiles(new UploadFileFilter(this));
            // listFiles returns null when the folder can't be read, and an empty result posts
            // nothing.
            if (waitForUploadFiles != null && waitForUploadFiles.length > 0) {

                JdLog.logDebug("WifiConfigInfoUploadUtil", "" + waitForUploadFiles.length + "");
                for (File uploadFile : waitForUploadFiles) {
                    // One request is made per file.
                    uploadFile(uploadFile);
                }
            }
        }
    }
}
