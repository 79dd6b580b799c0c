/*
 * Stores each BLE reading as a JSON file in a per-user cache folder, then uploads every pending
 * file and deletes it once the server response is accepted. saveBleData writes the file.
 * uploadPendingData lists the finished ".bledata" files, and uploadFile turns each one into
 * request parameters and posts an UploadTask to the handler. BleUploadCallback deletes accepted
 * files and schedules message 10, which UploadHandler turns into an "uploaded" broadcast. A second
 * path handles database cells: saveCells stores them through SaveCellsTask, and syncCells loads
 * them through LoadCellsTask, which calls uploadFeed; its FeedUploadCallback then deletes them.
 */
package com.jd.smart.ble;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.jd.smart.JDApplication;
import com.jd.smart.db.BleCellDao;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.ble.BleCell;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.FileUtils2;
import com.jd.smart.utils.PreferenceUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONObject;

public class BleUploadUtil {
    static final String serverUrl = "https://gateway.example/h/service/receiveBlueTooth";
    private static final String cacheFeedsServerUrl = "https://gateway.example/h/service/receiveBle";

    /**
     * This is evaluated when the class is loaded, so JDApplication must already have its instance
     * by then.
     */
    private static final String cacheRoot = JDApplication.getInstance().getCacheDir().getAbsolutePath() + File.separator;
    private static BleUploadUtil instance = null;

    /**
     * A Handler built without a Looper argument binds to the looper of the thread that first calls
     * getInstance, so that thread needs one. UploadTask runs on that thread, and message 10 is
     * handled there.
     */
    private Handler handler = new UploadHandler(this);

    private BleUploadUtil() {}

    /**
     * The singleton is created lazily; the second null check inside the lock stops two racing
     * first calls from each creating an instance.
     */
    public static BleUploadUtil getInstance() {
        if (instance == null) {
            synchronized (BleCellDao.class) {
                if (instance == null)
                    instance = new BleUploadUtil();
            }
        }
        return instance;
    }

    /**
     * Returns the ".bledata" File, or null when building the JSON or writing the file throws.
     */
    public static File saveBleData(String productUuid, String deviceId, String data) {
        File cacheFile;
        File bledataFile;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("product_uuid", productUuid);
            jsonObject.put("device_id", deviceId);
            jsonObject.put("data", data);

            String pin = PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user", "pin", "");
            // Files go under cacheDir/<pin>/bledata, so each value of the "pin" preference has its
            // own queue, and uploadPendingData reads that same folder.
            String path = cacheRoot + pin + File.separator + "bledata";
            File boardFile = new File(path);
            if (!boardFile.exists()) {
                // mkdirs also creates the pin directory when it is missing.
                boardFile.mkdirs();
            }
            // 写入缓存
            cacheFile = new File(boardFile, "" + System.currentTimeMillis() + new Random().nextInt(100) + ".cachedata");
            // Writing under a ".cachedata" name first and renaming afterwards keeps a half-written
            // file out of BledataFilter, which accepts only ".bledata" names. The millisecond time
            // plus a random 0–99 suffix keeps the names apart.
            bledataFile = new File(boardFile, "" + System.currentTimeMillis() + new Random().nextInt(100) + ".bledata");
            // When writeFile reports failure, no rename happens and the returned File names a path
            // that was never created.
            if (FileUtils2.writeFile(jsonObject.toString(), cacheFile.getAbsolutePath())) {
                // 如果保存成功，修改文件扩展名
                cacheFile.renameTo(bledataFile);
                // 删除缓存文件
                cacheFile.delete();
                JdLog.logDebug("BleUploadUtil", "收到数据并保存到 " + bledataFile.getName());
            }
        } catch (Exception e) {
            JdLog.logThrowable(e);
            bledataFile = null;
        }
        return bledataFile;

    }

    /**
     * Returns null when the file cannot be read or does not hold a JSON object; uploadFile then
     * skips that file.
     */
    private synchronized JSONObject readJson(File file) {
        try {
            String rootPath = file.getAbsolutePath();
            String json = FileUtils2.readFile(rootPath);
            return new JSONObject(json);
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
        return null;
    }

    void sendBroadcast(String action) {
        Intent intent = new Intent(action);
        JDApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Each instance is bound to one cached file. The file is kept unless the response is accepted,
     * so a failed upload is sent again on the next uploadPendingData pass.
     */
    class BleUploadCallback extends TextResponseHandler {
        File file;

        public BleUploadCallback(File f) {
            file = f;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            JdLog.logDevError("BleUploadUtil", "上传失败---" + responseString + ",throwable=" + throwable.getMessage());
            // Removing any pending message 10 before posting it again merges callbacks that arrive
            // within 2 seconds into one "uploaded" broadcast, sent 2 seconds after the last of
            // them.
            handler.removeMessages(10);
            handler.sendMessageDelayed(handler.obtainMessage(10), 2000);
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onStart() {
            super.onStart();
            sendBroadcast("com.example.bluetooth.le.ACTION_INFO_UPLOAEDING");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            JdLog.logDevError("BleUploadUtil", "上传回调---" + responseString);
            String errorCode = ApiResponseHandler.getApiErrorCode(JDApplication.getInstance(), responseString);
            // A successful result, or error code 1002, 2013 or 400, removes the file; any other
            // response leaves it for a later pass.
            if (ApiResponseHandler.isApiSuccessNoLogin(JDApplication.getInstance(), responseString) || "1002".equals(errorCode)
                    || "2013".equals(errorCode) || "400".equals(errorCode)) {
                deleteUploaded(file);
            }
            handler.removeMessages(10);
            handler.sendMessageDelayed(handler.obtainMessage(10), 2000);
        }
    }

    /**
     * Sends nothing if either argument is empty. LoadCellsTask passes null when no cells are
     * stored, and that case returns here.
     */
    void uploadFeed(String userKey, String jsonBody) {
        if (TextUtils.isEmpty(userKey)) {
            return;
        }
        if (TextUtils.isEmpty(jsonBody)) {
            return;
        }

        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("feed_id", userKey);
        paramsMap.put("json_body", jsonBody);
        String url = cacheFeedsServerUrl;
        HttpUtils.post(url, HttpUtils.buildParams(paramsMap), new FeedUploadCallback(this, userKey));
    }

    private synchronized void deleteUploaded(File file) {
        JdLog.logDebug("BleUploadUtil", "文件名 = " + file.getName() + " 上传成功,将被删除");
        file.delete();
    }

    private void uploadFile(File file) {
        JSONObject jsonObject = readJson(file);
        if (jsonObject == null) {
            return;
        }
        // All spaces are removed from the stored data string before it is sent as json_body.
        String jsonBody = jsonObject.optString("data").replaceAll(" ", "");
        String productUuid = jsonObject.optString("product_uuid");
        String deviceId = jsonObject.optString("device_id");
        JdLog.logAndPersist("BleUploadUtil", "上传数据 -- 文件名 = " + file.getName() + " product_uuid = " + productUuid + " device_id = " + deviceId + " json_body = " + jsonBody);
        Map paramsMap = new HashMap();
        paramsMap.put("product_uuid", productUuid);
        paramsMap.put("device_id", deviceId);
        paramsMap.put("json_body", jsonBody);
        // The request is started on the handler's thread instead of the caller's.
        handler.post(new UploadTask(this, paramsMap, file));
    }

    public void syncCells(String userKey) {
        if (TextUtils.isEmpty(userKey)) {
            return;
        }
        // The class lock covers only starting the task; the load and the upload run later, outside
        // it.
        synchronized (BleUploadUtil.class) {
            new LoadCellsTask(this, userKey).execute(new Void[0]);
        }
    }

    public void saveCells(String userKey, List<BleCell> cells) {
        if (TextUtils.isEmpty(userKey)) {
            return;
        }
        if (cells == null) {
            return;
        }

        synchronized (BleUploadUtil.class) {
            new SaveCellsTask(this, userKey, cells).execute(new Void[0]);
        }
    }

    /**
     * This method shares the instance monitor with readJson and deleteUploaded, so listing and
     * queuing files does not interleave with them on another thread.
     */
    public synchronized void uploadPendingData() {
        JdLog.logDebug("BleUploadUtil", "检查是否有设备数据");
        String pin = PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user", "pin", "");
        String path = cacheRoot + pin + File.separator + "bledata";
        File boardFile = new File(path);
        if (boardFile.exists()) {
            FilenameFilter filter = new BledataFilter(this);
            // listFiles returns null on an I/O error, and the check below treats that like an
            // empty folder.
            File[] list = boardFile.listFiles(filter);
            if (list != null && list.length > 0) {
                JdLog.logDebug("BleUploadUtil", "检查到 " + list.length + " 条设备数据");
                for (File file : list) {
                    uploadFile(file);
                }
            }
        }
    }
}
